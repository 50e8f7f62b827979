/*
 * Shows a dialog after a wallpaper is set, where the user picks the video play mode and switches
 * desktop sound. Each change is written at once through WallpaperUtil.setWallpaperSetting and
 * reported to MobclickAgent, and mode changes also go to the listener. On cancel, the mute state
 * is compared with the one read at creation to report a net sound change, and then the listener is
 * told. The listener has to be set before the dialog is first shown, or the initial mode callback
 * from onCreate is missed.
 */
package com.soldaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.util.widget.SwitchButton;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.umeng.analytics.MobclickAgent;

public class WallpaperSuccessDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private TextView closeTips, openTips;
    /**
     * The WallpaperUtil.isMuted value read in onCreate; onCancel compares the current isMuted
     * value against it.
     */
    private boolean soundOn;

    public interface WallpaperDialogListener {
        void onDismissed();

        void onModeChanged(String mode);
    }

    private WallpaperDialogListener listener;

    public void setListener(WallpaperDialogListener listener) {
        this.listener = listener;
    }

    public WallpaperSuccessDialog(Context context) {
        super(context, R.style.MelnoDexDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wallpaper_success);

        findViewById(R.id.close_btn).setOnClickListener(this);
        setupVideoMode();

        SwitchButton switchButton = (SwitchButton) findViewById(R.id.sound_switch);
        closeTips = (TextView) findViewById(R.id.close_tips);
        closeTips.setVisibility(View.GONE);
        openTips = (TextView) findViewById(R.id.open_tips);
        soundOn = WallpaperUtil.isMuted(getContext());
        updateCloseTipVisibility(soundOn);
        // The switch shows sound as on, so it is set to the inverse of the mute flag.
        switchButton.setSwitchStatus(!soundOn);
        switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton b, boolean newStatus) {
                // Switching on stores wp_mute "false" and reveals the close tip. Switching off
                // stores "true" and leaves the tip as it was.
                WallpaperUtil.setWallpaperSetting(getContext(), "wp_mute", newStatus ? "false" : "true");
                updateCloseTipVisibility(!newStatus);
                ToastUtil.show(newStatus ? "桌面声音已开启" : "桌面声音已关闭");
            }
        });
        setOnCancelListener(this);
    }

    private void setupVideoMode() {
        RadioButton autoMode = (RadioButton) findViewById(R.id.mode_auto);
        RadioButton fullMode = (RadioButton) findViewById(R.id.mode_full);
        String mode = WallpaperUtil.getVideoMode(getContext());
        // Any stored mode other than the auto value, including none, checks full mode.
        if ("wp_video_mode_auto".equals(mode)) {
            autoMode.setChecked(true);
        } else {
            fullMode.setChecked(true);
        }
        if (listener != null) {
            listener.onModeChanged(mode);
        }

        // The change listener is attached only after the initial check, so restoring the saved
        // mode neither rewrites the setting nor logs an event.
        RadioGroup group = (RadioGroup) findViewById(R.id.video_mode);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String mode;
                if (checkedId == R.id.mode_auto) {
                    mode = "wp_video_mode_auto";
                } else {
                    mode = "wp_video_mode_full";
                }
                WallpaperUtil.setWallpaperSetting(getContext(), "wp_video_mode", mode);
                // The label names the transition: choosing auto logs "full2auto" and choosing full
                // logs "auto2full".
                MobclickAgent.onEvent(getContext(), "wallpaper_video_play_mode", "wp_video_mode_auto".equals(mode) ? "full2auto" : "auto2full");
                if (listener != null) {
                    listener.onModeChanged(mode);
                }
            }
        });
    }

    /**
     * Only ever reveals the tip, and only when the argument is false; it never hides it again.
     */
    private void updateCloseTipVisibility(boolean mute) {
        if (!mute && closeTips.getVisibility() == View.GONE) {
            closeTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        boolean currentSound = WallpaperUtil.isMuted(getContext());
        // Fires only for a net change: muted at creation and unmuted at cancel logs "off2on",
        // while toggling back and forth logs nothing.
        if (soundOn != currentSound) {
            MobclickAgent.onEvent(getContext(), "change_wallpaper_sound", currentSound ? "on2off" : "off2on");
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
