/*
 * Static platform helpers: API-level comparisons, a default-locale test, a check that this app's
 * accessibility service is in the system's enabled list, and the path of a private working
 * directory. The methods do not depend on one another.
 */
package com.dalvevik.accessibility.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevik.accessibility.AppContext;

import java.io.File;
import java.util.Locale;

public class PermissionSdkUtil {

    private static final int VERSION_JELLY_BEAN = 16;
    private static final int VERSION_JELLY_BEAN_MR2 = 18;

    private static final String CHINA_LOCALE = "zh_CN";
    private static final String SDK_DIR_NAME = "permission_sdk";

    private static final String TAG = "PermissionSdkUtil";


    /**
     * android系统版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 通过Locale判断当前语言环境
     */
    public static boolean isChinaLocale(Context context) {
        Locale locale = Locale.getDefault();
        // When the default locale is missing, the configuration's locale is used instead; if that
        // is null too, the result is false.
        if (locale == null) {
            locale = getLocale(context);
        }
        if (locale == null)
            return false;
        String language = locale.toString();
        Log.d(TAG, "isLocaleChina: " + language);

        // Exact match on Locale.toString, so plain "zh", or a locale with a script that prints
        // like "zh_CN_#Hans", does not count.
        return language.equals(CHINA_LOCALE);
    }

    private static Locale getLocale(Context context) {
        Locale locale;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        locale = config.locale;
        return locale;
    }

    /**
     * 判断android系统版本号是否低于16
     */
    public static boolean isSdkBelow16() {
        int sdk = getSdkVersion();
        return sdk < VERSION_JELLY_BEAN;
    }

    /**
     * 判断android系统版本号是否为17（Jelly Bean mr1）或更低
     */
    public static boolean isSdkBelow18() {
        int sdk = getSdkVersion();
        return sdk < VERSION_JELLY_BEAN_MR2;
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Stays 0 when the setting is absent, so a missing setting reads as disabled and the
        // service list is never read.
        int accessibilityEnable = 0;
        try {
            accessibilityEnable = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Example: package "a.b" gives
        // "a.b/com.dalvevik.accessibility.service.LinAccessibilityService"; each entry of the
        // colon-separated list is compared with this ignoring case.
        String finalServiceName = context.getPackageName() + "/" + "com.dalvevik.accessibility.service.LinAccessibilityService";
        if (accessibilityEnable == 1) {
            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
            String services = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (services != null) {
                mStringColonSplitter.setString(services);
                while (mStringColonSplitter.hasNext()) {
                    String accessService = mStringColonSplitter.next();

                    if (accessService.equalsIgnoreCase(finalServiceName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getPermissionSdkDir() {
        Context context = AppContext.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        // getDir creates the directory when it is missing; the platform stores it under the app's
        // private data area with an "app_" prefix on the name.
        File dir = context.getDir(SDK_DIR_NAME, Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }
}
