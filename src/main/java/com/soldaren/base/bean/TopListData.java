package com.soldaren.base.bean;

/**
 * 首页榜单
 */
public class TopListData {
	public static final String list_type = "list";
	public static final String collect_type = "collect";
	public static final String artist_type = "artist";
	public static final String concern_type = "concern";
	public static final String html_type = "html";
	public static final String video_type = "video";

	public String name;
	public String type;
	public int id;
	public String url;
}
