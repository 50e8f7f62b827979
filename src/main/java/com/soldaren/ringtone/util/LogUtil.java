/*
 * Wraps android.util.Log behind a switch that isEnabled fixes at false, so debug, info and error
 * never write anything.
 */
package com.soldaren.ringtone.util;

import android.util.Log;

public class LogUtil {

    private static boolean isEnabled() {
        return false;
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, msg);
        }
    }
}
