package com.soldaren.mod.ad.data;

import com.soldaren.mod.ad.AdLifecycle;

/**
 * 视频列表中的原生广告
 */
public interface AdData2 extends AdLifecycle {
	int getType();

	String getTitle();

	String getDesc();

	String getImageUrl();

	void pause();

	void resume();
}
