package com.soldaren.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.soldaren.ringtone.RingDDApp;

/**
 * Screen size of the app's display, read on first use and again on refresh().
 */
public class ScreenUtils {
	public static float density = 1f;
	private static int sWidth;
	private static int sHeight;
	private static int sContentSize;
	private static boolean sInited;

	public static synchronized void refresh() {
		Context context = RingDDApp.getContext();
		if (context == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
		int statusBar = 0;
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBar = context.getResources().getDimensionPixelSize(resId);
		}
		// Height left for content below the status bar.
		sContentSize = sHeight - statusBar;
		sInited = true;
	}

	private static void ensure() {
		if (!sInited) {
			refresh();
		}
	}

	public static int getScreenWidth() {
		ensure();
		return sWidth;
	}

	public static int getScreenHeight() {
		ensure();
		return sHeight;
	}

	public static int getWidth() {
		return getScreenWidth();
	}

	/** Size for a full-page loading or failed placeholder. */
	public static int getContentSize() {
		ensure();
		return sContentSize;
	}

	public static int getPlaceholderSize() {
		return getContentSize();
	}
}
