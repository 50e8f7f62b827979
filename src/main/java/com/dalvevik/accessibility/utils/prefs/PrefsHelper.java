package com.dalvevik.accessibility.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The permission flags the user confirmed by hand, kept in the library's preferences file.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "accessibility_permission";
    private static PrefsHelper instance;

    private SharedPreferences prefs;

    private PrefsHelper(Context context) {
        refresh(context);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reopens the file so values written by another process are read.
     */
    public void refresh(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
