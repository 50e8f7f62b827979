package com.soldaren.mod.ad.cucc;

import com.soldaren.mod.ad.AdProvider;
import com.soldaren.mod.ad.BaseAdData;

/**
 * 视频列表原生广告（AdData2）来源。这里没有广告SDK，每次加载都报告没有广告。
 */
public class AdData2Provider extends BaseAdData {

	private AdData2Provider() {
		super("cucc");
	}

	public static AdProvider create() {
		return new AdData2Provider();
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
