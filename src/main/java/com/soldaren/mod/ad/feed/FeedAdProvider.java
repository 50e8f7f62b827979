package com.soldaren.mod.ad.feed;

import com.soldaren.mod.ad.AdProvider;
import com.soldaren.mod.ad.BaseAdData;

/**
 * 信息流广告来源。这里没有广告SDK，每次加载都报告没有广告。
 */
public class FeedAdProvider extends BaseAdData {

	private FeedAdProvider() {
		super("feed");
	}

	public static AdProvider create() {
		return new FeedAdProvider();
	}

	@Override
	public void loadAd(String key, String adPos) {
	}

	@Override
	public void loadAd() {
		// 没有可用的广告SDK，加载即失败
		onError(-1, "no ad");
	}
}
