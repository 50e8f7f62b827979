package com.soldaren.util.audio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * An audio file read as a table of frames (offset, length, gain). RingAudioProcessor reads the
 * MusicFile getters as: getFrameCount the sample rate, getTrackCount the channels, getDuration the
 * samples per frame, getBitrate the number of frames, getSegmentTypes the frame gains and
 * getSectionIndex(frame) the frame's byte offset. process(out, start, count) writes those frames.
 */
abstract class FrameTableFile extends MusicFile {
	protected int sampleRate;
	protected int channels;
	protected int samplesPerFrame;
	protected int numFrames;
	protected int[] frameOffsets;
	protected int[] frameLens;
	protected int[] frameGains;
	private int fileLength;
	private boolean canceled;

	/** Fills the table through addFrame and sets sampleRate, channels and samplesPerFrame. */
	protected abstract void parse(byte[] data) throws IOException;

	/** Writes what goes before the frames; dataSize is the frames' total length. */
	protected void writeHeader(FileOutputStream out, int dataSize) throws IOException {
	}

	@Override
	public void setFile(File f) throws FileNotFoundException, IOException {
		super.setFile(f);
		byte[] data = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		fileLength = data.length;
		numFrames = 0;
		canceled = false;
		frameOffsets = new int[1024];
		frameLens = new int[1024];
		frameGains = new int[1024];
		parse(data);
		if (numFrames == 0) {
			throw new IOException("no audio frame in " + f);
		}
		frameOffsets = Arrays.copyOf(frameOffsets, numFrames);
		frameLens = Arrays.copyOf(frameLens, numFrames);
		frameGains = Arrays.copyOf(frameGains, numFrames);
	}

	/** Adds one frame. False once the progress callback has asked to stop reading. */
	protected boolean addFrame(int offset, int len, int gain) {
		if (numFrames == frameOffsets.length) {
			frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
			frameLens = Arrays.copyOf(frameLens, numFrames * 2);
			frameGains = Arrays.copyOf(frameGains, numFrames * 2);
		}
		frameOffsets[numFrames] = offset;
		frameLens[numFrames] = len;
		frameGains[numFrames] = gain;
		numFrames++;
		if (listener != null && numFrames % 100 == 0 && !canceled) {
			canceled = !listener.accept((double) (offset + len) / fileLength);
		}
		return !canceled;
	}

	@Override
	public void process(File outFile, int startFrame, int frameCount) throws IOException {
		int start = Math.max(0, Math.min(startFrame, numFrames));
		int end = Math.max(start, Math.min(numFrames, startFrame + frameCount));
		int dataSize = 0;
		for (int i = start; i < end; i++) {
			dataSize += frameLens[i];
		}
		RandomAccessFile in = new RandomAccessFile(file, "r");
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			writeHeader(out, dataSize);
			byte[] buf = new byte[4096];
			for (int i = start; i < end; i++) {
				if (frameLens[i] > buf.length) {
					buf = new byte[frameLens[i]];
				}
				in.seek(frameOffsets[i]);
				in.readFully(buf, 0, frameLens[i]);
				out.write(buf, 0, frameLens[i]);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public int getTrackCount() {
		return channels;
	}

	@Override
	public int getFrameCount() {
		return sampleRate;
	}

	/** Byte offset of frame n; past the last frame, the end of the audio data. */
	@Override
	public int getSectionIndex(int n) {
		if (numFrames == 0) {
			return -1;
		}
		if (n >= numFrames) {
			return frameOffsets[numFrames - 1] + frameLens[numFrames - 1];
		}
		return frameOffsets[Math.max(n, 0)];
	}

	@Override
	public int[] getSegmentTypes() {
		return frameGains;
	}

	@Override
	public int getDuration() {
		return samplesPerFrame;
	}

	@Override
	public int getBitrate() {
		return numFrames;
	}

	/** Reads bits MSB first from a byte array, 0 past its end. */
	static class BitReader {
		private final byte[] data;
		private int bit;

		BitReader(byte[] data, int offset) {
			this.data = data;
			this.bit = offset * 8;
		}

		int read(int n) {
			int v = 0;
			for (int i = 0; i < n; i++, bit++) {
				int b = bit >> 3 < data.length ? (data[bit >> 3] >> (7 - (bit & 7))) & 1 : 0;
				v = (v << 1) | b;
			}
			return v;
		}

		void skip(int n) {
			bit += n;
		}
	}
}
