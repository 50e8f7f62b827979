/*
 * Wraps a single private SharedPreferences file, named by PREFS_NAME, in static getters and
 * setters. The first getter call creates the prefs object from whatever Context it receives, and
 * the first setter call creates one editor that later writes reuse. putStringSync commits and
 * returns the real write result. The other writers go through commitEditor, which on API 9 and
 * above reports success as soon as the change is queued.
 */
package com.yanzhenjie.permission.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SpUtils {

    private static final String PREFS_NAME = "duoshow.soldaren.com";
    /**
     * Bound to the Context given on first use; Contexts passed on later calls are ignored.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is shared by every write method, and each of them commits or applies straight
     * after its single change.
     */
    private static SharedPreferences.Editor editor;

    public static String getString(Context activity, String key) {
        // A null default means a missing key yields null.
        return getString(activity, key, null);
    }

    public static String getString(final Context activity, String key, String def) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // As with SharedPreferences generally, reading a key stored under another type throws
        // ClassCastException; the other typed getters behave the same way.
        return prefs.getString(key, def);
    }

    public static boolean putStringSync(final Context activity, String key, String v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putString(key, v);
        // commit blocks until the write reaches storage and returns whether it succeeded.
        return editor.commit();
    }

    public static boolean putString(final Context activity, String key, String v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putString(key, v);
        return commitEditor(editor);
    }

    public static int getInt(final Context activity, String key, int def) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, def);
    }

    public static boolean putInt(final Context activity, String key, int v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putInt(key, v);
        return commitEditor(editor);
    }

    public static float getFloat(final Context activity, String key, float def) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getFloat(key, def);
    }

    public static boolean putFloat(final Context activity, String key, float v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putFloat(key, v);
        return commitEditor(editor);
    }

    public static long getLong(final Context activity, String key, long def) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, def);
    }

    public static boolean putLong(final Context activity, String key, long v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putLong(key, v);
        return commitEditor(editor);
    }

    public static boolean remove(final Context activity, String key) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.remove(key);
        return commitEditor(editor);
    }

    public static boolean putBoolean(Context activity, String key, boolean v) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.putBoolean(key, v);
        return commitEditor(editor);
    }

    public static boolean getBoolean(Context activity, String key, boolean def) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, def);
    }


    /**
     * Does exactly what remove does.
     */
    public static boolean removeKey(Context activity, String key) {
        if (editor == null) {
            editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        editor.remove(key);
        return commitEditor(editor);
    }

    private static boolean commitEditor(SharedPreferences.Editor editor) {
        // From GINGERBREAD (API 9) on, apply writes to disk in the background, so true means only
        // that the change reached memory. Older versions block on commit and return its result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
            return true;
        }
        return editor.commit();
    }


}
