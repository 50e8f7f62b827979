package com.soldaren.util.audio;

import com.soldaren.util.mp3.Mp3Encoder;

/**
 * MP3: MPEG audio frames found by their headers (after an ID3v2 tag). A layer III frame's gain is
 * the largest global_gain of its granules in the side info; other layers have none (0).
 */
public class Mp3File extends FrameTableFile {

	public static MusicFileFactory getFactory() {
		return new MusicFileFactory() {
			@Override
			public MusicFile create() {
				return new Mp3File();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {"mp3"};
			}
		};
	}

	@Override
	protected void parse(byte[] d) {
		int pos = Mp3Encoder.skipId3v2(d);
		while (pos + 4 <= d.length) {
			int h = ((d[pos] & 0xff) << 24) | ((d[pos + 1] & 0xff) << 16)
					| ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
			int len = (h >>> 21) == 0x7ff ? Mp3Encoder.frameLength(h) : 0;
			if (len <= 0 || pos + len > d.length) {
				pos++;
				continue;
			}
			if (numFrames == 0) {
				sampleRate = Mp3Encoder.sampleRate(h);
				samplesPerFrame = Mp3Encoder.samplesPerFrame(h);
				channels = ((h >>> 6) & 3) == 3 ? 1 : 2;
			}
			if (!addFrame(pos, len, Mp3Encoder.layer(h) == 3 ? globalGain(d, pos, h) : 0)) {
				return;
			}
			pos += len;
		}
	}

	/** Layer III side info: MPEG1 has two granules, MPEG2/2.5 one. */
	private static int globalGain(byte[] d, int pos, int h) {
		boolean mpeg1 = Mp3Encoder.version(h) == 3;
		int ch = ((h >>> 6) & 3) == 3 ? 1 : 2;
		BitReader bits = new BitReader(d, pos + (((h >>> 16) & 1) == 0 ? 6 : 4));
		if (mpeg1) {
			bits.skip(9 + (ch == 1 ? 5 : 3) + 4 * ch);
		} else {
			bits.skip(8 + (ch == 1 ? 1 : 2));
		}
		int gain = 0;
		for (int gr = 0; gr < (mpeg1 ? 2 : 1); gr++) {
			for (int c = 0; c < ch; c++) {
				bits.skip(12 + 9); // part2_3_length, big_values
				gain = Math.max(gain, bits.read(8));
				bits.skip(mpeg1 ? 30 : 34);
			}
		}
		return gain;
	}
}
