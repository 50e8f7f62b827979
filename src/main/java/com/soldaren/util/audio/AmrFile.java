package com.soldaren.util.audio;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AMR-NB and AMR-WB storage files (magic line, then frames whose size follows from the frame type
 * in their first byte). Frames are not decoded: a speech frame's gain is its size in bytes, a
 * comfort-noise or no-data frame's (silence) 0.
 */
public class AmrFile extends FrameTableFile {
	private static final byte[] MAGIC_NB = "#!AMR\n".getBytes();
	private static final byte[] MAGIC_WB = "#!AMR-WB\n".getBytes();
	// Frame sizes in bytes with the header byte, by frame type 0..15; 1 for no data.
	private static final int[] SIZES_NB = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
	private static final int[] SIZES_WB = {18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1};

	private byte[] magic;

	public static MusicFileFactory getFactory() {
		return new MusicFileFactory() {
			@Override
			public MusicFile create() {
				return new AmrFile();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {"amr"};
			}
		};
	}

	@Override
	protected void parse(byte[] d) throws IOException {
		boolean wb = startsWith(d, MAGIC_WB);
		if (!wb && !startsWith(d, MAGIC_NB)) {
			throw new IOException("not an AMR file");
		}
		magic = wb ? MAGIC_WB : MAGIC_NB;
		int[] sizes = wb ? SIZES_WB : SIZES_NB;
		int speechTypes = wb ? 9 : 8;
		sampleRate = wb ? 16000 : 8000;
		samplesPerFrame = wb ? 320 : 160; // 20 ms
		channels = 1;
		int pos = magic.length;
		while (pos < d.length) {
			int type = (d[pos] >> 3) & 0xf;
			int len = sizes[type];
			if (pos + len > d.length) {
				break;
			}
			if (!addFrame(pos, len, type < speechTypes ? len : 0)) {
				return;
			}
			pos += len;
		}
	}

	@Override
	protected void writeHeader(FileOutputStream out, int dataSize) throws IOException {
		out.write(magic);
	}

	private static boolean startsWith(byte[] d, byte[] prefix) {
		if (d.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (d[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}
}
