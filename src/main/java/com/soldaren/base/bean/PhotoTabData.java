package com.soldaren.base.bean;

/**
 * 壁纸首页的分类标签
 */
public class PhotoTabData {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public PhotoTabData setId(int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public PhotoTabData setName(String name) {
		this.name = name;
		return this;
	}
}
