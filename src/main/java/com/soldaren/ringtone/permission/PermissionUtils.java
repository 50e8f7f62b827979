/*
 * Static helpers that check and request the special permissions listed in PermissionCatalog.
 * Checks read the telecom default dialer, enabled notification listeners and runtime permissions.
 * On ROMs detected by RomUtil they also use VivoPermissionUtil or a reflective AppOpsManager call.
 * Requests start settings or chooser activities with startActivityForResult, so the caller's
 * onActivityResult receives the outcome. isDefaultDialer saves another app's dialer package in
 * preferences, and requestDialerApp reads it back to hand the default role away again.
 */
package com.soldaren.ringtone.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.ringtone.phonecall.stats.StatsUtil;
import com.soldaren.ringtone.util.RomUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限相关工具类。
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * This key is written by isDefaultDialer and read by getPreferredDialerPackage.
     */
    private static final String DEFAULT_PHONE_CALL_PACKAGE_KEY = "default_phone_call_package";
    /**
     * Caches the reflective AppOpsManager.checkOp(int, int, String) lookup, filled on first use by
     * getPermissionStatus.
     */
    private static Method checkOpMethod;

    private PermissionUtils() {

    }

    /**
     * Returns true only on M+ when the default dialer package equals this app's package. If
     * another package is the default, it is saved under DEFAULT_PHONE_CALL_PACKAGE_KEY for a later
     * hand-back. A null default or a missing TelecomManager returns false and saves nothing.
     */
    public static boolean isDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                String pkg = tm.getDefaultDialerPackage();
                if (pkg == null) {
                    return false;
                }
                if (pkg.equals(context.getPackageName())) {
                    return true;
                }
                PrefsUtils.putString(PhoneCallManager.getContext(),
                        DEFAULT_PHONE_CALL_PACKAGE_KEY, pkg);
                return false;
            }
        }
        return false;
    }

    public static void requestDefaultDialer(Activity activity, int requestCode) {
        // Asks the system to make this app the default dialer; the answer arrives in
        // onActivityResult under requestCode.
        startDefaultDialerChange(activity, activity.getPackageName(), requestCode);
    }

    public static void requestDialerApp(Activity activity, int requestCode) {
        // Hands the default dialer role to the package chosen by getPreferredDialerPackage.
        startDefaultDialerChange(activity, getPreferredDialerPackage(), requestCode);
    }

    private static String getPreferredDialerPackage() {
        // ROM checks override the saved value: RomUtil.isMiui() gives com.android.contacts and
        // RomUtil.isSamsung() gives com.samsung.android.contacts. Otherwise the saved package is
        // used, or com.android.dialer when nothing was saved.
        String dialerPkg
                = PrefsUtils.getString(PhoneCallManager.getContext(), DEFAULT_PHONE_CALL_PACKAGE_KEY);
        if (RomUtil.isMiui()) {
            dialerPkg = "com.android.contacts";
        } else if (RomUtil.isSamsung()) {
            dialerPkg = "com.samsung.android.contacts";
        } else if (TextUtils.isEmpty(dialerPkg)) {
            dialerPkg = "com.android.dialer";
        }
        return dialerPkg;
    }

    private static void startDefaultDialerChange(Activity activity, String pkg, int requestCode) {
        // Nothing happens below M. A launch failure is printed and tracked as a
        // set_default_dialer_error event with the package name, and it is not rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, pkg);
                activity.startActivityForResult(intent, requestCode);

            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> map = new HashMap<>();
                map.put("packageName", pkg);
                StatsUtil.trackWithParams(activity, "set_default_dialer_error", map);
            }
        }
    }

    public static boolean hasDefaultDialerApp(Context context) {
        // Returns true only on M+ when at least one activity matches ACTION_CHANGE_DEFAULT_DIALER
        // with MATCH_DEFAULT_ONLY; a null context returns false.
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            return context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } else {
            return false;
        }
    }

    /**
     * 获取通知开关的状态。
     *
     * @param context 上下文。
     * @return 是否打开通知开关。
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // The check is by package name, so any enabled listener service in this package makes it
        // true.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static void openNotificationListenerSettings(Activity activity, int requestCode) {
        try {
            Intent intent;
            // From LOLLIPOP_MR1 the public constant is used, and older versions use the raw action
            // string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            // A failure, such as no matching settings activity, is printed and ignored, so the
            // caller then receives no result.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否拥有禁用锁屏权限。
     */
    public static boolean hasDisableKeyguardPermission(Context context) {
        // PermissionChecker also reports app-op denials as not granted, not just a missing
        // manifest grant.
        int result = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.DISABLE_KEYGUARD);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否拥有悬浮窗权限。
     */
    public static boolean hasSystemAlertWindowPermission(Context context) {
        int result = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * open permission settings or app details settings to grant permissions
     *
     * @param activity
     * @param requestCode
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        // Picks a ROM-specific permission screen and uses the standard app details page on every
        // other ROM.
        if (RomUtil.isMiui()) {
            openMiuiPermissionEditor(activity, requestCode);
        } else if (RomUtil.isVivo()) {
            openVivoPermissionSettings(activity, requestCode);
        } else {
            openAppDetailsSettings(activity, requestCode);
        }
    }

    private static void openMiuiPermissionEditor(Activity activity, int requestCode) {
        // The editor starts only when some activity resolves the intent; if none does, nothing
        // opens. The app details page is used only when an exception is thrown.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            if (activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(activity, requestCode);
        }
    }

    private static void openVivoPermissionSettings(Activity activity, int requestCode) {
        // When VivoPermissionUtil returns no intent, nothing is opened.
        Intent intent = VivoPermissionUtil.getPermissionManagerIntent(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static void openLauncherActivity(Activity activity, int requestCode, String pkg) {
        // Returns silently if pkg is not installed. Otherwise it launches the first launcher
        // activity found for that package, and a start failure opens this app's details page
        // instead.
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                openAppDetailsSettings(activity, requestCode);
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开应用的详情页
     */
    private static void openAppDetailsSettings(Activity activity, int requestCode) {
        // Targets this package through a package: URI; failures are printed and otherwise ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPermissionStatus(Context context, String permission) {
        // Returns a ROM-specific status code, with 1 as the default for other ROMs, other keys,
        // pre-KitKat devices and any reflection failure. When RomUtil.isVivo() is true, only the
        // two activity keys are answered by VivoPermissionUtil. When RomUtil.isMiui() is true, the
        // key is mapped to an AppOpsManager field name, that field's op number is read, and
        // checkOp is called with this app's uid and package. On that path 0 is MODE_ALLOWED and 1
        // is MODE_IGNORED.
        if (RomUtil.isVivo()) {
            if (permission.equals(PermissionCatalog.SHOW_ACTIVITY_WHEN_LOCK)) {
                return VivoPermissionUtil.getLockScreenActionFlag(context);
            } else if (permission.equals(PermissionCatalog.SHOW_ACTIVITY_FROM_BACKGROUND)) {
                return VivoPermissionUtil.getStartBgActivityState(context);
            }
        } else if (RomUtil.isMiui()) {
            String opName = toAppOpName(permission);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    String pkg = context.getApplicationContext().getPackageName();
                    int uid = context.getApplicationInfo().uid;
                    Class<?> c = Class.forName(AppOpsManager.class.getName());
                    if (checkOpMethod == null) {
                        checkOpMethod = c.getMethod("checkOp", int.class, int.class, String.class);
                    }
                    // Keys not mapped by toAppOpName are used directly as the field name. The
                    // field is static, so the argument passed to get below is ignored.
                    Field opStr = c.getDeclaredField(opName);

                    opStr.setAccessible(true);
                    int op = (int) opStr.get(Integer.class);
                    return (int) checkOpMethod.invoke(ops, op, uid, pkg);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        }
        return 1;
    }

    // 返回 AppOpsManager 中对应隐藏字段的名称，供反射读取
    private static String toAppOpName(String permission) {
        // Matching ignores case; any other key is returned unchanged.
        String opName = permission;
        if (permission.equalsIgnoreCase(PermissionCatalog.SHOW_ACTIVITY_WHEN_LOCK)) {
            if (RomUtil.isMiui()) {
            }
            opName = "OP_SHOW_WHEN_LOCKED";
        } else if (permission.equalsIgnoreCase(PermissionCatalog.SHOW_ACTIVITY_FROM_BACKGROUND)) {
            if (RomUtil.isMiui()) {
            }
            opName = "OP_BACKGROUND_START_ACTIVITY";
        }
        return opName;
    }

    public static boolean canStartBackgroundActivity(Context context) {
        // Returns VivoPermissionUtil's answer when RomUtil.isVivo() is true and true when
        // RomUtil.isMiui() is true. Elsewhere it returns false, which keeps
        // SHOW_ACTIVITY_FROM_BACKGROUND out of PermissionCatalog's list.
        if (RomUtil.isVivo()) {
            return VivoPermissionUtil.hasStartBgActivity(context);
        } else if (RomUtil.isMiui()) {
            return true;
        }
        return false;
    }

    public static boolean canShowOnLockScreen(Context context) {
        // Same ROM split as canStartBackgroundActivity; false keeps SHOW_ACTIVITY_WHEN_LOCK out of
        // PermissionCatalog's list.
        if (RomUtil.isVivo()) {
            return VivoPermissionUtil.hasLockScreenAction(context);
        } else if (RomUtil.isMiui()) {
            return true;
        }
        return false;
    }
}
