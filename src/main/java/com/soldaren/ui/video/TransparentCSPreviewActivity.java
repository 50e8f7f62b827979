/*
 * Shows a live camera preview with a bouncing call button and lets the user turn on the call show
 * through CallShowManager. The camera view is created once in initViews but is attached to its
 * container only while resumed: onResume adds it and starts the bounce, and onPause and onDestroy
 * detach it and reset the button. Tapping the set button runs requestPermissions, which walks
 * runtime-permission, CALL_PHONE and accessibility checks, possibly through
 * OneKeyPermissionActivity and FixFailActivity via onActivityResult. Every success path ends in
 * enableCallShow, which records the choice and closes the screen.
 */
package com.soldaren.ui.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.dalvevik.accessibility.ui.FixFailActivity;
import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.soldaren.incallhh.R;
import com.soldaren.permission.PermissionDialog;
import com.soldaren.ringtone.phonecall.incallui.widget.CallBounceButton;
import com.soldaren.ringtone.show.ui.CameraTextureView;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.VivoPermissionUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RomUtil;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.Iterator;
import java.util.List;

public class TransparentCSPreviewActivity extends SwipeBackActivity {

    private CameraTextureView cameraView;
    private FrameLayout cameraContainer;

    private boolean resumed = false;

    /**
     * Request codes that route results from the two helper screens back into onActivityResult.
     */
    private static final int REQUEST_CODE_ONE_KEY_PERMISSION = 2;
    private static final int REQUEST_CODE_FIX_FAIL = 3;

    private CallBounceButton bounceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_cs_preview);

        initViews();
    }

    private void initViews() {
        // 顶部留出状态栏高度
        RelativeLayout rl_content = (RelativeLayout) findViewById(R.id.preview_group_contain);
        rl_content.setPadding(0, AndroidUtils.getStatusBarHeight(this), 0, 0);
        // Created once and reused across resume cycles; startPreview is called only from the
        // view's onPreviewReady callback, never directly from onResume.
        cameraView = new CameraTextureView(this);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview_container);
        cameraView.setCameraTextureListener(new CameraTextureView.PreviewCallback() {
            @Override
            public void onPreviewReady() {
                cameraView.startPreview();
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvSet = (TextView) findViewById(R.id.local_video_set);
        tvSet.setText("设置为来电秀");
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        findViewById(R.id.adjust_display).setVisibility(View.GONE);
        bounceButton = (CallBounceButton) findViewById(R.id.call_bounce_button);
    }

    public void addCameraView(){
        // Relies on onPause having emptied the container first, because adding a view that still
        // has a parent throws IllegalStateException.
        if(cameraView!=null){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cameraContainer.addView(cameraView, lp);
        }
    }

    public void removeCameraView(){
        // The container holds only the camera view, so the second call from onDestroy after
        // onPause finds nothing left to remove.
        if(cameraContainer!=null){
            cameraContainer.removeAllViews();
        }
    }

    private void enableCallShow(){
        // Turns the call show on, logs the action and an analytics event, then closes this screen;
        // every successful branch of the permission flow ends here.
        CallShowManager.getInstance().setShowType(true);
        RingActionLogger.logVideoAction("transparent", 4, "&from=transparent");
        MobclickAgent.onEvent(TransparentCSPreviewActivity.this,"transparent_theme_usage", "callshow");
        finish();
    }

    private void requestPermissions() {
        // Strictly greater than LOLLIPOP: on API 21 and below the call show is enabled at once,
        // with no permission or accessibility check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            AndPermission.with(this)
                    .runtime()
                    .permission(getRequiredPermissions())
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> strings) {
                            // Runs after the whole set is granted and tries three outcomes in
                            // order: when RomUtil's ROM check matches and VivoPermissionUtil
                            // reports CALL_PHONE as not granted, the settings dialog opens;
                            // otherwise, if accessibility is off and the fix tip has not been
                            // shown, OneKeyPermissionActivity starts for a result; otherwise the
                            // call show is enabled.
                            if (RomUtil.isVivo() && VivoPermissionUtil.getInstance().checkPermission(Manifest.permission
                                    .CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                                showPermissionDialog("[拨打电话]");
                            }else if(!PermissionManager.getInstance().checkAccessibility()&&!PermissionManager.getInstance().isFixTipShown()) {
                                Intent intent = new Intent(TransparentCSPreviewActivity.this, OneKeyPermissionActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_ONE_KEY_PERMISSION);
                            }else{
                                enableCallShow();
                            }
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    // Builds a string like " [a]  [b] " from the names Permission.transformText
                    // returns for the strings passed in. The result is inserted into the dialog
                    // message.
                    StringBuilder permissionStr = new StringBuilder();
                    List<String> permissionNames = Permission.transformText(TransparentCSPreviewActivity.this,
                            strings);
                    Iterator<String> it = permissionNames.iterator();
                    while (it.hasNext()) {
                        String name = it.next();
                        permissionStr.append(" [" + name + "] ");
                    }

                    showPermissionDialog(permissionStr.toString());
                }
            }).start();
        } else {
            enableCallShow();
        }
    }

    private void showPermissionDialog(String permissions) {
        // Builds a dialog that cannot be dismissed by back or an outside touch, naming the missing
        // permissions and the app name. The positive button opens this app's system App info page
        // through ACTION_APPLICATION_DETAILS_SETTINGS with a package URI. Neither button re-checks
        // permissions, so the user must tap the set button again after returning.
        new PermissionDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("在设置-应用-" + getResources().getString(com.umeng.R.string.app_name)
                        + "-权限中开启" + permissions + "权限，以正常使用" + getResources()
                        .getString(com.umeng.R.string.app_name) + "功能")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", PhoneUtil.getAppPackageName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).createAndShow();
    }

    /**
     * Two fixed lists of nine permissions chosen by API level: from O on, ANSWER_PHONE_CALLS,
     * which exists only from API 26, replaces READ_PHONE_STATE. AndPermission calls onGranted only
     * when the whole set is granted and otherwise calls onDenied with the refused ones.
     */
    private String[] getRequiredPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions = new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS
            };
        }
        return permissions;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-attaches the camera view and restarts the bounce;
        // onPause undoes both.
        addCameraView();
        if(bounceButton!=null) {
            bounceButton.startBounce();
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Detaches the camera view whenever another screen, such as app settings or a helper
        // activity, covers this one; onResume re-adds it.
        removeCameraView();
        if(bounceButton!=null) {
            bounceButton.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup; by this point the container is normally already empty.
        resumed = false;
        removeCameraView();
        if(bounceButton!=null) {
            bounceButton.reset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 3 from the one-key screen leads to a fresh accessibility check, which
        // enables the call show when accessibility is on and otherwise escalates to
        // FixFailActivity. Result 1 from FixFailActivity enables the call show without checking
        // again. Any other result from either screen shows a failure toast.
        if (requestCode == REQUEST_CODE_ONE_KEY_PERMISSION) {
            if (resultCode == 3) { //OneKeyPermissionActivity返回值
                if (PermissionManager.getInstance().checkAccessibility()) {
                    enableCallShow();
                    // finish in enableCallShow only schedules the close, so this toast still runs;
                    // it appears only when the fix tip has been shown before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionManager
                            .getInstance().isFixTipShown()) {
                        ToastUtil.show("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
                    }
                } else {
                    openFixFailActivity();
                }
            }else {
                ToastUtil.show("设置失败");
            }
        } else if (requestCode == REQUEST_CODE_FIX_FAIL) {
            if (resultCode == 1) { //FixFailActivity返回值
                enableCallShow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionManager
                        .getInstance().isFixTipShown()) {
                    ToastUtil.show("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
                }
            }else {
                ToastUtil.show("设置失败");
            }
        }
    }

    /**
     * Second-level fallback used when accessibility is still off after the one-key screen; its
     * result returns under REQUEST_CODE_FIX_FAIL.
     */
    private void openFixFailActivity() {
        Intent intent = new Intent(this, FixFailActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FIX_FAIL);
    }

}
