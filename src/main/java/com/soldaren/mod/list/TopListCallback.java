/*
 * Callbacks for the top list: a refresh trigger, a query for whether data is cached, and the
 * current list data.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.TopListData;
import com.soldaren.core.ModuleListener;

import java.util.ArrayList;

/**
 * 排行榜的 回调函数集合
 */

public interface TopListCallback extends ModuleListener {
    void onRefresh();
    boolean isCached();
    ArrayList<TopListData> getTopListData();

}
