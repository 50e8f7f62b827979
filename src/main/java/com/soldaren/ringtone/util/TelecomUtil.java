/*
 * Wraps TelecomManager to find dialer packages and to ask the user to make an app the default
 * dialer. Below API 23 every method returns null or false or does nothing.
 */
package com.soldaren.ringtone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telecom.TelecomManager;

import java.lang.reflect.Method;
import java.util.List;

public class TelecomUtil {
    private static final String TAG = "TelecomUtil";

    private TelecomUtil() {
    }

    /**
     * Calls getSystemDialerPackage by reflection, so a missing or failing method gives null and a
     * printed stack trace instead of a crash.
     */
    public static String getSystemDialerPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                TelecomManager manager = getTelecomManager(context);
                Method method = manager.getClass().getMethod("getSystemDialerPackage");
                return (String) method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getDefaultDialerPackage2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager manager = getTelecomManager(context);
            // Called directly, unlike getSystemDialerPackage, so exceptions from the manager reach
            // the caller.
            return manager.getDefaultDialerPackage();
        }

        return null;
    }

    /**
     * Nothing happens unless some activity can handle the change-default-dialer intent. The user's
     * answer comes back through the activity's onActivityResult with requestCode.
     */
    public static void requestDefaultDialer(Activity activity, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDefaultDialerSupported(activity)) {
            try {
                Intent intent = createDefaultDialerIntent();
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDefaultDialerSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            Intent intent = createDefaultDialerIntent();
            // MATCH_DEFAULT_ONLY keeps only activities that can be started by this implicit
            // intent.
            List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return infoList.size() > 0;
        }
    }

    private static Intent createDefaultDialerIntent() {
        return new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
    }

    public static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }
}
