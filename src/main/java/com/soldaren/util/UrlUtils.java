package com.soldaren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.base.log.Logger;

/**
 * Web page urls: the app's common request parameters, and "ddapp" links that open app screens.
 */
public class UrlUtils {
	private static final String TAG = "UrlUtils";
	private static final String APP_SCHEME = "ddapp";

	/** url with the common parameters appended. */
	public static String appendCommonParams(String url) {
		return url + (url.contains("?") ? "&" : "?") + HttpRequestUtil.getCommonParams();
	}

	public static String buildUrl(String url) {
		return appendCommonParams(url);
	}

	public static String formatUrl(String url) {
		return appendCommonParams(url);
	}

	/** A link handled by the app itself (the ddapp scheme WelcomeActivity accepts). */
	public static boolean isAppUrl(String url) {
		return url != null && url.startsWith(APP_SCHEME);
	}

	public static boolean isSpecialUrl(String url) {
		return isAppUrl(url);
	}

	/** Opens an app link in this app. */
	public static void openUrl(Activity activity, String url) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(activity.getPackageName());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error(TAG, "no activity for " + url);
		}
	}

	public static void handleSpecialUrl(Activity activity, String url) {
		openUrl(activity, url);
	}
}
