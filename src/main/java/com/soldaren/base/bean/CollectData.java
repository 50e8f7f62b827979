package com.soldaren.base.bean;

/**
 * 精选集数据
 */
public class CollectData {
	public String id = "";
	public String title = "";
	public String content = "";
	public String artist = "";
	public String time = "";
	public String pic = "";
	public boolean isNew;
	public String favNum = "";
}
