package com.soldaren.ringtone.phonecall.incallui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;

import java.io.File;

/**
 * The call show behind the incoming call: available while the switch is on and, for the video
 * show, its file is there; the video plays muted in a loop.
 */
public class CallPreviewController {

    private Context context;
    private FrameLayout container;

    public CallPreviewController(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public boolean isAvailable() {
        CallManager manager = CallManager.getInstance();
        if (!manager.isSwitchOn()) {
            return false;
        }
        if (manager.getShowType() == 1) {
            return true;
        }
        String path = manager.getVideoPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Plays the call show video in the container.
     */
    public void showPlaceholder() {
        String path = CallManager.getInstance().getVideoPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        VideoView videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
            }
        });
        videoView.setVideoPath(path);
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.start();
    }
}
