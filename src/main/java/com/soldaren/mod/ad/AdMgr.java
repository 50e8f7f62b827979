package com.soldaren.mod.ad;

import com.soldaren.core.ModuleListener;
import com.soldaren.mod.ad.data.AdData2;
import com.soldaren.mod.ad.data.AdItem;
import com.soldaren.mod.ad.feed.FeedAdData;
import com.soldaren.mod.ad.reward.RewardAd;

import java.util.ArrayList;

/**
 * 广告模块
 */
public interface AdMgr extends ModuleListener {
	boolean isReady();

	ArrayList<BannerAdData.BannerAd> getBanners();

	int getAdHeight();

	FeedAdLoader.FeedAdItem getFeedAdItem(int type);

	boolean isLoaded();

	AdItem getAdItem();

	void refresh();

	boolean isAdAvailable();

	FeedAdLoader.FeedAdItem getNextFeedAdItem();

	FeedAdData getFeedAd();

	void requestFeedAd(AdCallback callback);

	RewardAd getRewardAd();

	void requestRewardAd(AdCallback callback);

	AdData2 getAdData2();
}
