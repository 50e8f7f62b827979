/*
 * Checks and requests the special permissions listed by PermissionItems, across the ROMs that
 * RomUtil detects. Check methods either query the platform (TelecomManager,
 * NotificationManagerCompat, AppOpsManager, Settings.System) or give a per-ROM answer, partly
 * through VivoPermissionUtil and a stored preference. checkPermissionState reports its results as
 * AppOpsManagerCompat mode constants. Request methods build a settings Intent and start it for a
 * result with the caller's request code, usually catching launch failures and falling back to the
 * app details page. isDefaultDialer also saves the current default dialer in preferences, so
 * requestDefaultDialer can restore it later.
 */
package com.soldaren.ui.video.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.util.TelecomUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RomUtil;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限管理工具类。
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Preference key for the dialer package that isDefaultDialer saw while this app was not the
     * default. getDefaultDialerPackageName reads it back.
     */
    private static final String DEFAULT_PHONE_CALL_PACKAGE_KEY = "default_phone_call_package";

    private PermissionUtils() {
    }

    /**
     * 是否已经设置为默认电话
     *
     * @param context
     * @return
     */
    public static boolean isDefaultDialer(Context context) {
        // Returns false below API 23, and also when the telecom service is unavailable.
        boolean isDefault = false;
        String defaultDialer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0 以上版本
            TelecomManager telecomManager = (TelecomManager) context
                    .getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                defaultDialer = telecomManager.getDefaultDialerPackage();
                Logger.d(TAG, "call app name : " + defaultDialer);
                // The isEmpty check comes first, so a null package never reaches equals. When the
                // current default is not this app, its name overwrites the saved preference, even
                // if it is null or empty. The saved value is therefore the last non-self dialer
                // seen.
                if (!StringUtils.isEmpty(defaultDialer) && defaultDialer.equals(context.getPackageName())) {
                    isDefault = true;
                } else {
                    // 保存原始拨号app，来电秀取消使用后设置回原始拨号app
                    PrefsUtils.putStringApply(RingDDApp.getContext(), DEFAULT_PHONE_CALL_PACKAGE_KEY, defaultDialer);
                }
            }
        }
        return isDefault;
    }

    /**
     * 请求授权用设置系统默认拨号app为来电秀
     *
     * @param activity
     */
    public static void requestSelfAsDefaultDialer(Activity activity, int requestCode) {
        // Asks the system to make this app the default dialer. The outcome arrives in the calling
        // activity's onActivityResult under requestCode.
        String pkg = activity.getPackageName();
        startDialerChange(activity, pkg, requestCode);
    }


    /**
     * 请求授权用设置系统默认拨号app为系统拨号app
     *
     * @param activity
     */
    public static void requestDefaultDialer(Activity activity, int requestCode) {

        // Prefers the package that TelecomUtil reports as the system dialer. Only when that is
        // empty does it fall back to the saved or ROM-specific name.
        String defaultDialerPkgName = TelecomUtil.getSystemDialerPackage(activity);
        if (TextUtils.isEmpty(defaultDialerPkgName)) {
            // 获取系统默认拨号软件名称失败
            defaultDialerPkgName = getDefaultDialerPackageName();
        }
        startDialerChange(activity, defaultDialerPkgName, requestCode);
    }

    private static String getDefaultDialerPackageName() {
        // The ROM checks override the saved preference. When RomUtil.isMiui or isSamsung holds, a
        // fixed contacts package is returned even if a name was saved. On other ROMs the saved
        // name is used, or com.android.dialer when that is empty.
        String pkgName = PrefsUtils.getString(RingDDApp.getContext(), DEFAULT_PHONE_CALL_PACKAGE_KEY);
        if (RomUtil.isMiui()) {
            pkgName = "com.android.contacts";
        }else if (RomUtil.isSamsung()) {
            pkgName = "com.samsung.android.contacts";
        } else if (StringUtils.isEmpty(pkgName)){
               pkgName = "com.android.dialer";
        }

        return pkgName;
    }

    /**
     * Does nothing below API 23, so the caller gets no result callback there. A launch failure is
     * printed and sent to analytics as set_default_dialer_error with the target package, and is
     * not rethrown.
     */
    private static void startDialerChange(Activity activity, String pkg, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, pkg);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();

                Map<String, String> extra = new HashMap<>();
                extra.put("packageName", pkg);
                MobclickAgent.onEvent(activity, "set_default_dialer_error", extra);
            }
        }
    }

    /**
     * True only at API 23 or higher, and only when at least one activity resolves the
     * change-default-dialer action with MATCH_DEFAULT_ONLY. A null context gives false.
     */
    public static boolean hasDialerChangeActivity(Context context) {
        if (null == context) {
            return false;
        }
        boolean isValid = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ResolveInfo> ril = context.getPackageManager()
                    .queryIntentActivities(new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER),
                            PackageManager.MATCH_DEFAULT_ONLY);
            if (ril.size() > 0) {
                isValid = true;
            }
        }
        return isValid;
    }

    // 通知权限
    public static boolean isNotificationListenerEnabled(Context context) {
        // Enabled means this package is among those whose notification listeners the user has
        // turned on.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static void openNotificationListenerSettings(Activity activity, int requestCode) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            // Any exception from starting the settings screen is printed and swallowed, so the
            // caller cannot tell whether the screen opened.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有禁用锁屏权限
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean hasDisableKeyguardPermission(Context context) {
        // The grant result is logged at debug level before it is returned.
        int permissionCheck = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.DISABLE_KEYGUARD);
        boolean hasPermission = permissionCheck == PermissionChecker.PERMISSION_GRANTED;
        Logger.d(TAG, hasPermission + "");
        return hasPermission;
    }

    /**
     * Follows the same pattern for SYSTEM_ALERT_WINDOW. canDrawOverlay uses the app-op and a test
     * dialog instead of this method.
     */
    public static boolean hasSystemAlertWindowPermission(Context context) {
        int permissionCheck = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        boolean hasPermission = permissionCheck == PermissionChecker.PERMISSION_GRANTED;
        Logger.d(TAG, hasPermission + "");
        return hasPermission;
    }


    /**
     * 小米、vivo手机权限设置界面跳转，失败时跳转应用详情页。
     *
     * @param activity
     */
    public static void requestBackgroundPopupPermission(Activity activity, int requestCode) {
        // Tries a ROM-specific screen first. Success only means an activity was started, not that
        // anything was granted. Any other ROM, or a failed attempt, opens the app details page
        // with the same requestCode.
        boolean success = false;
        if (RomUtil.isMiui()) {
            success = openMiuiPermissionEditor(activity, requestCode);
        } else if (RomUtil.isVivo()) {
            success = openStartupManager(activity, requestCode);
        }

        if (!success) {
            openAppDetailsSettings(activity, requestCode);
        }
    }

    private static boolean openMiuiPermissionEditor(@NonNull Activity activity, int requestCode) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            // Starts the editor only if some activity resolves the action. Otherwise the method
            // returns false and the caller falls back.
            if (activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                activity.startActivityForResult(intent, requestCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean openStartupManager(@NonNull Activity activity, int requestCode) {
        boolean success = false;

        // VivoPermissionUtil supplies the intent. A null intent or a launch exception leaves
        // success false.
        Intent intent = VivoPermissionUtil.getPermissionSettingIntent(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }


    // fragment上下文
    public static void requestFragmentPermission(Fragment fragment, int requestCode) {
        // Fragment counterpart of requestBackgroundPopupPermission. Results go to the fragment's
        // onActivityResult instead of the activity's.
        boolean success = false;
        if (RomUtil.isMiui()) {
            success = openMiuiPermissionEditorForFragment(fragment, requestCode);
        } else if (RomUtil.isVivo()) {
            success = openStartupManagerForFragment(fragment, requestCode);
        }

        if (!success) {
            openAppDetailsForFragment(fragment, requestCode);
        }
    }

    private static boolean openMiuiPermissionEditorForFragment(Fragment fragment, int requestCode) {
        // Guards against a detached fragment, whose getContext returns null. In that case every
        // step of the fragment flow gives up without starting anything.
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }

        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", fragment.getContext().getPackageName());
            if (fragment.getContext().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                fragment.startActivityForResult(intent, requestCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean openStartupManagerForFragment(Fragment fragment, int requestCode) {
        boolean success = false;
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }

        Intent intent = VivoPermissionUtil.getPermissionSettingIntent(fragment.getContext());
        if (intent != null) {
            try {
                fragment.startActivityForResult(intent, requestCode);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Same details-page launch as openAppDetailsSettings, started from the fragment so the result
     * comes back to it.
     */
    private static void openAppDetailsForFragment(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
            intent.setData(uri);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns early when the package is not installed. Otherwise it logs every launcher activity
     * of the package and starts the first one. If that launch throws, the app details page of this
     * app is opened instead.
     */
    private static void launchPackageMainActivity(Activity activity, int requestCode, String packageName) {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = activity.getPackageManager().
                queryIntentActivities(resolveIntent, 0);
        Logger.i(TAG, "resolveinfoList" + apps.size());
        for (int i = 0; i < apps.size(); i++) {// 打印配置的 ResolveInfo 信息
            Logger.i(TAG, apps.get(i).activityInfo.packageName + apps.get(i).activityInfo.name);
        }
        ResolveInfo ri = apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.packageName;
            String name = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(className, name);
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
     * 跳转到app settings详情页面
     *
     * @param activity
     */
    private static void openAppDetailsSettings(Activity activity, int requestCode) {
        // Opens the system details page for this app, using a package URI built with
        // Uri.fromParts. Failures are printed and nothing else happens.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测权限状态
     *
     * @param context 上下文
     * @param name    权限名称，{@link PermissionItems}常量
     * @return {@link AppOpsManagerCompat}常量
     */
    public static int checkPermissionState(Context context, String name) {
        // ROMs are tested in a fixed order and the first match decides. Keys that the matched ROM
        // does not handle, and all other ROMs, reach MODE_IGNORED at the end.
        if (RomUtil.isVivo()) {
            // vivo是可以设置后台弹出界面权限的
            if (name.equals(PermissionItems.SHOW_ACTIVITY_WHEN_LOCK)) {
                return VivoPermissionUtil.queryLockScreenActionState(context);
            } else if (name.equals(PermissionItems.SHOW_ACTIVITY_FROM_BACKGROUND)) {
                return VivoPermissionUtil.queryStartBgActivityState(context);
            } else if (name.equals(PermissionItems.AUTO_START)) {
                return VivoPermissionUtil.queryBgStartUpState(context);
            }
        } else if (RomUtil.isMiui()) {
            // When RomUtil.isMiui holds, the key is turned into an AppOpsManager field name by
            // toAppOpsOperation and checked by reflection.
            final String opName = toAppOpsOperation(name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    String packageName = context.getApplicationContext().getPackageName();
                    int uid = context.getApplicationInfo().uid;

                    // Reads the int value of the named AppOpsManager field, then calls
                    // checkOp(int, int, String) with this app's uid and package. Any failure, such
                    // as the field being absent on the device, is caught as Throwable and reported
                    // as MODE_IGNORED.
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    // The Method is looked up once and kept in the static checkOpMethod field for
                    // later calls.
                    if (checkOpMethod == null) {
                        checkOpMethod = appOpsClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                    }

                    Field value = appOpsClass.getDeclaredField(opName);
                    value.setAccessible(true);
                    int opvalue = (int) value.get(Integer.class);

                    // The raw mode from checkOp goes straight back to the caller without being
                    // mapped.
                    int result =  (int) checkOpMethod.invoke(appOpsManager, opvalue, uid, packageName);
                    Logger.d(TAG, "result : " + result);
                    return result;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return AppOpsManagerCompat.MODE_IGNORED;
                }

            }
            return AppOpsManagerCompat.MODE_IGNORED;
        } else if (RomUtil.isOppo()) {
            // When RomUtil.isOppo holds, the lock-screen and background keys always report
            // allowed. Auto start depends only on the preference read by isAutoStartEnabledByUser,
            // not on a system query.
            if (name.equals(PermissionItems.SHOW_ACTIVITY_WHEN_LOCK)) {
                return AppOpsManagerCompat.MODE_ALLOWED;
            } else if (name.equals(PermissionItems.SHOW_ACTIVITY_FROM_BACKGROUND)) {
                return AppOpsManagerCompat.MODE_ALLOWED;
            } else if (name.equals(PermissionItems.AUTO_START)) {
                boolean isOn = isAutoStartEnabledByUser(context);

                return isOn ? AppOpsManagerCompat.MODE_ALLOWED : AppOpsManagerCompat.MODE_IGNORED;
            }
        } else if (RomUtil.isEmui()) {
            // Same rules as the branch above, for RomUtil.isEmui.
            if (name.equals(PermissionItems.SHOW_ACTIVITY_WHEN_LOCK)) {
                return AppOpsManagerCompat.MODE_ALLOWED;
            } else if (name.equals(PermissionItems.SHOW_ACTIVITY_FROM_BACKGROUND)) {
                return AppOpsManagerCompat.MODE_ALLOWED;
            } else if (name.equals(PermissionItems.AUTO_START)) {
                boolean isOn = isAutoStartEnabledByUser(context);

                return isOn ? AppOpsManagerCompat.MODE_ALLOWED : AppOpsManagerCompat.MODE_IGNORED;
            }
        }

        return AppOpsManagerCompat.MODE_IGNORED;
    }

    /**
     * Cached reflective handle for AppOpsManager.checkOp. It stays null until the first
     * checkPermissionState call that reaches the reflection path.
     */
    private static Method checkOpMethod;

    /**
     * Maps the three keys, ignoring case, to AppOpsManager field names. Any other key is returned
     * unchanged and used as the field name as is.
     */
    private static String toAppOpsOperation(String name) {
        if (name.equalsIgnoreCase(PermissionItems.SHOW_ACTIVITY_WHEN_LOCK)) {
            if (RomUtil.isMiui()) {
            }
            return "OP_SHOW_WHEN_LOCKED";
        } else if (name.equalsIgnoreCase(PermissionItems.SHOW_ACTIVITY_FROM_BACKGROUND)) {
            if (RomUtil.isMiui()) {
            }
            return "OP_BACKGROUND_START_ACTIVITY";
        } else if (name.equalsIgnoreCase(PermissionItems.AUTO_START)) {
            if (RomUtil.isMiui()) {
            }
            return "OP_AUTO_START";
        }
        return name;
    }

    /**
     * 是否有后台弹出界面权限，小米和vivo可以设置是否有该权限，需要让用户去设置。
     *
     * @param context
     * @return
     */
    public static boolean canShowOnBackground(Context context) {
        // True when RomUtil.isMiui holds, without any query. When RomUtil.isVivo holds, it depends
        // on whether VivoPermissionUtil finds a record for this app. False on every other ROM.
        // PermissionItems uses it to decide whether to list the entry.
        if (RomUtil.isVivo()) {
            return VivoPermissionUtil.hasStartBgActivityRecord(context);
        } else if (RomUtil.isMiui()) {
            return true;
        }
        return false;
    }

    /**
     * 根据机型判断手机是否具有锁屏权限
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean canShowWhenLocked(Context context) {
        // Same three-way rule as canShowOnBackground, using the lock-screen record instead.
        if (RomUtil.isVivo()) {
            return VivoPermissionUtil.hasLockScreenActionRecord(context);
        } else if (RomUtil.isMiui()) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether PermissionItems offers an auto start entry. The first matching check wins,
     * and any ROM not named here gets true.
     */
    public static boolean canAutoStart(Context context) {
        boolean flag = false;
        if (RomUtil.isVivo()) {
            flag = VivoPermissionUtil.hasBgStartUpRecord(context);
        } else if (RomUtil.isMiui()) {
            flag = true;
        } else if (RomUtil.isEmui()) {
            flag = true;
        } else if (RomUtil.isOppo()) {
            flag = true;
        } else if (RomUtil.isOnePlus()) {
            flag = false;
        } else if (RomUtil.isSamsung()) {
            flag = false;
        } else if (RomUtil.isHtc()) {
            flag =  false;
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Returns true if OS allows this app to draw overlays.
     */
    public static boolean canDrawOverlay(Context context) {
        // Both conditions must hold. The && skips the test dialog when the app-op is not allowed.
        return hasOverlayAppOp(context) && showOverlayTestDialog(context);
    }

    /**
     * Shows and dismisses a test dialog of overlay window type.
     *
     * @return true if it is possible to draw an overlay window.
     */
    private static boolean showOverlayTestDialog(Context context) {
        // Actually shows an overlay-type dialog and dismisses it at once. If show() throws,
        // overlays are treated as blocked. The finally block dismisses the dialog whichever way
        // show ends.
        Dialog dialog = new Dialog(context, R.style.Permission_Theme_Dialog);
        int type;

        // TYPE_APPLICATION_OVERLAY is used from API 26. Older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        dialog.getWindow().setType(type);
        try {
            dialog.show();
        } catch (Exception e) {
            return false;
        } finally {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        return true;
    }

    /**
     * @return true if android:system_alert_window is granted.
     */
    private static boolean hasOverlayAppOp(Context context) {
        // Below API 23 the op counts as granted. From 23, checkOpNoThrow with this process's uid
        // is used, and any mode other than MODE_ALLOWED, MODE_DEFAULT included, gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                        .checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                                android.os.Process.myUid(), context.getPackageName()) ==
                        AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 修改系统设置
     *
     * @param context
     * @return
     */
    public static boolean canWriteSettings(Context context) {
        // A null context gives false. Below API 23 writing is treated as granted; otherwise
        // Settings.System.canWrite decides.
        if (context == null) return false;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(context);
    }

    /**
     * 请求系统权限
     *
     * @param activity
     */
    public static void requestWriteSettings(Activity activity, int requestCode) {
        // When RomUtil.isMiui holds, this goes to the same permission-editor flow as background
        // popups. Elsewhere it opens ACTION_MANAGE_WRITE_SETTINGS for this package and swallows
        // launch failures.
        if (RomUtil.isMiui()) {
            requestBackgroundPopupPermission(activity, requestCode);
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a stored flag, default false, instead of querying the system. The value is only as
     * current as whatever last wrote the permission_auto_start preference.
     */
    private static boolean isAutoStartEnabledByUser(Context context) {
        boolean enable = PrefsUtils.getBoolean(context, "permission_auto_start", false);

        Logger.d(TAG, "open auto start ? " + enable);
        return enable;
    }

    /**
     * Returns true once a settings activity has started. Returns false when no target is known for
     * the device or the launch throws. The RomUtil checks run first, then the Build.MODEL prefix
     * checks, and the first match picks the component.
     */
    public static boolean openAutoStartSettings(Activity activity, int requestCode) {
        String model = Build.MODEL;

        Intent intent = new Intent();
        ComponentName comp;
        boolean goToSetting = false;
        try {
            if (RomUtil.isOppo()) {
                comp = new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity");

            } else if (RomUtil.isMiui()) {
                // goToSetting marks an intent that is complete without a component, so the null
                // comp here does not lead to the false return.
                goToSetting = true;
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                comp = null;
            } else if (RomUtil.isVivo()) {// vivo
                comp = new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            } else if (model.startsWith("ZTE")) {// 中兴
                comp = new ComponentName("com.zte.heartyservice",
                        "com.zte.heartyservice.autorun.AppAutoRunManager");
            } else if (RomUtil.isEmui()) {// 华为
                comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } else if (model.startsWith("F")) {//金立
                comp = new ComponentName("com.gionee.softmanager",
                        "com.gionee.softmanager.oneclean.AutoStartMrgActivity");
            } else {// 其他
                comp = null;
            }

            // Only unmatched devices reach here with neither a component nor a ready intent. They
            // return false without starting anything.
            if (comp == null && !goToSetting) {
                return false;
            }

            if (comp != null) {
                intent.setComponent(comp);
            }

            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开悬浮窗权限设置
     *
     * @param activity
     * @return
     */
    public static boolean openOverlaySettings(Activity activity, int requestCode) {

        // Every branch below sets either a component or goToSetting, so a false result comes from
        // a launch exception.
        Intent intent = new Intent();
        ComponentName comp = null;
        boolean goToSetting = false;

        if (RomUtil.isOppo()) {
            comp = new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");

        } else if (RomUtil.isEmui()) {
            goToSetting = true;
            // From API 23 the platform overlay screen for this package is used. Earlier versions
            // set the named component on the empty Intent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
            } else {
                // M以前的悬浮窗权限
                comp = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.SingleAppActivity");
            }

        } else {
            goToSetting = true;
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        }


        if (comp == null && !goToSetting) {
            return false;
        }

        if (comp != null) {
            intent.setComponent(comp);
        }

        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 华为手机跳转到某应用的详细设置页面
     *
     * @param activity
     */
    public static void openHuaweiSingleAppSettings(Activity activity, int requestCode) {
        // Targets a fixed component by name. If that activity does not exist, the exception is
        // caught and printed, and nothing else happens.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.SingleAppActivity");
        intent.setComponent(comp);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
