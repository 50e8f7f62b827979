/*
 * Static helpers for sizing wallpaper content: the height-to-width ratio of a video file, read
 * from its metadata, and the screen width and height in pixels. Each helper returns 0 when its
 * input is missing or when the lookup inside its try block throws.
 */
package com.soldaren.wallpaper.engine;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.soldaren.wallpaper.camera.WallpaperLog;

class UiUtil {

	private static final String TAG = "UiUtil";

	private UiUtil() {

	}

	/**
	 * 获得指定的视频的高宽比
	 * @param videoPath 视频的路径
	 * @return 指定的视频的高宽比，如果失败，则返回0.0f
	 */
	static float getVideoAspectRatio(String videoPath) {
		// A null or empty path returns 0.0f without creating a retriever.
		if (TextUtils.isEmpty(videoPath)) {
			return 0.0f;
		}
		MediaMetadataRetriever metadataRetriever = null;
		try {
			metadataRetriever = new MediaMetadataRetriever();
			metadataRetriever.setDataSource(videoPath);
			String heightStr = metadataRetriever.
					extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String widthStr = metadataRetriever.
					extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			// If a key is absent, extractMetadata returns null and parseFloat throws, which the
			// catch turns into a 0.0f result.
			float videoHeight = Float.parseFloat(heightStr);
			float videoWidth = Float.parseFloat(widthStr);

			// Height divided by width. A 1080 by 1920 portrait video gives 1920 / 1080 ≈ 1.78, and
			// a 1920 by 1080 landscape one gives ≈ 0.56. A width of 0 gives Infinity rather than
			// an exception.
			return videoHeight / videoWidth;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The retriever is released on every path, including after the ratio is returned. The
			// checked IOException from release is only printed.
			if (metadataRetriever != null) {
				try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
		}
		return 0.0f;
	}

	/**
	 * 获得屏幕的宽度
	 * @param context 上下文
	 * @return 屏幕的宽度
	 */
	static int getScreenWidth(Context context) {
		if (context == null)
			return 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Real metrics include system areas such as the navigation bar. Older releases
				// only offer getMetrics, which leaves out the system decorations.
				wm.getDefaultDisplay().getRealMetrics(outMetrics);
			} else {
				wm.getDefaultDisplay().getMetrics(outMetrics);
			}
		} catch (Exception e) {
			WallpaperLog.error(TAG, "getScreenWidth: ");
		}

		// A new DisplayMetrics has all its fields at 0, so a failure above yields a width of 0.
		return outMetrics.widthPixels;
	}

	/**
	 * 获得屏幕的高度
	 * @param context 上下文
	 * @return 屏幕的高度
	 */
	static int getScreenHeight(Context context) {
		if (context == null)
			return 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wm.getDefaultDisplay().getRealMetrics(outMetrics);
			} else {
				wm.getDefaultDisplay().getMetrics(outMetrics);
			}
		} catch (Exception e) {
			WallpaperLog.error(TAG, "getScreenWidth: ");
		}
		// Same lookup as getScreenWidth, but returns the height; 0 if the lookup failed.
		return outMetrics.heightPixels;
	}


}
