package com.soldaren.mod.ad;

/**
 * 请求广告的回调：没有缓存的广告时先onWait，广告到达时onAd，加载失败时onNoAd
 */
public abstract class AdCallback<T extends AdLifecycle> {
	public abstract void onWait();

	public abstract void onAd(T ad);

	public abstract void onNoAd();
}
