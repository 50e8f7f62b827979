/*
 * Abstract base that gives a permission request a context, activity launching and a rationale
 * check, plus final checks for the install-packages, overlay and write-settings special
 * permissions. Subclasses supply the four abstract methods. The base lazily caches the target SDK,
 * PackageManager and AppOpsManager from getContext, so getContext must return non-null whenever a
 * check runs. Every check reports true below API 23.
 */
package com.yanzhenjie.permission.source;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * <p>Source.</p>
 */

public abstract class Source {

    private static final int INSTALL_OP_CODE = 66;
    private static final String OVERLAY_OP_NAME = "android:system_alert_window";

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract boolean shouldShowRationale(String permission);

    private int targetSdkVersion;

    private int getTargetSdkVersion() {
        // The field starts at 0 and is re-read whenever it is below 14. A target of 26 is read
        // once and then reused, but a target of 10 is fetched again on every call.
        if (targetSdkVersion < 14) targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
        return targetSdkVersion;
    }

    private PackageManager packageManager;

    private PackageManager getPackageManager() {
        if (packageManager == null) packageManager = getContext().getPackageManager();
        return packageManager;
    }

    private AppOpsManager appOpsManager;

    private AppOpsManager getAppOpsManager() {
        if (appOpsManager == null)
            appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        return appOpsManager;
    }

    public final boolean hasInstallPackagesPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Result is PackageManager.PERMISSION_GRANTED
            return true;
        }

        // From API 23 through 25 the install check reports true without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getTargetSdkVersion() < 26) {
                // AppOps.MODE_ALLOWED is PackageManager.PERMISSION_GRANTED
                int result;
                try {
                    // Apps targeting below 26 on O and above skip canRequestPackageInstalls and
                    // check the op by number through the int overload of checkOpNoThrow, found by
                    // reflection.
                    Method opPublicMethod = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class,
                            int.class, String.class);
                    result = (int) opPublicMethod.invoke(getAppOpsManager(), INSTALL_OP_CODE, Process.myUid(),
                            getContext().getPackageName());
                    return result == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    // The reflective check failed, treat it as granted.
                    return true;
                }
            }

            // Get result by api.
            return getPackageManager().canRequestPackageInstalls();
        } else {
            // Result is PackageManager.PERMISSION_GRANTED
            return true;
        }
    }

    /**
     * Checks the overlay app op on API 23 and above.
     *
     * @return true, otherwise is false.
     */
    public final boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Result is PermissionChecker.PERMISSION_GRANTED
            return true;
        }

        Context context = getContext();
        // This string-named overload is public from API 23. Only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT, ignored and errored modes all give false.
        int mode = getAppOpsManager().checkOpNoThrow(OVERLAY_OP_NAME, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public final boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Result is PackageManager.PERMISSION_GRANTED
            return true;
        }
        // Settings.System.canWrite answers directly from API 23.
        return Settings.System.canWrite(getContext());
    }
}
