package com.soldaren.mod.search;

import com.soldaren.core.ModuleListener;

import java.util.ArrayList;

/**
 * 搜索模块：热词
 */
public interface SearchMgr extends ModuleListener {
	/**
	 * 还没有取到热词时返回null
	 */
	ArrayList<HotKeywordData> getHotKeywords();
}
