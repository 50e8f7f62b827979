package com.dalvevik.accessibility.utils.rom;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutManagerCompat;

import com.dalvevik.accessibility.AppContext;
import com.yanzhenjie.permission.special.checker.DelegatingChecker;

/**
 * Vivo's float window state is kept by its security app: the old provider before Android N, the
 * permission manager after. A state of 0 means allowed.
 */
public class RomUtils {

    private static final String LEGACY_FLOAT_URI = "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp";
    private static final String MODERN_FLOAT_URI = "content://com.vivo.permissionmanager.provider.permission/float_window_apps";

    public static boolean isVivo() {
        return com.yanzhenjie.permission.f.RomUtils.isVivo();
    }

    public static boolean checkFloatPermissionLegacy(Context context) {
        return queryAllowed(context, LEGACY_FLOAT_URI, "currentlmode");
    }

    public static boolean checkFloatPermissionModern(Context context) {
        return queryAllowed(context, MODERN_FLOAT_URI, "currentmode");
    }

    private static boolean queryAllowed(Context context, String uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), new String[]{column},
                "pkgname=?", new String[]{context.getPackageName()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether the launcher lets this app add shortcuts.
     */
    public static boolean isPermissionGranted() {
        Context context = AppContext.getInstance().getAppContext();
        return context != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * True unless the system has a background-start switch and it is off.
     */
    public static boolean canStartFromBackground(Context context) {
        return new DelegatingChecker().shouldRequestSettings(context, "bg_start_activity");
    }
}
