/*
 * Identifies the vendor ROM and works out whether a navigation bar shows and how tall it is. Most
 * vendor checks read one system property through SystemProperty and report a match when the value
 * is non-empty. Flyme, Qiku, Samsung and OnePlus are recognised from Build.DISPLAY or
 * Build.MANUFACTURER instead. getNavigationBarHeight relies on isNavigationBarShown, which reads a
 * framework bool resource that an emulator property can override.
 */
package com.yanzhenjie.permission.f;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;

public class RomUtils {

    private RomUtils() {
    }

    /**
     * 判断是否是EmUI
     */
    public static boolean isEmui() {
        boolean check = false;
        // A missing property comes back as the empty default, so any non-empty value marks EMUI
        // and the version text itself is never checked.
        String property = SystemProperty.get("ro.build.version.emui", "");
        if (!TextUtils.isEmpty(property)) {
            check = true;
        }

        return check;
    }

    /**
     * 判断是否是Miui
     */
    public static boolean isMiui() {
        boolean check = false;
        String property = SystemProperty.get("ro.miui.ui.version.name", "");
        if (!TextUtils.isEmpty(property)) {
            check = true;
        }

        return check;
    }

    public static String getRomVersion() {
        // MIUI is tested before Vivo, so a device reporting both yields the MIUI version. Any
        // other ROM, EMUI and Oppo included, yields the literal "unknow".
        if (isMiui()) {
            return getMiuiVersion();
        } else if (isVivo()) {
            return getVivoVersion();
        }
        return "unknow";
    }

    public static String getMiuiVersion() {
        // Gives the empty default rather than null on a non-MIUI device.
        String property = SystemProperty.get("ro.miui.ui.version.name", "");
        return property;
    }

    public static String getVivoVersion() {
        String property = SystemProperty.get("ro.vivo.os.version", "");
        return property;
    }

    /**
     * 判断是否是Oppo
     */
    public static boolean isOppo() {
        boolean check = false;
        String property = SystemProperty.get("ro.build.version.opporom", "");
        if (!TextUtils.isEmpty(property)) {
            check = true;
        }

        return check;
    }

    /**
     * 判断是否是Vivo
     */
    public static boolean isVivo() {
        boolean check = false;
        String property = SystemProperty.get("ro.vivo.os.version", "");
        if (!TextUtils.isEmpty(property)) {
            check = true;
        }

        return check;
    }

    /**
     * 判断是否是锤子手机
     */
    public static boolean isSmartisan() {
        boolean check = false;
        String property = SystemProperty.get("ro.smartisan.version", "");
        if (!TextUtils.isEmpty(property)) {
            check = true;
        }

        return check;
    }

    /**
     * 判断是否是魅族设备
     */
    public static boolean isFlyme() {
        boolean check = false;
        String property = Build.DISPLAY;
        if (!TextUtils.isEmpty(property)) {
            // contains is case-sensitive, so only the upper-case form in the display string counts
            // as a match.
            if (property.contains("FLYME")) {
                check = true;
            }
        }

        return check;
    }

    /**
     * 判断是否是360设备
     */

    public static boolean isQiku() {
        boolean check = false;
        String property = Build.MANUFACTURER;

        if (!TextUtils.isEmpty(property)) {
            // "qiku" is matched ignoring case, but "360" must match exactly.
            if (property.equalsIgnoreCase("qiku") || property.equals("360")) {
                check = true;
            }
        }

        return check;
    }

    /**
     * 判断是否是三星设备
     */
    public static boolean isSamsung() {
        boolean check = false;
        String property = Build.MANUFACTURER;

        if (!TextUtils.isEmpty(property)) {
            if (property.equalsIgnoreCase("samsung")) {
                check = true;
            }
        }

        return check;
    }

    /**
     * 判断是否是一加设备
     */
    public static boolean isOneplus() {
        boolean check = false;
        String property = Build.MANUFACTURER;

        if (!TextUtils.isEmpty(property)) {
            if (property.equalsIgnoreCase("oneplus")) {
                check = true;
            }
        }

        return check;
    }

    /**
     * 判断是否有刘海
     * <ul>
     * <strong>Setting Process</strong>
     * <li>0 for normal display</li>
     * <li>1 for notch display</li>
     * </ul>
     *
     * @return {@code true}: 有刘海<br>{@code false}: 没有刘海
     */
    public static boolean hasMiuiNotch() {
        // 获取miui刘海的配置
        return RomUtils.isMiui() && SystemProperty.getInt("ro.miui.notch", 0) == 1;
    }


    /**
     * 是否应该显示虚拟导航栏
     *
     * @param context 上下文
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean shouldShowNavigationBar(final Context context) {
        // Non-MIUI devices and API levels below 17 count as showing the bar. On MIUI 17+, the
        // global setting decides: 0, or a missing setting, means the bar shows, and any other
        // value means it is hidden.
        if (!RomUtils.isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return true;
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 0;
    }

    /**
     * 获取底部虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (isNavigationBarShown(context)) {
            Resources res = context.getResources();
            // getIdentifier returns 0 when the dimen is absent, so the height falls back to 0,
            // just as it does when the bar is judged hidden.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 判断是否存在NavigationBar
     */
    public static boolean isNavigationBarShown(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getQemuMainKeys();
            // "1" forces no bar and "0" forces a bar. Any other value, including "" or the null
            // returned below KitKat, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the framework resource, a device lacking a permanent menu key is assumed to
            // show the bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }


    /**
     * 获取模拟器主键参数
     */
    private static String getQemuMainKeys() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? SystemProperty.get("qemu.hw.mainkeys", "") : null;
    }
}
