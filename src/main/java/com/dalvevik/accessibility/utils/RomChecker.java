package com.dalvevik.accessibility.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.yanzhenjie.permission.f.RomUtils;

import java.lang.reflect.Method;

/**
 * How each system reports the float window permission: by app ops (MIUI, Flyme, 360), by
 * reflection on the app-op check (EMUI), by the system setting (ColorOS from M), or not at all
 * (Smartisan: the user's answer is stored).
 */
class RomChecker {

    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    static boolean isOpsCheckRom() {
        return RomUtils.isMiui();
    }

    static boolean isOpsCheckVariantRom() {
        return RomUtils.isFlyme();
    }

    static boolean isOpsCheckExtraRom() {
        return RomUtils.isQiku();
    }

    static boolean isReflectCheckRom() {
        return RomUtils.isEmui();
    }

    static boolean isSystemCheckRom() {
        return RomUtils.isOppo();
    }

    static boolean isSystemCheckVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    static boolean isPrefsPermissionRom() {
        return RomUtils.isSmartisan();
    }

    static boolean isOverlaySupportedRom() {
        return isOpsCheckRom() || isOpsCheckVariantRom() || isOpsCheckExtraRom() || isReflectCheckRom()
                || isSystemCheckRom() || isPrefsPermissionRom();
    }

    static boolean isSystemCheckDenied(Context context) {
        return !Settings.canDrawOverlays(context);
    }

    static boolean checkOpsPermission(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return false;
        }
        int mode = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    static boolean isReflectCheckDenied(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName());
            return mode != AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
