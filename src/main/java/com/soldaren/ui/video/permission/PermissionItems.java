/*
 * Builds the ordered list of permission entries the app asks the user to grant, and maps each
 * permission key to a Chinese title and description. getPermissionItems uses PermissionUtils
 * capability checks and the ROM detected by RomUtil to decide which entries appear, and fills each
 * entry's description from getPermissionDescription. Titles are looked up separately by key
 * through getPermissionTitle. Every entry starts unchecked (false) and pairs a string key with its
 * TYPE_ integer code.
 */
package com.soldaren.ui.video.permission;

import android.os.Build;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.RomUtil;
import com.soldaren.util.SystemPropertyUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionItems {
    /**
     * String keys name a permission here and in PermissionUtils.checkPermissionState. The switch
     * statements below match on these exact values, so changing one value also means changing the
     * matching case labels.
     */
    public static final String DEFAULT_CALL_APP = "default_call_app";
    public static final String USE_SYSTEM_NOTIFICATION = "use_system_notification";
    public static final String DRAW_OVERLAY = "draw_overlay";
    public static final String WRITE_SETTINGS = "write_settings";
    public static final String SHOW_ACTIVITY_FROM_BACKGROUND = "show_activity_from_background";
    public static final String SHOW_ACTIVITY_WHEN_LOCK = "show_activity_when_lock";
    public static final String AUTO_START = "auto_start";

    /**
     * Integer codes stored with each key in PermissionItem. Each key has its own code, from 1 to
     * 7.
     */
    public static final int TYPE_DEFAULT_CALL_APP = 1;
    public static final int TYPE_USE_SYSTEM_NOTIFICATION = 2;
    public static final int TYPE_DRAW_OVERLAY = 3;
    public static final int TYPE_WRITE_SETTINGS = 4;
    public static final int TYPE_SHOW_ACTIVITY_FROM_BACKGROUND = 5;
    public static final int TYPE_SHOW_ACTIVITY_WHEN_LOCK = 6;
    public static final int TYPE_AUTO_START = 7;

    /**
     * Private constructor, because the class has only static members.
     */
    private PermissionItems() {
    }

    /**
     * Returns a new mutable list on each call, in the order of the add calls. Below API 21 the
     * list is empty. Example: at API 23, with canAutoStart true, the background and lock checks
     * false, a dialer change activity present and isMiuiV10 false, the list is draw overlay,
     * notification, auto start, write settings, default call app.
     */
    public static List<PermissionItem> getPermissionItems() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return permissionItems;

        // 显示悬浮窗
        permissionItems.add(new PermissionItem(false, DRAW_OVERLAY, getPermissionDescription(DRAW_OVERLAY), TYPE_DRAW_OVERLAY));

        // 通知权限
        permissionItems.add(new PermissionItem(false, USE_SYSTEM_NOTIFICATION, getPermissionDescription(USE_SYSTEM_NOTIFICATION), TYPE_USE_SYSTEM_NOTIFICATION));


        // 自启动权限
        if (PermissionUtils.canAutoStart(RingDDApp.getContext())) {
            permissionItems.add(new PermissionItem(false, AUTO_START, getPermissionDescription(AUTO_START), TYPE_AUTO_START));
        }

        // 后台弹出界面权限，仅vivo
        if (RomUtil.isVivo() && PermissionUtils.canShowOnBackground(RingDDApp.getContext())) {
            permissionItems.add(new PermissionItem(false, SHOW_ACTIVITY_FROM_BACKGROUND, getPermissionDescription(SHOW_ACTIVITY_FROM_BACKGROUND), TYPE_SHOW_ACTIVITY_FROM_BACKGROUND));
        }

        // 锁屏权限
        if (PermissionUtils.canShowWhenLocked(RingDDApp.getContext())) {
            permissionItems.add(new PermissionItem(false, SHOW_ACTIVITY_WHEN_LOCK, getPermissionDescription(SHOW_ACTIVITY_WHEN_LOCK), TYPE_SHOW_ACTIVITY_WHEN_LOCK));
        }

        // 修改系统设置权限
        permissionItems.add(new PermissionItem(false, WRITE_SETTINGS, getPermissionDescription(WRITE_SETTINGS), TYPE_WRITE_SETTINGS));

        // 6.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 默认电话应用
            if (PermissionUtils.hasDialerChangeActivity(RingDDApp.getContext()) && !isMiuiV10()) {
                permissionItems.add(new PermissionItem(false, DEFAULT_CALL_APP, getPermissionDescription(DEFAULT_CALL_APP), TYPE_DEFAULT_CALL_APP));
            }
        }

        return permissionItems;

    }

    /**
     * True only when Build.MANUFACTURER equals the string checked here exactly, case included, and
     * the ro.miui.ui.version.name property reads V10 in any letter case. If the property is
     * missing, the fallback text is read, so the result is false.
     */
    private static boolean isMiuiV10() {
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            return SystemPropertyUtils.get("ro.miui.ui.version.name", "unknow").equalsIgnoreCase("V10");
        } else {
            return false;
        }
    }

    /**
     * Returns the title shown for a key, with ROM-specific wording from RomUtil for some keys. An
     * unmatched key gives UNKNOW. A null name throws NullPointerException, because a switch on a
     * String calls hashCode.
     */
    public static String getPermissionTitle(String name) {
        String permissionTitle;
        switch (name) {
            case DEFAULT_CALL_APP:
                permissionTitle = "替换默认通话页面";
                break;
            case USE_SYSTEM_NOTIFICATION:
                // The first and last branches return the same text, so only the RomUtil.isSamsung
                // and RomUtil.isOppo checks change the result.
                if (RomUtil.isOnePlus()) {
                    permissionTitle = "通知使用权";
                } else if (RomUtil.isSamsung()) {
                    permissionTitle = "通知访问";
                } else if (RomUtil.isOppo()) {
                    permissionTitle = "读取应用通知";
                } else {
                    permissionTitle = "通知使用权";
                }
                break;
            case DRAW_OVERLAY:
                if (RomUtil.isOnePlus()) {
                    permissionTitle = "显示在其他应用的上层";
                } else if (RomUtil.isSamsung()) {
                    permissionTitle = "可出现在顶部的应用程序";
                } else {
                    permissionTitle = "显示悬浮窗";
                }
                break;
            case WRITE_SETTINGS:
                if (RomUtil.isMiui()) {
                    permissionTitle = "系统设置";
                } else {
                    permissionTitle = "修改系统设置";
                }
                break;
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                permissionTitle = "后台弹出界面权限";
                break;
            case SHOW_ACTIVITY_WHEN_LOCK:
                permissionTitle = "锁屏显示权限";
                break;
            case AUTO_START:
                permissionTitle = "自启动";
                break;
            default:
                permissionTitle = "UNKNOW";
                break;
        }
        return permissionTitle;
    }

    /**
     * Returns the description shown for a key. Unlike the titles, only AUTO_START varies by ROM.
     * An unknown key gives 未知权限, and a null name throws as in getPermissionTitle.
     */
    public static String getPermissionDescription(String name) {
        String des;
        switch (name) {
            case USE_SYSTEM_NOTIFICATION:
                des = "读取来电时的通知。";
                break;
            case WRITE_SETTINGS:
                des = "修改手机铃声。";
                break;
            case AUTO_START:
                if (RomUtil.isFlyme()) {
                    des = "来电秀正常启动。请在手机管家中允许来电嗨嗨后台运行";
                } else if (RomUtil.isMeitu()) {
                    des = "来电秀正常启动。请在自启动助手中允许来电嗨嗨自启动";
                } else if (RomUtil.isQiku()) {
                    des = "来电秀正常启动。请在360卫士中允许来电嗨嗨自启动";
                } else if (!RomUtil.isOppo() && !RomUtil.isVivo() && !RomUtil.isMiui()) {
                    des = "来电秀正常启动。请在手机管家中允许来电嗨嗨自启动/后台运行";
                } else {
                    des = "来电秀正常启动。";
                }
                break;
            case DRAW_OVERLAY:
                des = "展示来电视频。";
                break;
            case DEFAULT_CALL_APP:
                des = "防止来电秀失效。";
                break;
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                des = "保证通话界面正常显示。";
                break;
            case SHOW_ACTIVITY_WHEN_LOCK:
                des = "锁屏时展示来电视频。";
                break;
            default:
                des = "未知权限";
                break;
        }
        return des;
    }


}
