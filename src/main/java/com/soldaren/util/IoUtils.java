package com.soldaren.util;

/**
 * 16-bit PCM sample conversion, little-endian.
 */
public class IoUtils {

	/** count samples from offset as 2 * count bytes. */
	public static byte[] shortsToBytes(short[] samples, int offset, int count) {
		byte[] out = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			short s = samples[offset + i];
			out[2 * i] = (byte) (s & 0xff);
			out[2 * i + 1] = (byte) ((s >> 8) & 0xff);
		}
		return out;
	}

	/** length bytes from offset as length / 2 samples. */
	public static short[] bytesToShorts(byte[] bytes, int offset, int length) {
		short[] out = new short[length / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) ((bytes[offset + 2 * i] & 0xff) | (bytes[offset + 2 * i + 1] << 8));
		}
		return out;
	}
}
