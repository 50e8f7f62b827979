/*
 * Detects the device's vendor build and its navigation-bar setup. Vendor checks either test that a
 * vendor-specific system property is non-empty, read through SystemPropertiesUtil and cached
 * there, or inspect Build.MANUFACTURER or Build.DISPLAY. The navigation-bar methods combine
 * framework resources, a global setting and an override property. isNavBarNotForcedFullScreen
 * reads the context stored by PhoneCallManager.init, so init must run first.
 */
package com.soldaren.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.soldaren.ringtone.phonecall.PhoneCallManager;

public class RomUtil {

    private RomUtil() {
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.get("ro.build.version.emui", ""));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.get("ro.miui.ui.version.name", ""));
    }

    /**
     * The checks run in order, so a device that matches the first check reports that version even
     * if the second also matches. Anything else returns the literal "unknow".
     */
    public static String getRomVersion() {
        if (isMiui()) {
            return getMiuiVersion();
        } else if (isVivo()) {
            return getVivoVersion();
        } else {
            return "unknow";
        }
    }

    public static String getMiuiVersion() {
        return SystemPropertiesUtil.get("ro.miui.ui.version.name", "");
    }

    public static String getVivoVersion() {
        return SystemPropertiesUtil.get("ro.vivo.os.version", "");
    }

    public static boolean isOppoRom() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.get("ro.build.version.opporom", ""));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.get("ro.vivo.os.version", ""));
    }

    public static boolean isSmartisan() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.get("ro.smartisan.version", ""));
    }

    /**
     * The match is case-sensitive, so a lowercase marker in the display string does not count.
     */
    public static boolean isFlyme() {
        String mDisplay = Build.DISPLAY;
        return !TextUtils.isEmpty(mDisplay) && mDisplay.contains("FLYME");
    }

    public static boolean isQiku() {
        String mManufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(mManufacturer) &&
                (mManufacturer.equalsIgnoreCase("qiku") || mManufacturer.equals("360"));
    }

    public static boolean isSamsung() {
        String mManufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(mManufacturer) && mManufacturer.equalsIgnoreCase("samsung");
    }

    public static boolean isOnePlus() {
        String mManufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(mManufacturer) && mManufacturer.equalsIgnoreCase("oneplus");
    }

    /**
     * The property reads as 0 when unset, and only the value 1 counts.
     */
    public static boolean hasMiuiNotch() {
        return isMiui() && SystemPropertiesUtil.getInt("ro.miui.notch", 0) == 1;
    }

    public static boolean isNavBarNotForcedFullScreen() {
        if (isMiui()) {
            // Settings.Global first exists at API 17, so older systems return true without reading
            // the setting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return true;
            }
            ContentResolver contentResolver = PhoneCallManager.getContext().getContentResolver();
            // Returns true when the setting is absent or 0; any non-zero value makes it false.
            return Settings.Global.getInt(contentResolver, "force_fsg_nav_bar", 0) == 0;
        }
        return true;
    }

    /**
     * Returns 0 when there is no navigation bar or the framework dimension is missing; otherwise
     * returns its size in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");

            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // A zero id means the framework flag is missing, so the hardware menu key check at the end
        // decides instead.
        if (id != 0) {
            boolean mHasNavigationBar = rs.getBoolean(id);
            // "qemu.hw.mainkeys" overrides the config: "1" hides the bar, "0" shows it
            String navBarOverride = getNavBarMainKeys();
            if ("1".equals(navBarOverride)) {
                mHasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                mHasNavigationBar = true;
            }
            return mHasNavigationBar;
        }

        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Returns null below API 19 and an empty string when the property is unset. Neither matches
     * "0" or "1", so the framework flag stands.
     */
    private static String getNavBarMainKeys() {
        String overrideNavBarMainKeys = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overrideNavBarMainKeys = SystemPropertiesUtil.get("qemu.hw.mainkeys", "");
        }
        return overrideNavBarMainKeys;
    }
}
