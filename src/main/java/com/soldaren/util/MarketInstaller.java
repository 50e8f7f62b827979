/*
 * Opens an app's detail page in a phone maker's app market when a matching market is installed,
 * and otherwise downloads the app directly. openMarketDetailForBrand tries the known markets in a
 * fixed order, takes the first one that is installed and allowed by the brands filter, and reports
 * the chosen market, or the brand and another detected market, as analytics events.
 * installOrDownload falls back to downloadAd when no market page was opened. prepareAdCacheDir
 * separately resets a per-version cache directory and writes a marker file whose suffix depends on
 * the ad location.
 */
package com.soldaren.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 应用宝、oppo、vivo、百度、360、华为等应用市场跳转
 */

public class MarketInstaller {
	/**
	 * Package names of the markets that can be targeted; the last five are only used to report
	 * which other market exists when no brand matched.
	 */
	private static final String PKG_OPPO = "com.oppo.market";
	private static final String PKG_VIVO = "com.bbk.appstore";
	private static final String PKG_HUAWEI = "com.huawei.appmarket";
	private static final String PKG_XIAOMI = "com.xiaomi.market";
	private static final String PKG_LENOVO = "com.lenovo.leos.appstore";
	private static final String PKG_JINLI = "com.gionee.aora.market";
	private static final String PKG_MEIZU = "com.meizu.mstore";
	private static final String PKG_LETV = "com.letv.app.appstore";
	private static final String PKG_TENCENT = "com.tencent.android.qqdownloader";
	private static final String PKG_BAIDU = "com.baidu.appsearch";
	private static final String PKG_QIHOO = "com.qihoo.appstore";
	private static final String PKG_WANDOUJIA = "com.wandoujia.phoenix2";
	private static final String PKG_PP = "com.pp.assistant";
	private static final String PKG_ANZHI = "cn.goapk.market";

    private static final String TAG_MARKET_INSTALL = "MarketInstall";

    // brand
    private static final String BRAND_OPPO = "oppo";
    /**
     * Brand keys matched as substrings against the brands string by matchesBrand.
     */
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_LENOVO = "lenovo";
    private static final String BRAND_LETV = "letv";
    private static final String BRAND_JINLI = "jinli";
    private static final String BRAND_MEIZU = "meizu";
    private static final String BRAND_GDT = "gdt";


	// 广告位置
	public enum AdLocation {
		/**
		 * The location picks the marker file suffix in prepareAdCacheDir.
		 */
		search, feedad, popupad,child_learn,
	}

    /**
     * The directory is cleared and recreated before the marker file is written, so only one marker
     * remains per version directory.
     */
    public static void prepareAdCacheDir(String version, final AdLocation loc) {
        String dir = StoragePaths.getDirPath(10) + version;

        FileUtils.clearDir(dir);
        FileUtils.makeDir(dir);

        String file = dir + "/" + PhoneUtil.getApkFileName();
        switch (loc) {
            case search:
                file = file + ".search";
                break;
            case feedad:
                file = file + ".feedad";
                break;
            case popupad:
                file = file + ".popupad";
                break;
            // child_learn adds no suffix, so its marker is the bare apk file name.
            case child_learn:
                break;
        }
        // The marker file holds the long value 0.
        FileUtils.writeLong(file, 0L);
    }

	/**
	 * Falls back to a direct download only when no market detail page was started, including when
	 * opening it threw.
	 */
	public static void installOrDownload(String pkgName, String url, String appName, String brand) {
		if (openMarketDetailForBrand(pkgName, brand)) {
			return;
		}

		downloadAd(url, appName);
	}

	/**
	 * A null brand filter lets every known market match.
	 */
	public static void installOrDownloadDefault(String pkgName, String url, String appName) {
		installOrDownload(pkgName, url, appName, null);
	}

	public static boolean openMarketDetail(String pkg) {
		// The cast picks the String overload explicitly; null means any brand matches.
		return openMarketDetailForBrand(pkg, (String) null);
	}

	/**
	 * 打开市场安装app，只有配置的品牌市场才会安装
	 *
	 * @param pkg
	 *            app的包名
	 * @param brands
	 *            配置的市场品牌对应匹配，如果都不支持，应下载安装
	 * @return 成功与否
	 */
	public static boolean openMarketDetailForBrand(String pkg, String brands) {
	    try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse("market://details?id=" + pkg);
            intent.setData(uri);
	        // Cleared only when no market both is installed and matches the filter.
	        boolean installed = true;
            HashMap<String, String> marketInstall = new HashMap<>();
	        // The order of these branches is the priority: with brands null and both OPPO and
	        // Huawei markets installed, OPPO wins.
	        if (PhoneUtil.isAppInstalled(PKG_OPPO) && matchesBrand(brands, BRAND_OPPO)) {
                marketInstall.put("market", "oppo");
				intent.setPackage(PKG_OPPO);
				Logger.i(TAG_MARKET_INSTALL, "oppo market installed");
			}
			else if (PhoneUtil.isAppInstalled(PKG_VIVO) && matchesBrand(brands, BRAND_VIVO)) {
                marketInstall.put("market", "vivo");
				intent.setPackage(PKG_VIVO);
				Logger.i(TAG_MARKET_INSTALL, "vivo market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_HUAWEI) && matchesBrand(brands, BRAND_HUAWEI)) {
                marketInstall.put("market", "huawei");
				intent.setPackage(PKG_HUAWEI);
				Logger.i(TAG_MARKET_INSTALL, "huawei market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_XIAOMI) && matchesBrand(brands, BRAND_XIAOMI)) {
                marketInstall.put("market", "xiaomi");
				intent.setPackage(PKG_XIAOMI);
				Logger.i(TAG_MARKET_INSTALL, "xiaomi market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_LENOVO) && matchesBrand(brands, BRAND_LENOVO)) {
                marketInstall.put("market", "lenovo");
				intent.setPackage(PKG_LENOVO);
				Logger.i(TAG_MARKET_INSTALL, "lenovo market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_LETV) && matchesBrand(brands, BRAND_LETV)) {
                marketInstall.put("market", "letv");
				intent.setPackage(PKG_LETV);
				Logger.i(TAG_MARKET_INSTALL, "letv market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_JINLI) && matchesBrand(brands, BRAND_JINLI)) {
                marketInstall.put("market", "jinli");
				intent.setPackage(PKG_JINLI);
				Logger.i(TAG_MARKET_INSTALL, "jinli market installed");
			} else if (PhoneUtil.isAppInstalled(PKG_MEIZU) && matchesBrand(brands, BRAND_MEIZU)) {
                marketInstall.put("market", "meizu");
				intent.setPackage(PKG_MEIZU);
				Logger.i(TAG_MARKET_INSTALL, "meizu market installed");

			} else if (PhoneUtil.isAppInstalled(PKG_TENCENT) && matchesBrand(brands, BRAND_GDT)) {
                marketInstall.put("market", "gdt");
				intent.setPackage(PKG_TENCENT);
				Logger.i(TAG_MARKET_INSTALL, "gdt market installed");
			} else {
				installed = false;
				Logger.i(TAG_MARKET_INSTALL, "no market installed");
                marketInstall.put("market", "others");
			}
	        // 品牌没有对上，统计品牌和不支持的市场
	        if (!installed) {
	            // brand
                HashMap<String, String> notMatchBrand = new HashMap<>();
                // Reports the device brand from Build.BRAND so unmatched devices can be counted.
                notMatchBrand.put("brand", Build.BRAND);
	            MobclickAgent.onEvent(RingDDApp.getContext(), "market_install_not_match_brand", notMatchBrand);
                // market
                // 可以考虑包含的市场，这里只是列出一部分
                HashMap<String, String> notMatchMarket = new HashMap<>();
	            // Only the first installed market from this list is reported, checked in order.
	            if (PhoneUtil.isAppInstalled(PKG_BAIDU)) {
                    notMatchMarket.put("market", "baidu");
                } else if (PhoneUtil.isAppInstalled(PKG_QIHOO)) {
                    notMatchMarket.put("market", "qh360");
                } else if (PhoneUtil.isAppInstalled(PKG_WANDOUJIA)) {
                    notMatchMarket.put("market", "wdj");
                } else if (PhoneUtil.isAppInstalled(PKG_PP)) {
                    notMatchMarket.put("market", "pp");
                } else if (PhoneUtil.isAppInstalled(PKG_ANZHI)) {
                    notMatchMarket.put("market", "anzhi");
                } else {
                    notMatchMarket.put("market", "other");
                }
                MobclickAgent.onEvent(RingDDApp.getContext(), "market_install_not_match_market",
                        notMatchMarket);
	        }
            // 安装量统计
            {
                // Sent on every path that reaches here, with market set to the chosen brand or to
                // others.
                MobclickAgent.onEvent(RingDDApp.getContext(), "market_install_market", marketInstall);
            }
	        
			if (installed) {
				// Started from the activity instance returned by getInstance; if that throws, the
				// catch below turns it into false.
				RingToneMelnodexActivity.getInstance().startActivity(intent);
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The second parameter is shown in the toast and sent as the app name; installOrDownload
	 * passes appName here.
	 */
	public static void downloadAd(String url, String pkgName) {
		// 从应用市场没有打开的情况下，直接下载
		ToastUtil.show("开始下载\"" + pkgName + "\"");
		// Starts the download through UpdateManager with immediate install mode.
		UpdateManager.getInstance(RingDDApp.getContext()).startDownload(url, pkgName,
				UpdateManager.InstallMode.immediatelly, true);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app", pkgName);
		MobclickAgent.onEvent(RingDDApp.getContext(), "CLICK_SEARCH_AD_DOWN", map);
	}

    /**
     * A match is a plain substring test: brands "oppo,vivo" matches oppo and vivo, and an empty,
     * null or "all" value matches every brand.
     */
    private static boolean matchesBrand(String brands, String brand) {
	    if (StringUtils.isEmpty(brands) || "all".equals(brands)) {
            return true;
        }

        if (brands.contains(brand)) {
            return true;
        }

        return false;
    }

}
