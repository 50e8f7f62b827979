/*
 * Helpers for this app's live wallpaper. They check whether it is the active wallpaper and whether
 * its service runs, open a system picker preselected on a given component, and read or write
 * settings through the provider at ProviderConfig.CONTENT_URI. The preview openers try three
 * intent actions in a fixed order and start the first one that any installed activity can handle,
 * for result with REQUEST_CODE_LIVE_WALLPAPER. Settings are rows keyed by setting_name with a
 * setting_value column, and writes try an update first and fall back to an insert.
 */
package com.soldaren.wallpaper.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.ProviderConfig;

import java.util.List;

/**
 * Wallpaper utilities.
 */
public class WallpaperUtil {
	private static final String TAG = "WallpaperUtil";
	/**
	 * The request code used by every startActivityForResult here, so the caller's onActivityResult
	 * can match on it.
	 */
	public static final int REQUEST_CODE_LIVE_WALLPAPER = 101;

	private WallpaperUtil() {
	}
	/**
	 * 动态壁纸是否已设置
	 */
	public static boolean isLiveWallpaperSet(Context context, String serviceName) {
		if (context == null) {
			return false;
		}
		boolean liveWallpaperSet = isWallpaperServiceSet(context, serviceName);
		boolean wallpaperRunning = isServiceRunning(context, serviceName);
		// The wallpaper setting decides the answer. Both true gives true and both false gives
		// false. Set but not running starts the service and returns true, while running but not
		// set stops the service and returns false.
		if (liveWallpaperSet == wallpaperRunning) {
			return liveWallpaperSet;
		} else if (!liveWallpaperSet) {
			stopWallpaperService(context);
			return false;
		} else {
			startWallpaperService(context);
			return true;
		}
	}

	/**
	 * 服务是否运行
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		if (context == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are inspected.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(200);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			// A match needs an exact, case-sensitive class name plus this app's package. By
			// contrast, isWallpaperServiceSet compares the name ignoring case.
			if (info.service.getClassName().equals(serviceName) && context.getPackageName().equals(info.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 动态壁纸服务是否已设置
	 */
	public static boolean isWallpaperServiceSet(Context context, String wallpaperName) {
		if (context == null) {
			return false;
		}
		WallpaperManager wpm = WallpaperManager.getInstance(context);
		if (wpm == null) {
			return false;
		}
		// This is null when no live wallpaper is active, which counts as not set.
		WallpaperInfo currentWallpaper = wpm.getWallpaperInfo();
		if (currentWallpaper == null) {
			return false;
		}
		ServiceInfo serviceInfo = currentWallpaper.getServiceInfo();
		// wallpaperName has to be the fully qualified service class name to equal
		// ServiceInfo.name.
		return serviceInfo != null && wallpaperName.equalsIgnoreCase(serviceInfo.name)
				&& context.getPackageName().equals(serviceInfo.packageName);
	}

	/**
	 * Failures are passed only to WallpaperLog, which writes nothing, so a failed start gives no
	 * sign.
	 */
	public static void startWallpaperService(Context context) {
		try {
			Intent intent = new Intent(context, LiveWallpaperService.class);
			context.startService(intent);
		} catch (Exception e) {
			WallpaperLog.error(TAG, "startWallpaperService: " + e.getMessage());
		}
	}

	public static void stopWallpaperService(Context context) {
		try {
			Intent intent = new Intent(context, LiveWallpaperService.class);
			context.stopService(intent);
		} catch (Exception e) {
			WallpaperLog.error(TAG, "stopWallpaperService: " + e.getMessage());
		}
	}

	// Tries each known live wallpaper picker entry in turn
	public static boolean openLiveWallpaperPreview(Activity activity, String packageName, String className) {
		// Returns false for null arguments and when none of the three actions resolves. A true
		// result means a picker activity has been started.
		if (activity == null || packageName == null || className == null) {
			return false;
		}

		if (tryChangeLiveWallpaper(activity, packageName, className)) {
			return true;
		}

		if (tryLiveWallpaperChooser(activity, packageName, className)) {
			return true;
		}

		if (tryNookChangeWallpaper(activity, packageName, className)) {
			return true;
		}

		return false;

	}

	/**
	 * Uses the same order as the Activity version, but starts through the fragment, so the result
	 * arrives in the fragment's onActivityResult.
	 */
	public static boolean openLiveWallpaperPreview(Fragment fragment, String packageName, String className) {
		if (fragment == null || packageName == null || className == null) {
			return false;
		}

		if (tryChangeLiveWallpaper(fragment, packageName, className)) {
			return true;
		}

		if (tryLiveWallpaperChooser(fragment, packageName, className)) {
			return true;
		}

		if (tryNookChangeWallpaper(fragment, packageName, className)) {
			return true;
		}

		return false;

	}


	/**
	 * With exactly one handler the intent is sent as it is. With several handlers, the system live
	 * picker's LiveWallpaperChange activity is set as the explicit target when it is among them,
	 * so no chooser is shown. If it is absent, the system resolves the intent among the handlers.
	 */
	private static boolean tryChangeLiveWallpaper(Activity activity, String packageName, String className) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		PackageManager manager = activity.getPackageManager();
		List<ResolveInfo> resolveList = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveList.size() == 0) {
			return false;
		} else if (resolveList.size() == 1) {
			activity.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
			return true;
		} else {
			ComponentName componentName = null;
			for (ResolveInfo info : resolveList) {
				if (info.activityInfo == null) {
					continue;
				}
				// Logged at error level, but WallpaperLog discards all output.
				WallpaperLog.error(TAG, "startLiveWallpaperPreview1: activity = " + info.activityInfo.name);
				if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(info.activityInfo.name)) {
					componentName = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
					break;
				}
			}
			if (componentName != null) {
				intent.setComponent(componentName);
			}
			activity.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
			return true;
		}
	}

	private static boolean tryLiveWallpaperChooser(Activity activity, String packageName, String className) {
		// The second action is given as a plain string and carries the same component extra.
		Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}
		activity.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
		return true;
	}

	private static boolean tryNookChangeWallpaper(Activity activity, String packageName, String className) {
		// A third, vendor-specific action, tried only when the first two resolve to no activity.
		Intent intent = new Intent();
		intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}
		activity.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
		return true;
	}

	/**
	 * Mirrors the Activity version but resolves through the fragment's context, and returns false
	 * when that context is null, as it is for a detached fragment.
	 */
	private static boolean tryChangeLiveWallpaper(Fragment fragment, String packageName, String className) {
		if (fragment == null || fragment.getContext() == null) {
			return false;
		}
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		PackageManager manager = fragment.getContext().getPackageManager();
		List<ResolveInfo> resolveList = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveList.size() == 0) {
			return false;
		} else if (resolveList.size() == 1) {
			fragment.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
			return true;
		} else {
			ComponentName componentName = null;
			for (ResolveInfo info : resolveList) {
				if (info.activityInfo == null) {
					continue;
				}
				WallpaperLog.error(TAG, "startLiveWallpaperPreview1: activity = " + info.activityInfo.name);
				if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(info.activityInfo.name)) {
					componentName = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
					break;
				}
			}
			if (componentName != null) {
				intent.setComponent(componentName);
			}
			fragment.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
			return true;
		}
	}

	private static boolean tryLiveWallpaperChooser(Fragment fragment, String packageName, String className) {
		if (fragment == null || fragment.getContext() == null) {
			return false;
		}
		Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		if (fragment.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}
		fragment.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
		return true;
	}

	private static boolean tryNookChangeWallpaper(Fragment fragment, String packageName, String className) {
		if (fragment == null || fragment.getContext() == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		if (fragment.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}
		fragment.startActivityForResult(intent, REQUEST_CODE_LIVE_WALLPAPER);
		return true;
	}

	/**
	 * Returns null when the provider gives no cursor or no row matches the key, and reads only the
	 * first matching row.
	 */
	public static String getWallpaperSetting(Context context, String key) {
		String ret = null;
		Cursor cursor = context.getContentResolver().query(
				ProviderConfig.CONTENT_URI,
				null,
				"setting_name=?",
				new String[]{key},
				null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				ret = cursor.getString(cursor.getColumnIndex("setting_value"));
				WallpaperLog.debug(TAG, "getWallpaperSetting: " + key + " - " + ret);
			}
		} finally {
			if (cursor != null) {
				// Closed in finally so the cursor is released even if reading the value throws.
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Stores one key/value pair, using the update-then-insert logic of updateWallpaperSetting.
	 */
	public static boolean setWallpaperSetting(Context context, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("setting_name", key);
		values.put("setting_value", value);
		return updateWallpaperSetting(context, values);
	}

	/**
	 * Returns true when an existing row was updated or an insert returned a Uri, and false
	 * otherwise. For a new key, the update matches 0 rows, so an insert runs and its Uri decides
	 * the result. An exception from either call is logged and treated as zero rows.
	 */
	public static boolean updateWallpaperSetting(Context context, ContentValues values) {
		// 首先尝试更新数据库中对应的value，如果已经存在该key，则会更新
		int count = 0;
		ContentResolver resolver = context.getContentResolver();
		try {
			count = resolver.update(ProviderConfig.CONTENT_URI, values,
					"setting_name=?",
					new String[]{values.getAsString("setting_name")});
		} catch (Exception e) {
			WallpaperLog.error(TAG, "updateWallpaperSetting: " + e.getMessage());
		}
		if (count <= 0) {
			// 更新了为0行，说明数据库还没有该项，那么就需要插入
			try {
				Uri uri = resolver.insert(ProviderConfig.CONTENT_URI, values);
				return uri != null;
			} catch (Exception e) {
				WallpaperLog.error(TAG, "updateWallpaperSetting: " + e.getMessage());
			}
		}
		// Reached only when the update matched nothing and the insert threw.
		if (count <= 0) {
			return false;
		}
		return true;
	}

	public static boolean isMuted(Context context) {
		String muteSetting = getWallpaperSetting(context, "wp_mute");
		// Muted is the default: a missing or empty value counts as muted, "true" is muted, and any
		// other value means sound on.
		return TextUtils.isEmpty(muteSetting) || "true".equals(muteSetting);
	}

	public static String getVideoMode(Context context) {
		// An unset or empty value falls back to "wp_video_mode_auto".
		String videoMode = getWallpaperSetting(context, "wp_video_mode");
		if (TextUtils.isEmpty(videoMode)) {
			videoMode = "wp_video_mode_auto";
		}
		return videoMode;
	}
}
