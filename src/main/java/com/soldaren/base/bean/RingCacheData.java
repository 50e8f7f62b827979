package com.soldaren.base.bean;

import com.soldaren.util.CacheFile;

/**
 * 铃声缓存数据：下载进度、格式与缓存文件路径
 */
public class RingCacheData extends RingData {
	// 缓存表中的铃声id为int
	public int rid;
	public int downSize;
	public int totalSize;
	public int bitrate;
	public String format;
	public String url;

	private String path;

	public RingCacheData(String name, String artist, int rid, int downSize, int totalSize,
			int bitrate, String format, String url) {
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		super.rid = String.valueOf(rid);
		this.downSize = downSize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;
	}

	/**
	 * 旧版本的缓存文件路径：缓存目录 + rid + 扩展名
	 */
	public static String oldGetSongPath(int rid, String format) {
		String fmt = (format != null && format.length() != 0) ? format : "mp3";
		return CacheFile.getCacheDir() + rid + "." + fmt;
	}

	@Override
	public int getRid() {
		return rid;
	}

	public String getSongPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean hasHighAACUrl() {
		return getHighAACURL() != null && getHighAACURL().length() > 0 && getHighAACBitrate() > 0;
	}

	public boolean hasLowAACUrl() {
		return getLowAACURL() != null && getLowAACURL().length() > 0 && getLowAACBitrate() > 0;
	}
}
