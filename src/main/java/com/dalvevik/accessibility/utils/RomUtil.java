/*
 * Identifies the device's system build by probing vendor-specific system properties in a fixed
 * order and returning the first one set, as a name and version pair. When no property matches, it
 * falls back first to keywords in the display id and then to the build fingerprint.
 */
package com.dalvevik.accessibility.utils;

import android.os.Build;

public class RomUtil {

    /**
     * The default passed to each property lookup; a value equal to it counts as absent, and the
     * null checks cover lookups that return null.
     */
    private static final String UNKNOWN_VALUE = "UNKNOW";

    public static RomInfo getRomInfo() {
        String miuiVersionName = AppUtils.getSystemProperty("ro.miui.ui.version.name", "UNKNOW");
        if (miuiVersionName != null && !miuiVersionName.equals(UNKNOWN_VALUE)) {
            return new RomInfo("MIUI", miuiVersionName);
        }
        String emuiVersion = AppUtils.getSystemProperty("ro.build.version.emui", "UNKNOW");
        if (emuiVersion != null && !emuiVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("EMUI", emuiVersion);
        }
        String opporomVersion = AppUtils.getSystemProperty("ro.build.version.opporom", "UNKNOW");
        if (opporomVersion != null && !opporomVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("OPPO", opporomVersion);
        }
        String yunOsVersion = AppUtils.getSystemProperty("ro.yunos.version", "UNKNOW");
        if (yunOsVersion != null && !yunOsVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("YunOS", yunOsVersion);
        }
        String vivoOsVersion = AppUtils.getSystemProperty("ro.vivo.os.build.display.id", "UNKNOW");
        if (vivoOsVersion != null && !vivoOsVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("VIVO", vivoOsVersion);
        }
        String letvReleaseVersion = AppUtils.getSystemProperty("ro.letv.release.version", "UNKNOW");
        if (letvReleaseVersion != null && !letvReleaseVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("letv", letvReleaseVersion);
        }
        String coolpadThemeVersion = AppUtils.getSystemProperty("ro.coolpad.ui.theme", "UNKNOW");
        if (coolpadThemeVersion != null && !coolpadThemeVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("Coolpad", coolpadThemeVersion);
        }
        String htcThemeVersion = AppUtils.getSystemProperty("ro.build.nubia.rom.code", "UNKNOW");
        if (htcThemeVersion != null && !htcThemeVersion.equals(UNKNOWN_VALUE)) {
            return new RomInfo("nubia", htcThemeVersion);
        }
        String buildVersion = AppUtils.getSystemProperty("ro.build.display.id", "UNKNOW");
        // This keyword test ignores case because the display id is lowercased first.
        if (buildVersion != null && !buildVersion.equals(UNKNOWN_VALUE)) {
            String str = buildVersion.toLowerCase();
            if (str.contains("amigo")) {
                return new RomInfo("GIONEE", buildVersion);
            }
            if (str.contains("flyme")) {
                return new RomInfo("Flyme", buildVersion);
            }
        }
        String str = Build.FINGERPRINT;
        // Unlike the display-id test, this fingerprint match is case-sensitive, and the version it
        // reports is the display id, which may still be the "UNKNOW" default.
        if (str.contains("flyme")) {
            return new RomInfo("FLYME", buildVersion);
        }
        // An empty or slash-free fingerprint yields the display id as the name and an empty
        // version.
        if (str.equals("")) {
            return new RomInfo(buildVersion, "");
        }
        int index = str.indexOf("/");
        if (index == -1) {
            return new RomInfo(buildVersion, "");
        }
        // Example: the fingerprint "brand/product/device:..." gives the name "brand", with the
        // incremental build property as the version.
        return new RomInfo(str.substring(0, index), AppUtils.getSystemProperty("ro.build.version.incremental", "UNKNOW"));
    }



    /**
     * Created only by getRomInfo through the private constructor; it has no setters, so its values
     * stay as created.
     */
    public static class RomInfo {
        private String name;
        private String version;

        private RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
