package com.soldaren.base.log;

import android.util.Log;

/**
 * Exception helpers. releaseMode is switched off together with Logger's debug mode.
 */
public class ExceptionUtils {
    public static boolean releaseMode = true;

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
