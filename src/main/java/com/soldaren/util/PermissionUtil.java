/*
 * Requests the storage permission group through AndPermission and reports the outcome to a
 * PermissionCallback. A denial seen from an Activity context shows a dialog that either gives up,
 * repeats the request or, when the permissions are always denied, hands off to PermissionUtils
 * with REQUEST_CODE_STORAGE. handlePermissionResult is the matching entry point for that code. A
 * grant obtained by a request, or confirmed by handlePermissionResult, is broadcast through
 * EventCenter to OBSERVER_PERMISSION observers. shouldShowPermissionTip decides separately, once
 * per process, whether a permission tip should appear.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.ClearListener;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;

import java.util.List;

public class PermissionUtil {

    //动态申请存储权限
    public static final int REQUEST_CODE_STORAGE = 1001;
    /**
     * Result of shouldShowPermissionTip for the life of the process; null until the first call.
     */
    private static Boolean CACHED_SHOW_TIP = null;

    private PermissionUtil() {
    }

    /**
     * The prefs counter advances only on calls that reach it, and the cache means that happens at
     * most once per process. With a configured count of 3, the tip shows for the first three
     * processes that ask (stored 0→1, 1→2, 2→3), and from the fourth on this returns false.
     */
    public static boolean shouldShowPermissionTip(Context context) {
        if (CACHED_SHOW_TIP != null) {
            return CACHED_SHOW_TIP;
        }

        AppConfig config = AppConfig.getInstance();
        int cfgCount = config.getInt("permission_cfg_tip_count", 0);
        if (cfgCount == 0) {
            // 不配置这个参数时，默认显示提醒
            CACHED_SHOW_TIP = true;
            return true;
        }

        final String prefKey = "welcome_dialog_showed";
        int showTimes = PrefsUtils.getInt(context, prefKey, 0);
        if (showTimes < cfgCount) {
            PrefsUtils.putInt(context, prefKey, showTimes + 1);
            CACHED_SHOW_TIP = true;
            return true;
        }
        CACHED_SHOW_TIP = false;
        return false;
    }

    /**
     * When context is null nothing happens and the callback is never invoked. When the group is
     * already held, onGranted runs at once on the calling thread, without any EventCenter
     * broadcast.
     */
    public static void requestStoragePermission(final Context context, final PermissionCallback callback) {
        if (context == null) {
            return;
        }

        if (com.yanzhenjie.permission.AndPermission.hasPermissions(context, com.yanzhenjie.permission.Permission.Group.STORAGE)) {
            callback.onGranted();
            return;
        }

        com.yanzhenjie.permission.AndPermission.with(context).runtime()
                .permission(com.yanzhenjie.permission.Permission.Group.STORAGE)
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        PermissionUtil.notifyStorageGranted();
                        callback.onGranted();
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The dialog is built only for an Activity; for any other context only the
                        // denied-message toast appears, and onRefused is not called.
                        if (context instanceof Activity) {
                            // Cancel toasts the denied message when it is non-empty and calls
                            // onRefused. Because back and outside touches cannot cancel the
                            // dialog, one of the two buttons always decides.
                            CustomDialog dialog = new CustomDialog.AlertDialogBuilder(context).setTitle("提示").setMessage(callback.getMessage()).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!StringUtils.isEmpty(callback.getDeniedMessage())) {
                                        ToastUtil.show(callback.getDeniedMessage());
                                    }
                                    callback.onRefused();
                                    dialog.cancel();
                                }
                            }).setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the library reports the permissions as always denied,
                                    // control passes to PermissionUtils with REQUEST_CODE_STORAGE.
                                    // Otherwise the whole request is repeated with the same
                                    // callback, including this dialog on another denial.
                                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                        PermissionUtils.requestBackgroundPopupPermission((Activity) context, REQUEST_CODE_STORAGE);
                                    } else {
                                        PermissionUtil.requestStoragePermission(context, callback);
                                    }
                                    dialog.cancel();
                                }
                            }).create();
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else if (!StringUtils.isEmpty(callback.getDeniedMessage())) {
                            ToastUtil.show(callback.getDeniedMessage());
                        }
                    }
                }).start();
    }


    /**
     * 处理权限回调
     *
     * @return 存储权限已授予时为true，否则为false
     */
    public static boolean handlePermissionResult(Context context, int requestCode) {
        // Returns true only for REQUEST_CODE_STORAGE with a non-null context and the storage group
        // now held, and broadcasts the grant in that case.
        if (requestCode == REQUEST_CODE_STORAGE) {
            if (context == null) {
                return false;
            }

            if (com.yanzhenjie.permission.AndPermission.hasPermissions(context, com.yanzhenjie.permission.Permission.Group.STORAGE)) {
                notifyStorageGranted();
                return true;
            }

        }
        return false;
    }

    public static void notifyStorageGranted() {
        Logger.log("UserPermUtil", "sendStorageGrantedMessage : ");
        // Every observer registered under OBSERVER_PERMISSION is called with onClear.
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_PERMISSION, new EventCenter.ObserverCallback<ClearListener>() {
            @Override
            public void call() {
                observer.onClear();
            }
        });
    }


    public static void initPermission(Context context) {
    }


    /**
     * getMessage supplies the body of the denial dialog; getDeniedMessage is toasted on refusal,
     * but only when it is non-empty.
     */
    public interface PermissionCallback {
        void onGranted();

        void onRefused();

        String getMessage();

        String getDeniedMessage();
    }


}
