package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.widget.CustomDialog;

/**
 * Asks the user to make the app the default phone app, which the call show needs. Confirming
 * calls the listener, or without one starts the system's default-dialer request.
 */
public class VideoPermissionDialog extends CustomDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public VideoPermissionDialog(Activity activity) {
        this(activity, null);
    }

    public VideoPermissionDialog(final Activity activity, final ConfirmListener listener) {
        super(activity);
        setTitle("开启来电秀");
        setMessage("来电秀需要将本应用设为默认电话应用，才能在来电时显示视频");
        setButton(BUTTON_POSITIVE, "去设置", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    PermissionUtils.requestSelfAsDefaultDialer(activity, 0);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
