package com.soldaren.util.mp3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts a time range out of an MP3 file by copying whole MPEG audio frames, without re-encoding.
 */
public class Mp3Encoder {
	private static final int[][] BITRATES = {
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG1 layer I
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG1 layer II
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG1 layer III
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG2/2.5 layer I
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},        // MPEG2/2.5 layer II, III
	};
	private static final int[][] SAMPLE_RATES = {
			{11025, 12000, 8000},  // MPEG2.5
			{0, 0, 0},             // reserved
			{22050, 24000, 16000}, // MPEG2
			{44100, 48000, 32000}, // MPEG1
	};

	private final String mSource;

	public Mp3Encoder(String source) {
		mSource = source;
	}

	/** Writes the frames that start in [startMs, endMs) to dest. */
	public void encodeRange(long startMs, long endMs, String dest) throws IOException, Mp3Exception {
		byte[] data = readAll(new File(mSource));
		int pos = skipId3v2(data);
		OutputStream out = new FileOutputStream(dest);
		boolean found = false;
		double timeMs = 0;
		try {
			while (pos + 4 <= data.length) {
				int h = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
						| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
				int frameLen = (h >>> 21) == 0x7ff ? frameLength(h) : 0;
				if (frameLen <= 0 || pos + frameLen > data.length) {
					pos++;
					continue;
				}
				found = true;
				if (timeMs >= startMs && timeMs < endMs) {
					out.write(data, pos, frameLen);
				} else if (timeMs >= endMs) {
					break;
				}
				timeMs += frameDurationMs(h);
				pos += frameLen;
			}
		} finally {
			out.close();
		}
		if (!found) {
			new File(dest).delete();
			throw new Mp3Exception("no mpeg audio frame in " + mSource);
		}
	}

	public static int version(int h) {
		return (h >>> 19) & 3;
	}

	public static int layer(int h) {
		return 4 - ((h >>> 17) & 3); // 1, 2 or 3; 4 is reserved
	}

	public static int sampleRate(int h) {
		int idx = (h >>> 10) & 3;
		return idx == 3 ? 0 : SAMPLE_RATES[version(h)][idx];
	}

	public static int samplesPerFrame(int h) {
		int layer = layer(h);
		if (layer == 1) {
			return 384;
		}
		return layer == 3 && version(h) != 3 ? 576 : 1152;
	}

	/** 0 for a header that isn't valid. */
	public static int frameLength(int h) {
		int version = version(h);
		int layer = layer(h);
		int brIdx = (h >>> 12) & 0xf;
		int sr = sampleRate(h);
		if (version == 1 || layer == 4 || brIdx == 0 || brIdx == 15 || sr == 0) {
			return 0;
		}
		int table = version == 3 ? layer - 1 : (layer == 1 ? 3 : 4);
		int bitrate = BITRATES[table][brIdx] * 1000;
		int padding = (h >>> 9) & 1;
		if (layer == 1) {
			return (12 * bitrate / sr + padding) * 4;
		}
		return samplesPerFrame(h) / 8 * bitrate / sr + padding;
	}

	private static double frameDurationMs(int h) {
		return samplesPerFrame(h) * 1000.0 / sampleRate(h);
	}

	public static int skipId3v2(byte[] d) {
		if (d.length >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
			int size = ((d[6] & 0x7f) << 21) | ((d[7] & 0x7f) << 14) | ((d[8] & 0x7f) << 7) | (d[9] & 0x7f);
			return Math.min(d.length, 10 + size);
		}
		return 0;
	}

	private static byte[] readAll(File f) throws IOException {
		byte[] buf = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		try {
			int off = 0;
			int n;
			while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return buf;
	}
}
