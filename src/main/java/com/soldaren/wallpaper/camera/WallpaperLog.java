/*
 * Prefixes each tag with "wallpaper - " and forwards it to android.util.Log at debug, info or
 * error level, but only when isDebugEnabled allows it.
 */
package com.soldaren.wallpaper.camera;

import android.util.Log;

/**
 * Logging helper class.
 *
 */
public class WallpaperLog {
    private WallpaperLog() {
    }

    /**
     * Always returns false, so debug, info and error all write nothing.
     */
    private static boolean isDebugEnabled() {
        return false;
    }

    public static void debug(String tag, String content) {
        if (isDebugEnabled()) {
            Log.d("wallpaper - " + tag, content);
        }
    }

    public static void info(String tag, String content) {
        if (isDebugEnabled()) {
            Log.i("wallpaper - " + tag, content);
        }
    }

    public static void error(String tag, String content) {
        if (isDebugEnabled()) {
            Log.e("wallpaper - " + tag, content);
        }
    }
}
