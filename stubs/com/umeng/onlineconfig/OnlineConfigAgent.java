// Stand-in for Umeng's online config SDK (com.umeng.onlineconfig, not on Maven Central): there is
// no remote config here, so every key reads as "" (never null) and the callers' defaults hold.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
