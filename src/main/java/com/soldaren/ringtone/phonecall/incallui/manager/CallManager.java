package com.soldaren.ringtone.phonecall.incallui.manager;

import android.content.Context;

import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.util.PrefsUtils;

/**
 * The call show settings the in-call screen uses: the video, its aspect, the switch and the show
 * type (0 video, 1 transparent camera). Read from the app's preferences on first use, then kept up
 * to date by VideoDataService.
 */
public class CallManager {

    private String videoPath;
    private String videoId;
    private float aspect;
    private boolean switchOn;
    private int showType;

    private CallManager() {
        Context context = PhoneCallManager.getContext();
        if (context != null) {
            videoPath = PrefsUtils.getString(context, "video_path");
            videoId = PrefsUtils.getString(context, "video_id");
            aspect = PrefsUtils.getFloat(context, "video_aspect", 0f);
            switchOn = PrefsUtils.getBoolean(context, "call_show_switch", false);
            showType = PrefsUtils.getInt(context, "call_show_type", 0);
        }
    }

    private static class Holder {
        private static final CallManager INSTANCE = new CallManager();
    }

    public static CallManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void setVideo(String path, String id, float aspect, boolean switchOn, int showType) {
        this.videoPath = path;
        this.videoId = id;
        this.aspect = aspect;
        this.switchOn = switchOn;
        this.showType = showType;
    }

    public synchronized void setSwitch(boolean on) {
        this.switchOn = on;
    }

    public synchronized void setShowType(boolean on, int showType) {
        this.switchOn = on;
        this.showType = showType;
    }

    /**
     * The show type: 1 shows the camera, any other value the video.
     */
    public synchronized int getShowType() {
        return showType;
    }

    public synchronized String getVideoPath() {
        return videoPath;
    }

    public synchronized boolean isSwitchOn() {
        return switchOn;
    }
}
