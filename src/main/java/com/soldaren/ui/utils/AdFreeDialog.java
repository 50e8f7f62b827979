package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.util.widget.CustomDialog;

/**
 * Offers to remove the ads in exchange for installing the partner app; tells the listener which
 * way the user chose.
 */
public class AdFreeDialog extends CustomDialog {

    public interface AdFreeDialogListener {
        void onCancel();

        void onReceive();
    }

    public AdFreeDialog(Activity activity, final AdFreeDialogListener listener) {
        super(activity);
        setTitle("免广告");
        setMessage("安装“儿歌多多”即可免费去除广告");
        setButton(BUTTON_POSITIVE, "立即领取", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onReceive();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
