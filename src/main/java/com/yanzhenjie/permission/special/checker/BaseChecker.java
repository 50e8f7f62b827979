/*
 * Maps five special permission names to device checks. isPermissionGranted answers from a support
 * or presence check for each name. shouldRequestSettings returns true when that check fails;
 * otherwise it returns the name's current state. The write-settings and default-dialer checks are
 * fixed here, and subclasses supply the background-start, display-when-locked and auto-start
 * checks.
 */
package com.yanzhenjie.permission.special.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;

import com.yanzhenjie.permission.f.SpUtils;

import java.util.List;

abstract class BaseChecker implements Checker {

    @Override
    public boolean isPermissionGranted(Context context, String permission) {
        // Switching on a null permission throws NullPointerException, and any name outside the
        // five cases returns false.
        switch (permission) {
            case "write_settings": {
                return isWriteSettingsSupported(context);
            }
            case "replace_default_phone_package": {
                return hasDefaultDialerHandler(context);
            }
            case "display_when_lock": {
                return hasDisplayWhenLockFlag(context);
            }
            case "bg_start_activity": {
                return hasBgStartActivityFlag(context);
            }
            case "permission_auto_start": {
                return hasAutoStartFlag(context);
            }
        }
        return false;
    }

    @Override
    public boolean shouldRequestSettings(Context context, String permission) {
        // A false first check returns true at once, for example "write_settings" below API 23.
        // Otherwise the name's own state decides, so "write_settings" on API 23 and up returns
        // Settings.System.canWrite.
        if (!isPermissionGranted(context, permission)) {
            return true;
        }
        switch (permission) {
            case "write_settings": {
                return canWriteSettings(context);
            }
            case "replace_default_phone_package": {
                return isOwnDefaultDialer(context);
            }
            case "display_when_lock": {
                return isDisplayWhenLockAllowed(context);
            }
            case "bg_start_activity": {
                return isBgStartActivityAllowed(context);
            }
            case "permission_auto_start": {
                return isAutoStartAllowed(context);
            }
        }
        return false;
    }

    /**
     * Default auto-start state: SpUtils.getBoolean for key "permission_auto_start", with false as
     * the default argument. AppOpsChecker and VivoChecker override it.
     */
    protected boolean isAutoStartAllowed(Context context) {
        return SpUtils.getBoolean(context, "permission_auto_start", false);
    }

    protected abstract boolean hasBgStartActivityFlag(Context context);

    protected abstract boolean isBgStartActivityAllowed(Context context);

    protected abstract boolean hasDisplayWhenLockFlag(Context context);

    protected abstract boolean isDisplayWhenLockAllowed(Context context);

    protected abstract boolean hasAutoStartFlag(Context context);

    private boolean hasDefaultDialerHandler(Context context) {
        // True on API 23 and up when at least one activity resolves ACTION_CHANGE_DEFAULT_DIALER
        // under MATCH_DEFAULT_ONLY; false below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (resolveInfoList.size() > 0);
        }
        return false;
    }

    private boolean isWriteSettingsSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isOwnDefaultDialer(Context context) {
        // Below API 23 or without a TelecomManager the result is false. A null default dialer
        // package also gives false through equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                return context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
            }
        }
        return false;
    }

    private boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return false;
    }
}
