package com.soldaren.mod.ad.feed;

import android.view.View;
import android.view.ViewGroup;

import com.soldaren.mod.ad.AdClickListener;
import com.soldaren.mod.ad.AdLifecycle;

import java.util.List;

/**
 * 视频播放页中的原生广告
 */
public interface NativeAd extends AdLifecycle {
	String getTitle();

	String getDesc();

	String getImageUrl();

	// 4为下载类广告
	int getInteractionType();

	void setTrackingEnabled(boolean enabled);

	void bindAdView(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdClickListener listener);

	View getAdView();
}
