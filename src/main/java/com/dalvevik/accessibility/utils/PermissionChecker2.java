/*
 * Reports whether each of a set of numbered device permissions is granted, for callers that pass
 * an id and a fallback result to checkPermission. Most ids are checked directly through platform
 * settings and services. Ids 100, 32 and 3 go through a lazily built singleton, whose helper is
 * picked once from the manufacturer string and then queried by id. Usage access relies on a
 * per-process cached decision about whether to probe by querying usage stats or through app ops.
 * Two checks fall back to stored preference flags, and checkPermission refreshes the preferences
 * just before reading them.
 */
package com.dalvevik.accessibility.utils;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telecom.TelecomManager;

import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.permission.BaseHelper;
import com.dalvevik.accessibility.permission.HuaweiHelper;
import com.dalvevik.accessibility.permission.MeizuHelper;
import com.dalvevik.accessibility.permission.OppoHelper;
import com.dalvevik.accessibility.permission.VivoHelper;
import com.dalvevik.accessibility.permission.XiaomiHelper;
import com.dalvevik.accessibility.utils.prefs.PrefsHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PermissionChecker2 {
    private static final String NOTIFICATION_LISTENERS_KEY = "enabled_notification_listeners";
    private static final String SETTINGS_KEY = "s";

    public static final int RESULT_OK = 0;
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_DISABLED = 1;
    private static final int STATE_ENABLED = 2;
    /**
     * Static tri-state cache for checkUsageAccessMode: it stays STATE_UNKNOWN until the first
     * call, then holds STATE_ENABLED or STATE_DISABLED and is never recomputed.
     */
    private static int cachedUsageState = STATE_UNKNOWN;

    /**
     * Exact lowercased model names matched by isVivoModel; no prefix matching is done, so each
     * model needs its own entry.
     */
    private static final HashSet<String> VIVO_MODELS = new HashSet<>(Arrays.asList("e2303","e2306","e2353","e2312","e2333","e2363"));
    public static final String USAGE_ACCESS_ACTION = "android.settings.USAGE_ACCESS_SETTINGS";
    private BaseHelper helper;
    private static PermissionChecker2 instance;

    private PermissionChecker2() {
        Context context = AppContext.getInstance().getAppContext();
        // Branches are tested in order and the first substring match wins; a manufacturer matching
        // none of them gets BaseHelper. Example: "BBK" lowercases to "bbk" and gets VivoHelper.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        if (manufacturer.contains("huawei")) {
            helper = new HuaweiHelper(context);
        } else if (manufacturer.contains("oppo")) {
            helper = new OppoHelper(context);
        } else if (manufacturer.contains("vivo") || manufacturer.contains("bbk")) {
            helper = new VivoHelper(context);
        } else if (manufacturer.contains("xiaomi")) {
            helper = new XiaomiHelper(context);
        } else if (manufacturer.contains("meizu")) {
            helper = new MeizuHelper(context);
        } else {
            helper = new BaseHelper(context);
        }
    }

    private static boolean isDefaultDialer(Context context) {
        // getDefaultDialerPackage exists only from API 23, so older versions report false without
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
        }
        return false;
    }

    private static boolean checkBackgroundPopup() {
        return PermissionChecker2.getInstance().isGranted(100);
    }

    public static boolean canDisplayOnLockScreen(Context context) {
        // Granted when the helper returns status 0 for id 32 or the stored "screen_lock_display"
        // flag is true, so the stored flag overrides a helper denial.
        return PermissionChecker2.getInstance().isGranted(32)
                || PrefsHelper.getInstance(context).getBoolean("screen_lock_display", false);
    }

    private static boolean canWriteSettings(Context context) {

        if (context == null) {
            return false;
        }
        // Before API 23 this permission has no runtime grant, so it counts as granted.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 only OverlayPermission decides; unlike canDrawOverlays, this does not
        // return true there by itself.
        return OverlayPermission.canDrawOverlays(context) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return PermissionSdkUtil.isAccessibilityServiceEnabled(context);
    }

    private static boolean isSpecialAccessGranted() {
        RomMonitor.RomType romType = RomMonitor.getInstance().detectRomType();
        if (romType != null) {
            return romType.isPermissionGranted();
        }
        return false;
    }

    private static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean hasUsageStatsAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (context == null) {
            return false;
        }
        // Models flagged by checkUsageAccessMode infer access from the result of a usage query;
        // all other models use the app-ops mode.
        if (checkUsageAccessMode()) {
            long time = System.currentTimeMillis();
            // The window runs from roughly boot to now. With now at 1,000,000 ms and uptime at
            // 300,000 ms, it covers 700,000 to 1,000,000. Uptime excludes deep sleep, so the start
            // can fall after the real boot.
            List<UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - SystemClock.uptimeMillis(), time);
            if (stats == null) {
                return false;
            }
            // only the shared empty list instance counts as "no access"
            return stats != Collections.EMPTY_LIST;
        }
        // Only MODE_ALLOWED counts; MODE_DEFAULT reads as not granted.
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    private static boolean checkUsageAccessMode() {
        if (cachedUsageState != STATE_UNKNOWN) {
            return STATE_ENABLED == cachedUsageState;
        }
        // The result depends only on Build.MODEL, so it is cached after the first call; a model
        // matching neither test is marked disabled.
        if (!isVivoModel() && !isCoolpad()) {
            cachedUsageState = STATE_DISABLED;
        } else {
            cachedUsageState = STATE_ENABLED;
        }
        return STATE_ENABLED == cachedUsageState;
    }

    private static boolean isVivoModel() {
        // This is an exact set lookup on the model lowercased in the default locale, unlike the
        // substring test below.
        return VIVO_MODELS.contains(Build.MODEL.toLowerCase());
    }

    private static boolean isCoolpad() {
        return Build.MODEL.toLowerCase().contains("coolpad");
    }

    private static boolean hasAutoStartPermission() {
        // Same pattern as canDisplayOnLockScreen, with helper id 3 and the "permission_auto_start"
        // flag; the preferences come from the application-wide context, not from a caller's
        // context.
        return PermissionChecker2.getInstance().isGranted(3)
                || PrefsHelper.getInstance(AppContext.getInstance().getContext()).getBoolean("permission_auto_start", false);
    }

    private static PermissionChecker2 getInstance() {
        // The second null check inside the lock stops two racing first callers from each
        // constructing an instance.
        if (instance == null) {
            synchronized (PermissionChecker2.class) {
                if (instance == null) {
                    instance = new PermissionChecker2();
                }
            }
        }
        return instance;
    }

    public boolean isGranted(int type) {
        // Only status 0 means granted; the -2 for a missing helper and any other helper code read
        // as not granted.
        return getStatus(type) == 0;
    }

    public int getStatus(int type) {
        if (helper == null) {
            return -2;
        }
        return helper.queryStatus(type);
    }

    public boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        boolean checkResult = false;
        try {
            String pkgName = context.getPackageName();

            // The setting lists enabled listener components; any substring match on the package
            // name counts as enabled. Any exception, such as one from a null context, yields
            // false.
            final String flat = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS_KEY);
            if (flat != null) {
                checkResult = flat.contains(pkgName);
            }
        } catch (Exception e) {
            checkResult = false;
        }
        return checkResult;
    }


    /**
     * Returns 3 when the permission identified by permissionId is granted,
     * otherwise the passed nativeResult.
     */
    public static int checkPermission(Context context, int permissionId, int nativeResult) {
        // Each case returns nativeResult as soon as its check fails and otherwise breaks out to
        // return 3. Example: checkPermission(ctx, 4, 7) returns 3 when usage access is granted and
        // 7 otherwise; an id with no case, such as 99, returns 7.
        int result = nativeResult;

        switch (permissionId) {
            case 1:
                if (!hasOverlayPermission(context)) {
                    return result;
                }
                break;
            case 100:
                if (!checkBackgroundPopup()) {
                    return result;
                }
                break;
            case 32:
                // The refresh comes before a check that may fall back to a stored flag; case 3
                // follows the same order.
                PrefsHelper.getInstance(context).refresh(context);
                if (!canDisplayOnLockScreen(context)) {
                    return result;
                }
                break;
            case 31:
                if (!canWriteSettings(context)) {
                    return result;
                }
                break;
            case 12:
                if (!isAccessibilityEnabled(context)) {
                    return result;
                }
                break;
            case 11:
                if (!isSpecialAccessGranted()) {
                    return result;
                }
                break;
            case 3:
                PrefsHelper.getInstance(context).refresh(context);
                if (!hasAutoStartPermission()) {
                    return result;
                }
                break;
            case 4:
                if (!hasUsageStatsAccess(context)) {
                    return result;
                }
                break;
            case 10:
                if (!isNotificationEnabled(context)) {
                    return result;
                }
                break;
            case 2:
                if (!isNotificationListenerEnabled(context)) {
                    return result;
                }
                break;
            case 101:
                if (!isDefaultDialer(context)) {
                    return result;
                }
                break;
            case 13:
                // Unlike case 1, this id is never granted below API 23, even though
                // canDrawOverlays would return true there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !canDrawOverlays(context)) {
                    return result;
                }
                break;
            default:
                // unknown
                return result;
        }
        return 3;
    }
}
