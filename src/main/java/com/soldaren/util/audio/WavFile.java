package com.soldaren.util.audio;

import com.soldaren.util.WaveFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WAV with 16-bit PCM: RIFF chunks "fmt " and "data"; the data is cut in frames of 1024 samples per
 * channel. A frame's gain is its peak amplitude divided by 128 (0..256).
 */
public class WavFile extends FrameTableFile {
	private static final int FRAME_SAMPLES = 1024;

	public static MusicFileFactory getFactory() {
		return new MusicFileFactory() {
			@Override
			public MusicFile create() {
				return new WavFile();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {"wav"};
			}
		};
	}

	@Override
	protected void parse(byte[] d) throws IOException {
		if (d.length < 12 || !"RIFF".equals(new String(d, 0, 4, "US-ASCII"))
				|| !"WAVE".equals(new String(d, 8, 4, "US-ASCII"))) {
			throw new IOException("not a RIFF WAVE file");
		}
		int pos = 12;
		while (pos + 8 <= d.length) {
			String id = new String(d, pos, 4, "US-ASCII");
			int size = le(d, pos + 4, 4);
			int body = pos + 8;
			if (id.equals("fmt ") && body + 16 <= d.length) {
				if (le(d, body, 2) != 1 || le(d, body + 14, 2) != 16) {
					throw new IOException("only 16-bit PCM is supported");
				}
				channels = le(d, body + 2, 2);
				sampleRate = le(d, body + 4, 4);
			} else if (id.equals("data")) {
				if (channels == 0) {
					throw new IOException("data chunk before fmt chunk");
				}
				readFrames(d, body, size < 0 ? d.length - body : Math.min(size, d.length - body));
				return;
			}
			pos = body + size + (size & 1);
			if (size < 0) {
				break;
			}
		}
	}

	private void readFrames(byte[] d, int start, int size) {
		samplesPerFrame = FRAME_SAMPLES;
		int blockAlign = 2 * channels;
		int frameBytes = FRAME_SAMPLES * blockAlign;
		size -= size % blockAlign;
		for (int pos = start; pos < start + size; pos += frameBytes) {
			int len = Math.min(frameBytes, start + size - pos);
			int peak = 0;
			for (int i = pos; i < pos + len; i += 2) {
				peak = Math.max(peak, Math.abs((short) le(d, i, 2)));
			}
			if (!addFrame(pos, len, peak / 128)) {
				return;
			}
		}
	}

	@Override
	protected void writeHeader(FileOutputStream out, int dataSize) throws IOException {
		WaveFileUtil.writeWaveHeader(out, dataSize, sampleRate, channels);
	}

	/** Little-endian unsigned value of n bytes (n up to 4). */
	private static int le(byte[] d, int pos, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (d[pos + i] & 0xff);
		}
		return v;
	}
}
