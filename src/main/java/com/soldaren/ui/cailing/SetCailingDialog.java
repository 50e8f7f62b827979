/*
 * Asks the user to confirm setting a ring as the newest ring-back tone and passes the RingData to
 * ConfirmListener on confirm. onCreate shows the ring name when one is given and shows either the
 * VIP or the normal tips block. While the dialog is visible, PlayerService playback is locked.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;

/**
 * 设置彩铃对话框
 */
public class SetCailingDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "InputPhoneNumDialog";
    private Context context;
    private ConfirmListener listener;
    private RingData ringData;

    public SetCailingDialog(Context context, RingData ringData, int theme, ConfirmListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.ringData = ringData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_cailing);
        // Outside touches are ignored, so the dialog closes only through its two buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.positiveButton).setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);
        TextView tvPhoneNo = (TextView) findViewById(R.id.tv_input_phone_no);
        // With no RingData the question line is hidden, and confirm passes null to the listener.
        if (ringData == null) {
            tvPhoneNo.setVisibility(View.GONE);
        } else {
            tvPhoneNo.setVisibility(View.VISIBLE);
            String name = ringData.name;
            // A 25-character name becomes its first 20 characters plus "...", 23 in all; 20 or
            // fewer stay unchanged.
            if (name.length() > 20) {
                name = name.substring(0, 20) + "...";
            }
            tvPhoneNo.setText("确定将 “" + name + "” 设置为最新彩铃吗？");
        }

        View vipLayout = findViewById(R.id.set_cailing_tips_vip);
        View normalLayout = findViewById(R.id.set_cailing_tips);
        if (ModMgr.getUserInfoMgr().isVip()) {
            vipLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop bracket the visible period, so the lock is released on every close
        // path, including back.
        PlayerService.setPlayLocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setPlayLocked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                if (listener != null) {
                    listener.onConfirm(ringData);
                }
                dismiss();
                break;
            case R.id.negativeButton:
                dismiss();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm(RingData ringData);
    }
}
