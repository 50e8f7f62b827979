package com.dalvevik.accessibility.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class AppUtils {

    /**
     * Reads a system property through android.os.SystemProperties; the default when it can't be
     * read or is empty.
     */
    public static String getSystemProperty(String key, String defValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, defValue);
            return value == null || value.isEmpty() ? defValue : value;
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
