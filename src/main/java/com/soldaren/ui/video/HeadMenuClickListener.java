/*
 * Handles the four buttons in the video home header: local videos, permission fix, transparent
 * call show and transparent live wallpaper. The last two store the chosen mode. If that feature is
 * already on, a dialog offers to keep it or restore the default. Otherwise the camera permission
 * is requested, and once it is granted the preview or live-wallpaper screen is opened. The host
 * must forward activity results to onActivityResult, which checks the real state and shows a
 * success dialog or a failure toast. Every click logs one analytics event.
 */
package com.soldaren.ui.video;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ui.permission.PermissionFixActivity;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.local.LocalVideoActivity;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.CameraWallpaperService;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.IOException;
import java.util.List;

public class HeadMenuClickListener implements View.OnClickListener{
    private final String TAG = "HeadMenu";

    private final int MODE_CALLSHOW = 0;
    private final int MODE_WALLPAPER = 1;

    private Fragment fragment;

    /**
     * Shared by the permission callbacks, the dialogs, restoreDefault and onActivityResult, so it
     * must be set before any of them runs. A later click on the other button changes which branch
     * they take.
     */
    private int mode = MODE_CALLSHOW;

    /**
     * Reset at the start of each camera request. It is set when the user cancels the rationale
     * dialog so that onDenied shows no second dialog.
     */
    private boolean permissionRefused = false;

    // 透明来电秀预览页的请求码
    private final int REQUEST_CODE_CALL_SHOW = 102;

    /**
     * When either argument is null, no listener is bound, so onClick is never reached with a null
     * fragment.
     */
    public HeadMenuClickListener(Fragment fragment, View view) {
        if (fragment == null || view == null) {
            return;
        }
        this.fragment = fragment;
        view.findViewById(R.id.video_home_head_callshow).setOnClickListener(this);
        view.findViewById(R.id.video_home_head_local).setOnClickListener(this);
        view.findViewById(R.id.video_home_head_wallpaper).setOnClickListener(this);
        view.findViewById(R.id.video_home_head_permission).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch assigns a value, and the event is sent after that branch's action has
        // started.
        String eventValue;
        switch (v.getId()) {
            case R.id.video_home_head_local:
                eventValue = "local";
                openLocalVideos();
                break;
            case R.id.video_home_head_wallpaper:
            {
                eventValue = "wallpaper";
                // Set before the check so the already-set dialog and the later permission
                // callbacks use the wallpaper wording and branches.
                mode = MODE_WALLPAPER;

                final Context context = fragment.getContext();
                // If the camera wallpaper service is already running, the restore dialog is
                // offered instead of requesting the permission again.
                if (WallpaperUtil.isWallpaperServiceSet(context, CameraWallpaperService.class.getName())) {
                    showAlreadySetDialog();
                } else {
                    requestCameraPermission();
                }
                break;
            }
            case R.id.video_home_head_callshow:
            {
                eventValue = "callshow";
                mode = MODE_CALLSHOW;

                CallShowManager manager = CallShowManager.getInstance();
                // Same flow as the wallpaper branch, but it asks CallShowManager whether the
                // transparent show type is on.
                if (manager.isTypeSet()) {
                    showAlreadySetDialog();
                } else {
                    requestCameraPermission();
                }
                break;
            }
            case R.id.video_home_head_permission:
                eventValue = "permission";
                // Opens the permission fix screen directly, without any runtime request.
                fragment.startActivity(new Intent(fragment.getContext(), PermissionFixActivity.class));
                break;
            default:
                eventValue = "unknow";
                break;
        }
        MobclickAgent.onEvent(fragment.getContext(), "head_menu_click", eventValue);
    }

    private void requestCameraPermission() {
        permissionRefused = false;
        // The request flow goes like this: if a rationale is needed, the dialog either continues
        // the request through the executor or cancels it. The result arrives in onGranted or
        // onDenied, and both branch on the current mode.
        AndPermission.with(fragment)
            .runtime()
            .permission("android.permission.CAMERA")
            .onGranted(new Action<List<String>>() {//授权成功回调
                @Override
                public void onAction(List<String> permissions) {
                    if (mode == MODE_CALLSHOW) {
                        Intent intent = new Intent(fragment.getContext(), TransparentCSPreviewActivity.class);
                        // Started for a result so onActivityResult can confirm through
                        // CallShowManager that the type was actually set.
                        fragment.startActivityForResult(intent, REQUEST_CODE_CALL_SHOW);
                    } else if (mode == MODE_WALLPAPER) {
                        setLiveWallpaper();
                    }
                }
            })
            .onDenied(new Action<List<String>>() {//授权失败回调
                public void onAction(List<String> permissions) {
                    Logger.log(TAG, "onDenied");

                    //用户已在说明弹框中取消，则不再提示；否则弹出弹框引导其去授权
                    if (permissionRefused) {
                        return;
                    }
                    final Context context = fragment.getContext();
                    String message;
                    if (mode == MODE_CALLSHOW) {
                        message = "透明来电秀";
                    } else {
                        message = "透明动态壁纸";
                    }
                    message += "需要开启 [相机权限]";
                    // The context is null when the fragment is detached. A toast then replaces the
                    // dialog.
                    if (context == null) {
                        ToastUtil.show(message);
                        return;
                    }
                    new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppPermissionSettings();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                }
            })
            .rationale(new Rationale<List<String>>() {//需要向用户说明权限用途时回调
                @Override
                public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                    Logger.log(TAG, "showRationale");
                    String message;
                    if (mode == MODE_CALLSHOW) {
                        message = "透明来电秀";
                    } else {
                        message = "透明动态壁纸";
                    }
                    message += "需要开启 [相机权限]";
                    new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resumes the system permission request. Its outcome comes back to
                                // onGranted or onDenied.
                                executor.execute();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before cancel so that, if cancelling leads to onDenied, that
                                // callback returns early.
                                permissionRefused = true;
                                executor.cancel();
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                }
            }).start();
    }

    private void openAppPermissionSettings() {
        // Passes the host activity and request code 0. Any result with code 0 is ignored by
        // onActivityResult.
        PermissionUtils.requestBackgroundPopupPermission(fragment.getActivity(), 0);
    }

    // 开启动态壁纸预览和设置，在onActivityResult中确认结果
    private void setLiveWallpaper() {
        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // Success is not assumed here. onActivityResult later asks WallpaperUtil whether the
        // service is set.
        WallpaperUtil.openLiveWallpaperPreview(fragment, context.getPackageName(), CameraWallpaperService.class.getName());
    }

    /**
     * resultCode and data are never read. Both branches check the real state, so backing out of
     * the screen counts as a failure. Unknown request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 为动态壁纸设置页的请求码
        if (requestCode == 101) {
            if (WallpaperUtil.isLiveWallpaperSet(fragment.getContext(), CameraWallpaperService.class.getName())) {
                // Usage is logged only after the wallpaper is confirmed, so cancelled attempts are
                // not counted.
                RingActionLogger.logVideoAction("transparent", 5, "&from=transparent");
                MobclickAgent.onEvent(fragment.getContext(), "transparent_theme_usage", "wallpaper");
                showSuccessDialog();
            } else {
                ToastUtil.show("设置失败");
            }
        } else if (requestCode == REQUEST_CODE_CALL_SHOW) {
            boolean isTypeSet = CallShowManager.getInstance().isTypeSet();
            if (isTypeSet) {
                showSuccessDialog();
            } else {
                ToastUtil.show("设置失败");
            }
        }
    }

    private void showSuccessDialog() {
        // The result or permission callback can arrive after the fragment has detached. The dialog
        // is then skipped.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Context context = fragment.getContext();
        new AlertDialog.Builder(context).setMessage("恭喜您成功设置" + (mode == MODE_CALLSHOW ? "[透明来电秀]" : "[透明壁纸]"))
            .setPositiveButton(createColoredText("确定", ContextCompat.getColor(context, R.color.duoshow_tab_text_selected), 0, 2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create()
            .show();
    }

    private void showAlreadySetDialog() {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Context context = fragment.getContext();
        new AlertDialog.Builder(context).setMessage("您已经设置过" + (mode == MODE_CALLSHOW ? "[透明来电秀]了，点击‘恢复’可关闭透明来电秀" : "[透明壁纸]了，点击‘恢复’可恢复至系统默认壁纸" ))
            .setPositiveButton(createColoredText("继续使用", ContextCompat.getColor(context, R.color.duoshow_colorPrimaryLight), 0, 4),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
            .setNegativeButton(createColoredText("恢复", ContextCompat.getColor(context, R.color.duoshow_tab_text_selected), 0, 2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts on the current mode, which the click that opened this dialog set.
                        restoreDefault();
                        dialog.cancel();
                    }
                })
            .create()
            .show();
    }

    /**
     * start and end must lie within text, otherwise setSpan throws IndexOutOfBoundsException. Each
     * caller passes the full label length.
     */
    private SpannableStringBuilder createColoredText(String text, int color, int start, int end) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void restoreDefault() {
        // Call show is turned off through CallShowManager. The wallpaper branch clears to the
        // system default, and a failed clear is only printed.
        if (mode == MODE_CALLSHOW) {
            CallShowManager.getInstance().setShowType(false);
        } else {
            WallpaperManager wpm = WallpaperManager.getInstance(fragment.getContext());
            try {
                wpm.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openLocalVideos() {
        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // If storage access is granted, the local video list opens. On refusal nothing happens,
        // and the null denied message supplies no extra text.
        PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                fragment.startActivity(new Intent(context, LocalVideoActivity.class));
            }

            @Override
            public String getMessage() {
                return "读取本地视频需要[存储]权限";
            }

            @Override
            public String getDeniedMessage() {
                return null;
            }

            @Override
            public void onRefused() {
            }
        });
    }
}
