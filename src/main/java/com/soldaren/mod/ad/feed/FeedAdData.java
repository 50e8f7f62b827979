package com.soldaren.mod.ad.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldaren.mod.ad.AdLifecycle;

/**
 * 铃声列表中的信息流广告
 */
public interface FeedAdData extends AdLifecycle {
	String getTitle();

	String getDescription();

	String getImageUrl();

	int getAdSourceType();

	void onExposed();

	boolean isExpired();

	void bindAdView(ViewGroup root, RelativeLayout adContainer);

	void handleClick(View view);
}
