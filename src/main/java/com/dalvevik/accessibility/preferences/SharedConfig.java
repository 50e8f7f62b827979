package com.dalvevik.accessibility.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the downloaded rom config: its cloud version and the time of the last fetch.
 */
public class SharedConfig {

    private static final String PREFS_NAME = "accessibility_config";
    private static final String KEY_CLOUD_VERSION = "cloud_version";
    private static SharedConfig instance;

    private SharedPreferences prefs;

    private SharedConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SharedConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getCloudVersion() {
        return prefs.getInt(KEY_CLOUD_VERSION, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
