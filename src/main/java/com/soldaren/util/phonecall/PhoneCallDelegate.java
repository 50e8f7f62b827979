package com.soldaren.util.phonecall;

import android.content.Context;

import com.soldaren.ringtone.phonecall.stats.CallHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-call library's stats, sent as the app's analytics events.
 */
public class PhoneCallDelegate implements CallHelper {

    private boolean enabled = true;

    @Override
    public void start(Context context) {
    }

    @Override
    public String queryInfo(Context context, String key) {
        return "";
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setDebug(boolean isDebug) {
    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public void removeTag(String tag) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop(Context context) {
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void remove(Context context, String name) {
    }

    @Override
    public void track(Context context, String name, String tag) {
        if (enabled) {
            MobclickAgent.onEvent(context, name, tag);
        }
    }

    @Override
    public void trackWithParams(Context context, String name, HashMap<String, String> param) {
        if (enabled) {
            MobclickAgent.onEvent(context, name, param);
        }
    }

    @Override
    public void trackCounted(Context context, String name, Map<String, String> count, int param) {
        if (enabled) {
            MobclickAgent.onEventValue(context, name, count, param);
        }
    }

    @Override
    public void trackList(Context context, List<String> list, int type, String tag) {
        if (enabled) {
            for (String name : list) {
                MobclickAgent.onEvent(context, name, tag);
            }
        }
    }

    @Override
    public void flush(Context context) {
    }

    @Override
    public void cancel(Context context, String name) {
    }
}
