/*
 * Defines string keys for the special permissions the app walks users through. It builds the
 * ordered list of PermissionItem entries that apply to the current device and maps each key to a
 * display title and description. getPermissionItems checks device state through PermissionUtils
 * and RomUtil using PhoneCallManager's context. Every item starts as not granted, and callers set
 * the real status with setGranted.
 */
package com.soldaren.ringtone.permission;

import android.os.Build;

import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.ringtone.util.RomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限目录。
 */
public class PermissionCatalog {
    /**
     * These keys serve as PermissionItem names and as the switch cases below;
     * USE_SYSTEM_NOTIFICATION has a title and description but getPermissionItems never adds it.
     */
    public static final String DEFAULT_CALL_APP = "default_call_app";
    public static final String USE_SYSTEM_NOTIFICATION = "use_system_notification";
    public static final String DRAW_OVERLAY = "draw_overlay";
    public static final String WRITE_SETTINGS = "write_settings";
    public static final String SHOW_ACTIVITY_FROM_BACKGROUND = "show_activity_from_background";
    public static final String SHOW_ACTIVITY_WHEN_LOCK = "show_activity_when_lock";
    public static final String AUTO_START = "auto_start";

    private PermissionCatalog() {
    }

    public static List<PermissionItem> getPermissionItems() {
        // The list is empty below Lollipop. Order: overlay; then, when RomUtil.isMiui() or
        // isVivo() is true, background start and lock screen (each only if PermissionUtils reports
        // it applicable) plus auto start; then write settings; then default call app on M+ when a
        // dialer chooser exists. Example: where RomUtil.isMiui() is true on M+ with a chooser, all
        // six keys appear.
        List<PermissionItem> items = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            items.add(new PermissionItem(false, DRAW_OVERLAY, getDescription(DRAW_OVERLAY)));
            if (RomUtil.isMiui() || RomUtil.isVivo()) {
                if (PermissionUtils.canStartBackgroundActivity(PhoneCallManager.getContext())) {
                    items.add(new PermissionItem(false, SHOW_ACTIVITY_FROM_BACKGROUND,
                            getDescription(SHOW_ACTIVITY_FROM_BACKGROUND)));
                }
                if (PermissionUtils.canShowOnLockScreen(PhoneCallManager.getContext())) {
                    items.add(new PermissionItem(false, SHOW_ACTIVITY_WHEN_LOCK,
                            getDescription(SHOW_ACTIVITY_WHEN_LOCK)));
                }
                items.add(new PermissionItem(false, AUTO_START, getDescription(AUTO_START)));
            }
            items.add(new PermissionItem(false, WRITE_SETTINGS, getDescription(WRITE_SETTINGS)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PermissionUtils.hasDefaultDialerApp(PhoneCallManager.getContext())) {
                items.add(new PermissionItem(false, DEFAULT_CALL_APP, getDescription(DEFAULT_CALL_APP)));
            }
        }
        return items;
    }

    public static String getTitle(String name) {
        // Unrecognised keys return "UNKNOW"; a null name throws NullPointerException from the
        // string switch.
        switch (name) {
            case DRAW_OVERLAY:
                return "显示悬浮窗";
            case WRITE_SETTINGS:
                return "修改系统设置";
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                return "后台弹出界面权限";
            case AUTO_START:
                return "自启动";
            case SHOW_ACTIVITY_WHEN_LOCK:
                return "锁屏显示权限";
            case DEFAULT_CALL_APP:
                return "替换默认通话页面";
            case USE_SYSTEM_NOTIFICATION:
                return "使用系统通知";
            default:
                return "UNKNOW";
        }
    }

    public static String getDescription(String name) {
        // These strings are copied into each PermissionItem when getPermissionItems builds the
        // list, so changes here show up in newly built lists.
        switch (name) {
            case DRAW_OVERLAY:
                return "来电秀正常显示视频。";
            case WRITE_SETTINGS:
                return "修改手机铃声。";
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                return "保证通话界面正常显示。";
            case AUTO_START:
                return "来电秀正常启动。";
            case SHOW_ACTIVITY_WHEN_LOCK:
                return "保证锁屏时通话界面正常显示。";
            case DEFAULT_CALL_APP:
                return "保证来电秀正常使用。";
            case USE_SYSTEM_NOTIFICATION:
                return "读取来电时的通知";
            default:
                return "未知权限";
        }
    }
}
