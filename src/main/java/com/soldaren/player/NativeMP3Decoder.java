package com.soldaren.player;

/**
 * mp3解码器（本地库不可用，见AbsentNativeDecoder）。
 */
public class NativeMP3Decoder extends AbsentNativeDecoder {
	private static final String[] FORMATS = {"mp3"};

	@Override
	public String[] getSupportedFormats() {
		return FORMATS;
	}
}
