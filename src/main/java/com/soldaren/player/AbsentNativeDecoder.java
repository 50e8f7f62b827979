package com.soldaren.player;

/**
 * 本地解码器的公共部分。本地解码库不在这个构建中：isLibLoaded()为false，open()失败，
 * 播放时PlayerService因此改用系统播放器（MediaPlayerWrapper）。
 */
abstract class AbsentNativeDecoder implements AudioDecoder {
	public static boolean isLibLoaded() {
		return false;
	}

	@Override
	public int open(String path) {
		return -1;
	}

	@Override
	public int read(short[] dest) {
		return 0;
	}

	@Override
	public int read(float[] dest) {
		return 0;
	}

	@Override
	public void seekTo(int position) {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public boolean isEof() {
		return true;
	}

	@Override
	public int getChannels() {
		return 0;
	}

	@Override
	public int getSampleRate() {
		return 0;
	}

	@Override
	public int getBitrate() {
		return 0;
	}

	@Override
	public int getDurationSeconds() {
		return 0;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public int getSamplesPerFrame() {
		return 0;
	}
}
