package com.dalvevik.accessibility.utils.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dalvevik.accessibility.AppContext;

public class IntentCompat {

    /**
     * Whether the system has a screen for this app's overlay permission.
     */
    public static boolean isSupported() {
        Context context = AppContext.getInstance().getAppContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
