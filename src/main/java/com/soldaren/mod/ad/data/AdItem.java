package com.soldaren.mod.ad.data;

/**
 * 应用推广广告
 */
public class AdItem {
	public String appName = "";
	public String packageName = "";
	public String description = "";
	public String iconUrl = "";
	public String downloadUrl = "";
}
