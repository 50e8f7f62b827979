package com.soldaren.mod.ad;

/**
 * 广告来源：缓存加载好的广告，按请求提供
 */
public interface AdProvider {
	/**
	 * 按广告位配置加载
	 */
	void loadAd(String key, String adPos);

	void loadAd();

	void onError(int errorCode, String errorMessage);

	void request(AdCallback callback);

	/**
	 * 取下一条缓存的广告，没有时返回null
	 */
	AdLifecycle next();

	void release();
}
