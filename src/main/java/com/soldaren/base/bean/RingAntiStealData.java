package com.soldaren.base.bean;

/**
 * 防盗链铃声的真实下载地址
 */
public class RingAntiStealData {
	private String url;
	private String format;
	private int bitrate;

	public RingAntiStealData(String url, String format, int bitrate) {
		this.url = url;
		this.format = format;
		this.bitrate = bitrate;
	}

	public String getUrl() {
		return url;
	}

	public String getFormat() {
		return format;
	}

	public int getBitrate() {
		return bitrate;
	}
}
