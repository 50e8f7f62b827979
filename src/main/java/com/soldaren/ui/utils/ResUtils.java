/*
 * Static helpers that read colors, drawables and strings through the application context taken
 * once from RingDDApp when the class is loaded. The color and drawable helpers use the theme-aware
 * overloads on API levels that have them and the older calls below those levels.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.soldaren.ringtone.RingDDApp;

public class ResUtils {
	private static Context appContext = RingDDApp.getContext();

	/**
	 * 获取color资源，23及以上的系统使用带theme的方法。
	 */
	@SuppressWarnings("deprecation")
	public static int getColor2(int resId) {
		// Resources.getColor(int, Theme) exists from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return appContext.getResources().getColor(resId, appContext.getTheme());
		} else {
			return appContext.getResources().getColor(resId);
		}
	}

	/**
	 * 获取drawable资源，21及以上的系统使用带theme的方法。
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable2(int resId) {
		// The theme-aware getDrawable overload exists from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return appContext.getResources().getDrawable(resId, appContext.getTheme());
		} else {
			return appContext.getResources().getDrawable(resId);
		}
	}

	/**
	 * 获取string资源。
	 */
	public static String getString2(int resId) {
		return appContext.getResources().getString(resId);
	}
}
