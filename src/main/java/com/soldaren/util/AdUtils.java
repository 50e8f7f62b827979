/*
 * Exposes the app's ad switches and the fixed ad identifier strings. Only two members read
 * configuration: getNaviAdType reads the navi_ad_type key and caches the result, and
 * isToutiaoEnabled reads toutiao_enable on every call. Every other is...Enabled method ignores
 * configuration and returns false. The app-id, slot-id and token constants are plain compile-time
 * strings that other classes can reference.
 */
package com.soldaren.util;

public class AdUtils {
	private static final String TAG = "AdUtils";
	private static final String FIRST_START_TIME_KEY_PREFIX = "first_start_time:";
	// 两小时，单位毫秒
	private static final long TWO_HOURS_MS = 7200000L;

	private static Boolean cachedHiddenAdEnabled;
	private static Boolean cachedSplashAdEnabled;
	private static Boolean cachedFeedAdEnabled;
	private static Boolean cachedBannerAdEnabled;

	public static final String AD_TYPE_SHOP = "shop";
	public static final String AD_TYPE_NEWS = "news";
	public static final String AD_TYPE_VIDEO = "video";

	/**
	 * Stays null until the first getNaviAdType call. After that it is never reset, so the first
	 * resolved value holds for the rest of the process.
	 */
	private static String cachedNaviAdType;

	/**
	 * Reads the config only on the first call, then returns the cached value. Later changes to
	 * navi_ad_type are not seen until the process restarts.
	 */
	public static String getNaviAdType() {
		if (cachedNaviAdType != null) {
			return cachedNaviAdType;
		}
		String ConfigNaviAdType = AppConfig.getInstance().getString("navi_ad_type");
		// The constant is on the left of equals, so a missing key (null) falls through to the
		// final else instead of throwing.
		if(AD_TYPE_VIDEO.equals(ConfigNaviAdType)){
			cachedNaviAdType = AD_TYPE_VIDEO;
		}
		else if(AD_TYPE_SHOP.equals(ConfigNaviAdType)){
			cachedNaviAdType = AD_TYPE_SHOP;
		}
		else if(AD_TYPE_NEWS.equals(ConfigNaviAdType)){
			cachedNaviAdType = AD_TYPE_NEWS;
		}
		else{
			// Any unrecognized value becomes shop. For example, "banner", "" or null all cache
			// AD_TYPE_SHOP.
			cachedNaviAdType = AD_TYPE_SHOP;
		}
		return cachedNaviAdType;
	}

	/**
	 * 获取隐藏广告标识。
	 *
	 * @return 总是返回false
	 */
	private static synchronized boolean isHiddenAdEnabled() {
		return false;
	}

	/**
	 * 开屏广告标识
	 *
	 * @return 总是返回false
	 */
	public static synchronized boolean isSplashAdEnabled() {
		return false;
	}

	/**
	 * 信息流广告标识
	 *
	 * @return 总是返回false
	 */
	public static synchronized boolean isFeedAdEnabled() {
		return false;
	}
	/**
	 * 获取顶部Banner广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static synchronized boolean isBannerAdEnabled() {
		return false;
	}

	/**
	 * Unlike getNaviAdType, nothing is cached here, so each call reflects the config value at that
	 * moment.
	 */
	public static boolean isToutiaoEnabled() {
		return AppConfig.getInstance().getBoolean("toutiao_enable");
	}

	public static final String SPLASH_AD_APP_ID = "YOUR_SPLASH_AD_APP_ID";
	public static final String BANNER_AD_APP_ID = "YOUR_BANNER_AD_APP_ID";
	/**
	 * This is the same string as BANNER_AD_APP_ID, so feed and banner ads share one id. Changing
	 * the banner value changes the feed value too.
	 */
	public static final String FEED_AD_APP_ID = BANNER_AD_APP_ID;
	public static final String INTERSTITIAL_AD_APP_ID = "YOUR_INTERSTITIAL_AD_APP_ID";
	public static final String REWARD_AD_APP_ID = "YOUR_REWARD_AD_APP_ID";
	public static final String NATIVE_AD_APP_ID = "YOUR_NATIVE_AD_APP_ID";
	public static final String WALL_AD_APP_ID = "YOUR_WALL_AD_APP_ID";

	public static final String AD_KEY_HEX = "YOUR_AD_KEY";
	public static final String AD_SLOT_ID_1 = "YOUR_AD_SLOT_ID_1";
	public static final String AD_SLOT_ID_2 = "YOUR_AD_SLOT_ID_2";
	public static final String AD_SLOT_ID_3 = "YOUR_AD_SLOT_ID_3";
	public static final String AD_SLOT_ID_4 = "YOUR_AD_SLOT_ID_4";
	public static final String AD_SLOT_ID_5 = "YOUR_AD_SLOT_ID_5";
	public static final String AD_SLOT_ID_6 = "YOUR_AD_SLOT_ID_6";
	public static final String AD_SLOT_ID_7 = "YOUR_AD_SLOT_ID_7";
	public static final String AD_SLOT_ID_8 = "YOUR_AD_SLOT_ID_8";
	public static final String AD_SLOT_ID_9 = "YOUR_AD_SLOT_ID_9";
	public static final String AD_SLOT_ID_10 = "YOUR_AD_SLOT_ID_10";

	public static final String AD_SLOT_ID_11 = "YOUR_AD_SLOT_ID_11";
	public static final String AD_SLOT_ID_12 = "YOUR_AD_SLOT_ID_12";
	public static final String AD_SLOT_ID_13 = "YOUR_AD_SLOT_ID_13";
	public static final String AD_TOKEN = "YOUR_AD_TOKEN";

	/**
	 * 全部广告的标识。
	 *
	 * @param isoldversion true — old version ; false — new version
	 * @return 总是返回false
	 */
	public static boolean isAdEnabledFor(boolean isoldversion) {
		return false;
	}

	/**
	 * 获取插屏广告显示的标识
	 *
	 * @return 总是返回false
	 */
	public static boolean isWallAdEnabled() {
		return false;
	}

	/**
	 * 插屏广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isInterstitialAdEnabled() {
		return false;
	}

	/**
	 * 激励广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isRewardAdEnabled() {
		return false;
	}

	/**
	 * 原生广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isNativeAdEnabled() {
		return false;
	}

	/**
	 * 视频广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isVideoAdEnabled() {
		return false;
	}

	/**
	 * 腾讯广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isGdtAdEnabled() {
		return false;
	}

	/**
	 * @return 总是返回false
	 */
	public static boolean isBaiduAdEnabled() {
		return false;
	}

	/**
	 * 多盟广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isDuomobAdEnabled() {
		return false;
	}

	/**
	 * 奇虎广告是否显示的标识。
	 * @return 总是返回false
	 */
	public static boolean isQihuAdEnabled() {
		return false;
	}

	/**
	 * 快秀广告是否显示的标识。
	 *
	 * @return 总是返回false
	 */
	public static boolean isKuaixiuAdEnabled() {
		return false;
	}

	/**
	 * 联通积分墙广告是否展示的标识
	 *
	 * @return 总是返回false
	 */
	public static boolean isCuccAdEnabled() {
		return false;
	}

	/**
	 * 是否打开电信的star功能。
	 *
	 * @return 总是返回false
	 */
	public static boolean isCtccAdEnabled() {
		return false;
	}
}
