/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed get and put calls and
 * a helper that appends to a '|' separated followings string. Reads go through one cached
 * SharedPreferences and writes through one cached Editor. Each is created on first use from the
 * context of that call and reused after that. A null context falls back to the one stored by
 * setContext, so setContext must run before any call that passes null while the caches are still
 * empty. Every write except putString ends in commitEditor.
 */
package com.soldaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.soldaren.ringtone.RingDDApp;

public class PrefsUtils {
	/**
	 * Created by the first getter and then kept for the process, so the context passed to later
	 * reads is ignored.
	 */
	private static SharedPreferences prefs;
	/**
	 * Shared by every writer. A value staged by one call stays on this Editor and is written along
	 * with the next apply or commit.
	 */
	private static Editor editor;
	private static Context appContext;
	private static final String PREFS_NAME = "ring.soldaren.com";

	// @formatter:off
	public static final String PHONE_SELECT_KEY = "user_ring_phone_select";
	public static final String PHONE_SELECT_NAME_KEY = "user_ring_phone_select_name";
	public static final String ALARM_SELECT_KEY = "user_ring_alarm_select";
	public static final String ALARM_SELECT_NAME_KEY = "user_ring_alarm_select_name";
	public static final String NOTIFICATION_SELECT_KEY = "user_ring_notification_select";
	public static final String NOTIFICATION_SELECT_NAME_KEY = "user_ring_notification_select_name";
	public static final String NOT_SET_KEY = "ringtoneduoduo_not_set";
	public static final String SPLASH_PIC_KEY = "cur_splash_pic";
	// @formatter:on

	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Puts a '|' before the uid and appends it to the stored string, so an empty store plus uid 42
	 * gives "|42", and then uid 7 gives "|42|7". Duplicates are not checked. Reads and writes use
	 * RingDDApp.getContext() rather than the setContext fallback.
	 */
	public static void addFollowing(String followingUid) {
		String oldFollowings = PrefsUtils.getString(RingDDApp.getContext(),
				"user_followings", "");

		String newFollowings = oldFollowings + '|' + followingUid;

		PrefsUtils.putStringApply(RingDDApp.getContext(), "user_followings",
				newFollowings);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		// A null context uses appContext, which only matters while prefs is still null. A key that
		// is absent returns defValue.
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}

		return prefs.getString(key, defValue);
	}

	public static boolean putString(Context context, String key, String value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putString(key, value);

		// Unlike the other writers, this waits for the disk write and returns its real success
		// flag.
		return editor.commit();
	}

    /*
     * editor.apply()方法不等待写入结果，但是需要SDK版本 >= 9 ，
     * 所以需要做版本判断，使用commitEditor()方法代替commit()
     */
	public static boolean putStringApply(Context context, String key,
			String value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putString(key, value);

		// Goes through commitEditor, so on newer devices the return value does not reflect whether
		// the write reached disk.
		return commitEditor(editor);
	}

	public static int getInt(Context context, String key, int defValue) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}

		return prefs.getInt(key, defValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putInt(key, value);

		return commitEditor(editor);
	}

	public static float getFloat(Context context, String key, float defValue) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}

		return prefs.getFloat(key, defValue);
	}

	public static boolean putFloat(Context context, String key, float value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putFloat(key, value);

		return commitEditor(editor);
	}

	public static long getLong(Context context, String key, long defValue) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}

		return prefs.getLong(key, defValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putLong(key, value);

		return commitEditor(editor);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		if (context == null) {
			context = appContext;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}

		return prefs.getBoolean(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		editor.putBoolean(key, value);

		return commitEditor(editor);
	}

	public static boolean remove(Context context, String key) {
		if (context == null) {
			context = appContext;
		}
		if (editor == null) {
			editor = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE).edit();
		}

		// Uses the same shared Editor, so other values staged but not yet written are saved along
		// with the removal.
		editor.remove(key);

		return commitEditor(editor);
	}

	// 高版本使用apply
	private static boolean commitEditor(Editor editor) {
		// From API 9, apply() queues the write and returns at once, so true is reported without
		// knowing the outcome. Older versions use the blocking commit(), which returns the real
		// result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
			return true;
		} else {
			return editor.commit();
		}
	}
}
