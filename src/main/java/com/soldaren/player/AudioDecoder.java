package com.soldaren.player;

/**
 * 音频解码器：打开文件后按帧读出PCM数据
 */
public interface AudioDecoder {
	/**
	 * 打开文件，失败返回负数
	 */
	int open(String path);

	/**
	 * 读出PCM数据，返回读到的采样数
	 */
	int read(short[] dest);

	int read(float[] dest);

	void seekTo(int position);

	void close();

	boolean isClosed();

	boolean isEof();

	int getChannels();

	int getSampleRate();

	int getBitrate();

	int getDurationSeconds();

	int getPosition();

	int getSamplesPerFrame();

	String[] getSupportedFormats();
}
