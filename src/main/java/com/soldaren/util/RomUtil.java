/*
 * Detects the phone's ROM or maker from system properties and Build fields, and measures the
 * navigation bar. Most ROM checks treat any non-empty vendor property as a match, while maker
 * checks compare Build.MANUFACTURER. hasNavigationBar reads the framework config and then applies
 * the qemu.hw.mainkeys override; getNavigationBarHeight uses it before looking up the bar height
 * dimension.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewConfiguration;

import com.soldaren.ringtone.RingDDApp;

/**
 * 手机ROM 工具类
 */

public class RomUtil {
    private RomUtil(){
    }

    /**
     * huawei 1.
     * @return true if EMUI false otherwise
     */
    public static boolean isEmui() {
        // Any non-empty value of the EMUI version property counts as EMUI.
        String emui = SystemPropertyUtils.get("ro.build.version.emui", "");
        return !StringUtils.isEmpty(emui);
    }

    /**
     * mi 1.
     * @return true if MIUI false otherwise
     */
    public static boolean isMiui() {
        String miui = SystemPropertyUtils.get("ro.miui.ui.version.name", "");
        return !StringUtils.isEmpty(miui);
    }

    /**
     * MIUI is checked before vivo; any other ROM gives the literal "unknow".
     */
    public static String getRomVersion() {
        if (isMiui()) {
            return getMiuiVersion();
        } else if (isVivo()) {
            return getVivoVersion();
        } else  {
            return "unknow";
        }
    }

    public static String getMiuiVersion() {
        String miui = SystemPropertyUtils.get("ro.miui.ui.version.name", "");
        return miui;
    }

    public static String getVivoVersion() {
        String version = SystemPropertyUtils.get("ro.vivo.os.version", "");
        return version;
    }


    /**
     * oppo 1.
     * @return true if ColorOS false otherwise
     */
    public static boolean isOppo() {
        String oppo = SystemPropertyUtils.get("ro.build.version.opporom", "");
        return !StringUtils.isEmpty(oppo);
    }

    /**
     * vivo 1.
     * @return true if vivo ROM false otherwise
     */
    public static boolean isVivo() {
        String vivo = SystemPropertyUtils.get("ro.vivo.os.version", "");
        return !StringUtils.isEmpty(vivo);
    }


    /**
     * smartisan 1.
     * @return true if Smartisan false otherwise
     */
    public static boolean isSmartisan() {
        String smartisan = SystemPropertyUtils.get("ro.smartisan.version", "");
        return !StringUtils.isEmpty(smartisan);
    }

    /**
     * meizu 1.
     * @return true if Flyme false otherwise
     */
    public static boolean isFlyme() {
        String meizu = android.os.Build.DISPLAY;
        // The match is case-sensitive, so only an uppercase FLYME in Build.DISPLAY counts.
        return !StringUtils.isEmpty(meizu) && meizu.contains("FLYME");
    }

    /**
     * @return true if 360 or qiku phone
     */
    public static boolean isQiku() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // qiku is compared ignoring case, but 360 must match exactly.
        return !StringUtils.isEmpty(manufacturer) &&
                (manufacturer.equalsIgnoreCase("qiku") || manufacturer.equals("360"));
    }

    /**
     * @return true if samsung phone
     */
    public static boolean isSamsung() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return !StringUtils.isEmpty(manufacturer) &&
                manufacturer.equalsIgnoreCase("samsung");
    }

    /**
     * @return true if oneplus phone
     */
    public static boolean isOnePlus() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return !StringUtils.isEmpty(manufacturer) &&
                manufacturer.equalsIgnoreCase("oneplus");
    }


    /**
     * 检查是否是带刘海屏的小米手机
     * @return true if notch was drawn
     */
    public static boolean hasMiuiNotch() {
        // Only a notch property value of exactly 1 counts; missing means 0.
        return isMiui() && (SystemPropertyUtils.getInt("ro.miui.notch", 0) == 1);
    }

    public static boolean isFullScreenGestureOff() {
        // Settings.Global exists from API 17, hence the version check; on MIUI a force_fsg_nav_bar
        // value of 0 means gestures are off.
        if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(RingDDApp.getInstance().getContentResolver(),
                    "force_fsg_nav_bar", 0) == 0;
        } else {
            // Non-MIUI devices and older API levels are always reported as gestures off.
            return true;
        }
    }

    /**
     * 获取导航栏高度，没有导航栏时返回0
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // Height is only looked up when a bar is present, so devices without one get 0 even if the
        // dimension exists.
        boolean hasNavigationBar = RomUtil.hasNavigationBar(context);
        if (hasNavigationBar) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // An identifier of 0 means the framework has no such dimension.
            if (resourceId > 0) {
                int height = resources.getDimensionPixelSize(resourceId);
                return height;
            }
        }
        return 0;
    }

    /**
     * 是否有导航栏
     * @param context
     * @return
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // An id of 0 means the framework does not define the config flag, so the menu-key fallback
        // is used.
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);
            // check override flag
            String sNavBarOverride = getQemuMainKeys();

            // qemu.hw.mainkeys of "1" means hardware keys and no bar, "0" forces a bar; any other
            // value keeps the framework setting.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // A device without a permanent menu key is assumed to have an on-screen bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getQemuMainKeys() {
        // Below KitKat this returns null, so neither override branch applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return SystemPropertyUtils.get("qemu.hw.mainkeys", "");
        }
        return null;
    }

    public static boolean isHtc() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return !StringUtils.isEmpty(manufacturer) &&
                manufacturer.equalsIgnoreCase("htc");
    }

    public static boolean isMeitu() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return !StringUtils.isEmpty(manufacturer) &&
                manufacturer.equalsIgnoreCase("meitu");
    }
}
