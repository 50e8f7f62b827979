package com.soldaren.mod.search;

/**
 * 搜索热词
 */
public class HotKeywordData {
	public String mKeyword = "";
	// 大于0上升，小于0下降
	public int mTrend;
	// 大于0为新词
	public int mNew;
}
