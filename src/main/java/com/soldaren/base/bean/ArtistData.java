package com.soldaren.base.bean;

/**
 * 歌手数据
 */
public class ArtistData {
	public String id = "";
	public String name = "";
	public String work = "";
	public String pic = "";
	public boolean isNew;
	public String sale = "";
}
