package com.soldaren.player;

/**
 * aac解码器（本地库不可用，见AbsentNativeDecoder）。
 */
public class NativeAACDecoder extends AbsentNativeDecoder {
	private static final String[] FORMATS = {"aac"};

	@Override
	public String[] getSupportedFormats() {
		return FORMATS;
	}
}
