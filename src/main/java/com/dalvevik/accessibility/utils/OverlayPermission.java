/*
 * Decides whether the app may draw overlay windows, choosing the check by ROM family and API
 * level. canDrawOverlays first asks needsPermissionCheck and reports granted when none of its
 * conditions hold. Otherwise checkFloatWindowPermission walks ROM-specific branches in a fixed
 * priority order. The branches use a stored preference flag, RomChecker helpers, per-model vivo
 * rules, Settings.canDrawOverlays called by reflection, or a reflective AppOpsManager.checkOp
 * call.
 */
package com.dalvevik.accessibility.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.dalvevik.accessibility.utils.prefs.PrefsHelper;
import com.dalvevik.accessibility.utils.rom.AppOpsChecker;
import com.dalvevik.accessibility.utils.rom.IntentCompat;
import com.dalvevik.accessibility.utils.rom.RomUtils;

import java.lang.reflect.Method;

public class OverlayPermission {

    public static final int SYSTEM_ALERT_WINDOW_OP = 45;
    /**
     * API level 24, compared with SDK_INT in the reflect-check and vivo branches.
     */
    private static final int SDK_N = 24;
    private static final String MODEL_VIVO_Y83A = "vivo Y83A";
    private static final String MODEL_VIVO_NEX_A = "vivo NEX A";
    private static final String MODEL_VIVO_Y51A = "vivo Y51A";

    /**
     * Any device above API 21 already makes this true through short-circuit evaluation, so the
     * ROM-specific checks only decide the outcome on API 21 and below.
     */
    private static boolean needsPermissionCheck()
    {
        // 以下情况需要进行悬浮窗权限判断
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
            || RomChecker.isSystemCheckRom() || RomChecker.isOpsCheckRom() || RomChecker.isOverlaySupportedRom()
            || RomChecker.isSystemCheckVersion()
            || RomChecker.isReflectCheckRom() || RomChecker.isOpsCheckVariantRom()
            || AppOpsChecker.isOpSupported(SYSTEM_ALERT_WINDOW_OP)
            || IntentCompat.isSupported() || RomUtils.isVivo());
    }

    public static boolean canDrawOverlays(Context context) {
        return !needsPermissionCheck() || checkFloatWindowPermission(context);
    }

    /**
     * 不同ROM类型适配
     */
    private static boolean checkFloatWindowPermission(Context context) {
        boolean res = false;
        if (context == null) {
            return false;
        }
        final int version = Build.VERSION.SDK_INT;
        // Branch order sets the priority when a ROM satisfies several predicates. For example, an
        // ops-check ROM that is also vivo uses checkOpsPermission and never reaches
        // checkVivoPermission.
        if (RomChecker.isPrefsPermissionRom()) {
            res = PrefsHelper.getInstance(context).getBoolean("float_window_permission", false);
        } else if (RomChecker.isSystemCheckRom() && RomChecker.isSystemCheckVersion()) {
            res = !RomChecker.isSystemCheckDenied(context);
        } else if (RomChecker.isReflectCheckRom() && version >= SDK_N || RomChecker.isOpsCheckRom()
                || RomChecker.isOpsCheckVariantRom() || RomChecker.isOpsCheckExtraRom() ) {
            // Java precedence groups the condition above as (isReflectCheckRom && version >= 24)
            // || the ops variants. A reflect-check ROM below 24 therefore falls through to the
            // isReflectCheckDenied branch.
            res = RomChecker.checkOpsPermission(context);
        } else if (RomChecker.isReflectCheckRom()) {
            res = !RomChecker.isReflectCheckDenied(context);
        } else if (RomUtils.isVivo()) {
           res = checkVivoPermission(version, context);
        } else {
            // Devices matching no ROM predicate use Settings.canDrawOverlays on API 23 and above
            // and the reflective app-op check on 19 to 22; older ones report granted on both
            // paths.
            if (version >= 23) {
                res = checkOverlaySettings(context);
            } else if (version >= 19) {
                res = checkAppOp(context, SDK_N);
            } else {
                if ((context.getApplicationInfo().flags & 0x8000000) == 0x8000000) {
                    return true;
                }
                // 其余情况均视为已授权
                res = true;
            }
        }
        return res;
    }

    /**
     * vivo部分机型判断权限方式不一样
     */
    private static boolean checkVivoPermission(int version, Context context) {
        boolean res;
            if (MODEL_VIVO_Y83A.equals(Build.MODEL) ||
                    MODEL_VIVO_NEX_A.equals(Build.MODEL) ||
                    MODEL_VIVO_Y51A.equals(Build.MODEL)) {
                // The non-short-circuit | runs both checks, and either one granting is enough for
                // these three models.
                res = RomUtils.checkFloatPermissionLegacy(context) | checkOverlaySettings(context);
            } else {
                // For other vivo models, below API 24 the legacy check is used, OR-ed with the
                // Settings check on API 23. From 24 on only the modern check counts.
                if (version < SDK_N) {
                    res = RomUtils.checkFloatPermissionLegacy(context);
                    if (version >= 23) {
                        res |= checkOverlaySettings(context);
                    }
                } else {
                    res = RomUtils.checkFloatPermissionModern(context);
                }
            }
            return res;
    }

    /**
     * 反射AppOpsManager的checkOp方法对浮窗权限进行判定
     */
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager object = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> localClass = object.getClass();
                Class<?>[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                Method method = localClass.getDeclaredMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = op;
                // Outside an incoming binder call, getCallingUid returns this process's own uid,
                // so the op is checked for this app.
                arrayOfObject[1] = Binder.getCallingUid();
                arrayOfObject[2] = context.getPackageName();
                Object object1 = method.invoke(object, arrayOfObject);
                int local = (Integer) object1;
                // Only MODE_ALLOWED counts as granted. Any other mode, a reflection failure, or an
                // API level below 19 gives false.
                if (local == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Android6.0系统支持官方提供了Settings.canDrawOverlays(context)判定方式
     */
    private static boolean checkOverlaySettings(Context context) {
        // Below API 23 the platform has no runtime overlay grant to query, so this reports
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean result = false;
        try {
            Class clazz = Settings.class;
            Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
            // canDrawOverlays is static, hence the null receiver. If the reflective call throws,
            // the result is set to true, so a failed lookup reads as granted.
            result = (Boolean) canDrawOverlays.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }
}
