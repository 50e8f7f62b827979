package com.soldaren.util.audio;

import com.soldaren.util.mp3.Mp3Encoder;

/**
 * AAC in ADTS frames (the app's .aac rings). A frame's gain is the global_gain of the first channel
 * stream of its raw data block, 0 when that block starts with another element.
 */
public class AacFile extends FrameTableFile {
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
			24000, 22050, 16000, 12000, 11025, 8000, 7350};

	public static MusicFileFactory getFactory() {
		return new MusicFileFactory() {
			@Override
			public MusicFile create() {
				return new AacFile();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {"aac"};
			}
		};
	}

	@Override
	protected void parse(byte[] d) {
		int pos = Mp3Encoder.skipId3v2(d);
		while (pos + 7 <= d.length) {
			int sfIndex = (d[pos + 2] >> 2) & 0xf;
			int len = ((d[pos + 3] & 3) << 11) | ((d[pos + 4] & 0xff) << 3) | ((d[pos + 5] & 0xff) >> 5);
			int headerLen = (d[pos + 1] & 1) == 1 ? 7 : 9;
			if ((d[pos] & 0xff) != 0xff || (d[pos + 1] & 0xf6) != 0xf0 || sfIndex >= SAMPLE_RATES.length
					|| len <= headerLen || pos + len > d.length) {
				pos++;
				continue;
			}
			if (numFrames == 0) {
				sampleRate = SAMPLE_RATES[sfIndex];
				channels = Math.max(1, ((d[pos + 2] & 1) << 2) | ((d[pos + 3] & 0xff) >> 6));
				samplesPerFrame = 1024 * ((d[pos + 6] & 3) + 1);
			}
			if (!addFrame(pos, len, globalGain(d, pos + headerLen))) {
				return;
			}
			pos += len;
		}
	}

	private static int globalGain(byte[] d, int pos) {
		BitReader bits = new BitReader(d, pos);
		int id = bits.read(3);
		bits.skip(4); // element_instance_tag
		if (id == 0 || id == 3) { // SCE, LFE
			return bits.read(8);
		}
		if (id != 1) {
			return 0;
		}
		// CPE: with a common window the shared ics_info and the M/S mask come first.
		if (bits.read(1) == 1) {
			bits.skip(1); // ics_reserved_bit
			int windowSequence = bits.read(2);
			bits.skip(1); // window_shape
			int maxSfb;
			int groups = 1;
			if (windowSequence == 2) { // EIGHT_SHORT_SEQUENCE
				maxSfb = bits.read(4);
				int grouping = bits.read(7);
				for (int i = 0; i < 7; i++) {
					if ((grouping & (1 << i)) == 0) {
						groups++;
					}
				}
			} else {
				maxSfb = bits.read(6);
				if (bits.read(1) == 1) { // predictor data: not in AAC LC
					return 0;
				}
			}
			if (bits.read(2) == 1) {
				bits.skip(groups * maxSfb);
			}
		}
		return bits.read(8);
	}
}
