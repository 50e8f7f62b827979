/*
 * Reads and changes the phone's default call ringtone, notification sound and alarm sound. To read
 * a default, it takes the URI from RingtoneManager, turns it into a file path with getPathFromUri,
 * and matches that path, ignoring case, against MediaStore audio rows listed by getRingtoneItems.
 * When nothing matches, it returns an item with an empty path and a localized "unknown" title. To
 * write, setDefaultRingtone sets the platform default and then writes brand-specific
 * Settings.System keys through the setManufacturer* helpers. The static setRingtone* entry points
 * first check the modify-system-settings permission, ask for it through a dialog and the
 * AndPermission settings screen if needed, and then hand over to SetRingDialog.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类，主要是获取系统中alarm、notification、Ringtone三种铃声文件列表信息。
 */

public class SystemRingtoneUtils {
	private final static String TAG = "SystemRingtoneUtils";
	/**
	 * Kept for the object's lifetime. Every instance method gets its content resolver, resources
	 * and RingtoneManager through it.
	 */
	private Context mContext;

	/**
	 * This is a non-static inner class, so it needs an enclosing SystemRingtoneUtils instance.
	 * getDefaultRingtones always returns it with all three fields non-null.
	 */
	public class DefaultRingtones {
		public RingtoneItem ringtone = null;
		public RingtoneItem notification = null;
		public RingtoneItem alarm = null;
	}
	
	/**
	 * path is the MediaStore DATA path, or "" for a row with no path or for an "unknown" fallback
	 * item. duration comes from the DURATION column and is 0 for fallbacks.
	 */
	public class RingtoneItem {
		public String path;
		public String title;
		public int duration = 0;

		/**
		 * getRingtoneItems uses this constructor and fills each field from the cursor afterwards.
		 */
		public RingtoneItem() {
		
		}
		
		public RingtoneItem(String path, String title, int duration) {
			this.path = path;
			this.title = title;
			this.duration = duration;
		}
	}
	
	/**
	 * 一般来讲，Context.getApplicationContext() 返回的context适用于保存长期引用状态。
	 */

	public SystemRingtoneUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * 返回指定类型的默认音乐。
	 * @param type 音乐类型，参见RingtoneManager的TYPE_ALARM，TYPE_NOTIFICATION
	 * 和TYPE_RINGTONE等常量。
	 */
	public Ringtone getDefaultRingtone(int type)
	{
		// The URI is whatever the system setting currently holds for this type. The Ringtone is
		// then resolved from that URI.
		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, type);
		return RingtoneManager.getRingtone(mContext, ringtoneUri);
	}

	/**
	 * 返回指定类型的所以铃声文件列表。
	 * @param type 音乐类型，参见RingtoneManager的TYPE_ALARM，TYPE_NOTIFICATION
	 * 和TYPE_RINGTONE等常量。
	 */
	public List<Ringtone> getRingtones(int type)
	{
		List<Ringtone> ringtones = new ArrayList<Ringtone>();
		// A new RingtoneManager is created on each call. Its cursor lists the sounds of the given
		// type.
		RingtoneManager rtmgr = new RingtoneManager(mContext);
		rtmgr.setType(type);

		Cursor cursor = rtmgr.getCursor();
		int nCount = cursor.getCount();
		// Index i of the manager's cursor becomes element i of the list, so list positions match
		// the positions getRingtoneAt expects.
		for(int i = 0; i < nCount; i++) {
			ringtones.add(rtmgr.getRingtone(i));
		}
		return ringtones;
	}

	/**
	 * pos indexes a fresh manager's cursor for this type. It is only meaningful if it came from
	 * the same type's ordering, such as a getRingtones result.
	 */
	public Ringtone getRingtoneAt(int type, int pos)
	{
		RingtoneManager rtmgr = new RingtoneManager(mContext);
		rtmgr.setType(type);
		return rtmgr.getRingtone(pos);
	}

	/*
	该函数获取手机中指定类型的默认铃声的信息，包括路径和铃声名称
	参数：
	@int ringType, 获取的铃声的类型，可选闹铃，铃声，通知三种
	先在内部文件中查找路径匹配的铃声，找不到再到外部文件中查找。
	*/
	public RingtoneItem getDefaultRingtoneItem(int ringType) {
		// Finds the MediaStore row whose path matches the current default for ringType. It
		// searches internal storage first, then external storage, and returns the first match.
		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, ringType);
		String defaultRingtonePath;
		// With no default URI the path is "". Both loops also check ringtoneUri != null, so
		// nothing can match and the fallback item is returned.
		if (ringtoneUri == null) {
			defaultRingtonePath = "";
		} else {
			defaultRingtonePath = getPathFromUri(ringtoneUri);
		}

		// A null list, which means the query failed, is skipped, and the external search still
		// runs.
		List<RingtoneItem> internalItems = getRingtoneItems(ringType, true);
		if (internalItems != null) {
			for (RingtoneItem item : internalItems) {
				// The comparison ignores case. For example, a default of /system/media/audio/a.ogg
				// matches a row stored as /system/media/audio/A.ogg.
				if (ringtoneUri != null && item.path.equalsIgnoreCase(defaultRingtonePath)) {
					return item;
				}
			}
		}

		List<RingtoneItem> externalItems = getRingtoneItems(ringType, false);
		if (externalItems != null) {
			for (RingtoneItem item : externalItems) {
				if (ringtoneUri != null && item.path.equalsIgnoreCase(defaultRingtonePath)) {
					return item;
				}
			}
		}

		String Title = "";
		// Only the three single types get a title. TYPE_ALL or any other value returns an item
		// whose title and path are both "".
		switch (ringType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			Title = mContext.getResources().getString(R.string.unknown_notification);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			Title = mContext.getResources().getString(R.string.unknown_ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			Title = mContext.getResources().getString(R.string.unknown_alarm);
			break;
		}
		// Callers can recognise "not found" by the empty path.
		return new RingtoneItem("", Title, 0);
	}

	/*
	该函数获取手机中设置的铃声、消息音和闹铃的信息，包括路径和铃声名称
	 */
	public DefaultRingtones getDefaultRingtones() {
		DefaultRingtones defaultRingtones = new DefaultRingtones();

		// Each of the three defaults is resolved to a path up front, so the MediaStore lists are
		// fetched only once below.
		Uri ringtoneDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
		String defaultRingtonePath;
		if (ringtoneDefaultUri == null) {
			defaultRingtonePath = "";
		} else {
			defaultRingtonePath = getPathFromUri(ringtoneDefaultUri);
		}

		Uri notificationDefaultUri = null;
		//OPPO的短信通知铃声读取自己的那一套配置
		if (Build.BRAND.equalsIgnoreCase("OPPO")) {
			String oppoNotificationPath = android.provider.Settings.System.getString(mContext.getContentResolver(), "oppo_sms_notification_sound");
			if (!StringUtils.isEmpty(oppoNotificationPath)) {
				notificationDefaultUri = Uri.parse(oppoNotificationPath);
			}
		} else {
			notificationDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
		}
		String defaultNotificationPath;
		if (notificationDefaultUri == null) {
			defaultNotificationPath = "";
		} else {
			defaultNotificationPath = getPathFromUri(notificationDefaultUri);
		}

		Uri alarmDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
		String defaultAlarmPath;
		if (alarmDefaultUri == null) {
			defaultAlarmPath = "";
		} else {
			defaultAlarmPath = getPathFromUri(alarmDefaultUri);
		}

		Logger.d(TAG, "def Ringtone: " + defaultRingtonePath);
		Logger.d(TAG, "def notification: " + defaultNotificationPath);
		Logger.d(TAG, "def alarm: " + defaultAlarmPath);

		// One TYPE_ALL query per storage covers all three kinds. Each row is checked against all
		// three paths, so one file can fill more than one slot.
		List<RingtoneItem> internalItems = getRingtoneItems(RingtoneManager.TYPE_ALL, true);
		if (internalItems != null) {
			for (RingtoneItem item : internalItems) {
				// The isEmpty check stops rows with an empty path (null DATA) from matching an
				// unset default, which is also "".
				if (!StringUtils.isEmpty(defaultRingtonePath) && item.path.equalsIgnoreCase(defaultRingtonePath)) {
					defaultRingtones.ringtone = item;
				}

				if (!StringUtils.isEmpty(defaultNotificationPath) && item.path.equalsIgnoreCase(defaultNotificationPath)) {
					defaultRingtones.notification = item;
				}

				if (!StringUtils.isEmpty(defaultAlarmPath) && item.path.equalsIgnoreCase(defaultAlarmPath)) {
					defaultRingtones.alarm = item;
				}
			}
		}

		// The external pass runs after the internal one and overwrites fields it matches, so here
		// an external match wins. In getDefaultRingtoneItem the internal match wins instead.
		List<RingtoneItem> externalItems = getRingtoneItems(RingtoneManager.TYPE_ALL, false);
		if (externalItems != null) {
			for (RingtoneItem item : externalItems) {
				if (!StringUtils.isEmpty(defaultRingtonePath) && item.path.equalsIgnoreCase(defaultRingtonePath)) {
					defaultRingtones.ringtone = item;
				}

				if (!StringUtils.isEmpty(defaultNotificationPath) && item.path.equalsIgnoreCase(defaultNotificationPath)) {
					defaultRingtones.notification = item;
				}

				if (!StringUtils.isEmpty(defaultAlarmPath) && item.path.equalsIgnoreCase(defaultAlarmPath)) {
					defaultRingtones.alarm = item;
				}
			}
		}

		// These three fallbacks guarantee that every field is non-null, so callers can read title
		// and path without a null check.
		if (defaultRingtones.alarm == null) {
			String Title = mContext.getResources().getString(R.string.unknown_alarm);
			defaultRingtones.alarm = new RingtoneItem("", Title, 0);
		}

		if (defaultRingtones.notification == null) {
			String Title = mContext.getResources().getString(R.string.unknown_notification);
			defaultRingtones.notification = new RingtoneItem("", Title, 0);
		}

		if (defaultRingtones.ringtone == null) {
			String Title = mContext.getResources().getString(R.string.unknown_ringtone);
			defaultRingtones.ringtone = new RingtoneItem("", Title, 0);
		}

		return defaultRingtones;
	}


	/**
	 * Turns a sound URI into a file path. A file: URI is cut as text, and any other URI is looked
	 * up through the MediaStore DATA column. Every failure returns "", never null.
	 */
	private String getPathFromUri(Uri defaultRingtoneUri) {
		if (defaultRingtoneUri == null) {
			return "";
		}
		if (defaultRingtoneUri.toString().startsWith("file") && defaultRingtoneUri.toString().length() > 8) {
			return defaultRingtoneUri.toString().substring(7, defaultRingtoneUri.toString().length());
		}

		String[] cols = new String[] { MediaStore.Audio.Media.DATA };
		ContentResolver resolver = mContext.getContentResolver();
		
		try
		{
			// Only the DATA column is requested. A null cursor, an empty result, a missing column
			// or any exception all end with "".
			Cursor cursor = resolver.query(defaultRingtoneUri, cols, null, null, null);
			if (cursor == null) {
				return "";
			}
	
			if (cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				if (col != -1) {
					String Path = cursor.getString(col);
					return Path;
				}
			}
	
			return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/*
	该函数获取手机中ringType铃声类型的文件信息，包括路径和铃声名称
	参数：
	@int ringType, 文件的类型，可选闹铃，铃声，通知三种，或全部
	@boolean bInternal, 如果为true，则到内部文件中查找；如果为false，则到外部文件中查找
	*/
	public List<RingtoneItem> getRingtoneItems(int ringType, boolean bInternal)
	{
		// The selection keeps rows where the type flag is not "0". For example, TYPE_ALARM gives
		// is_alarm != ? with the argument "0".
		List<RingtoneItem> items = new ArrayList<RingtoneItem>();

		ContentResolver resolver = mContext.getContentResolver();
		
		String sel_string = "";
		switch(ringType)
		{
		case RingtoneManager.TYPE_RINGTONE :
			sel_string = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			sel_string = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
			break;
		case RingtoneManager.TYPE_ALARM :
			sel_string = MediaStore.Audio.Media.IS_ALARM + " != ?";
			break;
		case RingtoneManager.TYPE_ALL :
			// The three placeholders are joined with or, so a row flagged as any kind is included.
			// This query needs exactly three "0" arguments.
			sel_string = MediaStore.Audio.Media.IS_RINGTONE + " != ? or "
					+ MediaStore.Audio.Media.IS_NOTIFICATION+ " != ? or "
					+ MediaStore.Audio.Media.IS_ALARM + " != ?";
			break;
		}

		Cursor cursor;
		try
		{
			// TYPE_ALL gets its own branch so that the number of selection arguments matches the
			// number of ? placeholders in sel_string.
			if(ringType != RingtoneManager.TYPE_ALL) {
				cursor = resolver.query(bInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
						sel_string, new String[]{ "0" }, MediaStore.Audio.Media._ID + " asc");
			}
			else {
				cursor = resolver.query(bInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
						sel_string, new String[]{ "0", "0", "0" }, MediaStore.Audio.Media._ID + " asc");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cursor = null;
		}
		// Returns null when the query threw an exception or gave no cursor. No matching rows gives
		// an empty list instead, which is why callers check for null separately.
		if(cursor == null) 
			return null;
		while(cursor.moveToNext()) {
			RingtoneItem ringType_item = new RingtoneItem();
			// getColumnIndex is reliable here because DATA, TITLE and DURATION were all requested
			// in the projection above. A null path or title becomes "" so that later
			// equalsIgnoreCase calls are safe.
			ringType_item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			if (ringType_item.path == null)
			{
				ringType_item.path = "";
			}

			ringType_item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			if (ringType_item.title == null)
			{
				ringType_item.title = "";
			}

			ringType_item.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			
			items.add(ringType_item);
		}
		// The cursor is closed only after all rows have been copied into RingtoneItem objects, so
		// the returned list does not depend on it.
		cursor.close();
			
		return items;
	}

	/**
	 * A failure in the platform call, for example when settings cannot be written, is logged and
	 * swallowed. The brand-specific SMS and notification keys are then written with the same URI
	 * whatever ringType is.
	 */
	public void setDefaultRingtone(int ringType, Uri toneUri, String fildPath, String fildTitle) {
		try {
			RingtoneManager.setActualDefaultRingtoneUri(mContext, ringType, toneUri);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(e);
		}
		setManufacturerSmsRingtone(mContext, toneUri, fildPath, fildTitle);
	}

	/**
	 * 按手机厂商写入系统设置中的来电铃声
	 *
	 * @param context 上下文
	 * @param toneUri 设置为默认铃声的铃声Uri
	 * @param filePath path
	 * @param title title
	 * @return 总是返回false
	 */
	public static boolean setManufacturerRingtone(Context context, Uri toneUri, String filePath, String title) {
		// Each brand check is a separate if, so a device matching several checks gets every
		// matching write. One try block wraps them all, so the first exception skips the rest. The
		// generic "ringtone" key is written only for a non-null URI, but the brand keys receive
		// null when toneUri is null.
		try {
			if (toneUri != null) {
				Logger.d(TAG, "setManufacturerRingtoneRing, ringtone uri:" + toneUri.toString());
			}

			if (toneUri != null) {
				Settings.System.putString(context.getContentResolver(), "ringtone", toneUri.toString());
			}

			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				Settings.System.putString(context.getContentResolver(), "ringtone_sim2", toneUri != null ? toneUri.toString() : null);
			}

			// Xiaomi is detected by brand or by a manufacturer string containing xiaomi. The
			// generic "ringtone" key is written again here, this time even when the URI is null.
			if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
				Settings.System.putString(context.getContentResolver(), "ringtone", toneUri != null ? toneUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", toneUri != null ? toneUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", toneUri != null ? toneUri.toString() : null);
			}

			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				Settings.System.putString(context.getContentResolver(), "ringtone_sim2", toneUri != null ? toneUri.toString() : null);
			}

			if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
				Settings.System.putString(context.getContentResolver(), "ringtone2", toneUri != null ? toneUri.toString() : null);
			}

			if (Build.BRAND.equalsIgnoreCase("samsung")) {
				Settings.System.putString(context.getContentResolver(), "ringtone_2", toneUri != null ? toneUri.toString() : null);

				// Builds a query-style value of the form ?path=<encoded path>&title=<encoded
				// title>&is_drm=0&is_cached=1, stored under the Samsung second-slot key.
				String str = new StringBuilder().append("?path=").append(StringUtils.urlEncode(filePath)).append("&title=").
						append(StringUtils.urlEncode(title)).append("&is_drm=0").append("&is_cached=1").toString();
				Logger.d(TAG, "params:" + str);
				Settings.System.putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH", str);
			}

			if (Build.BRAND.equalsIgnoreCase("TCT")) {
				Settings.System.putString(context.getContentResolver(), "ringtone2", toneUri != null ? toneUri.toString() : null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns true when every write for the matching brands finished, and false on the first
	 * exception. Writes that came before the exception stay in place.
	 */
	public static boolean setManufacturerSmsRingtone(Context context, Uri toneUri, String filePath, String title) {
		try {
			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				Settings.System.putString(context.getContentResolver(), "message_sound", toneUri != null ? toneUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "message_sound_sim2", toneUri != null ? toneUri.toString() : null);
			}
			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				Settings.System.putString(context.getContentResolver(), "oppo_sms_notification_sound", toneUri != null ? toneUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "notification_sim2", toneUri != null ? toneUri.toString() : null);
			}

			if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
				Settings.System.putString(context.getContentResolver(), "sms_received_sound", toneUri == null ? null : toneUri.toString());
				Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", toneUri == null ? null : toneUri.toString());
				Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", toneUri != null ? toneUri.toString() : null);
			}

			// mms_sound and mms_sound_file_path are written only when PhoneUtil reports support
			// for them. The file path is stored as given, without encoding.
			if (PhoneUtil.supportsMmsSoundSetting()) {
				Settings.System.putString(context.getContentResolver(), "mms_sound", toneUri != null ? toneUri.toString() : null);
				Settings.System.putString(context.getContentResolver(), "mms_sound_file_path", filePath);

			}
			if (Build.BRAND.equalsIgnoreCase("samsung")) {
				Settings.System.putString(context.getContentResolver(), "notification_sound_2", toneUri != null ? toneUri.toString() : null);
				// Same ?path=...&title=...&is_drm=0&is_cached=1 format as in
				// setManufacturerRingtone, stored under the notification second-slot key.
				String str = new StringBuilder().append("?path=").append(StringUtils.urlEncode(filePath)).append("&title=").
						append(StringUtils.urlEncode(title)).append("&is_drm=0").append("&is_cached=1").toString();
				Settings.System.putString(context.getContentResolver(), "notification_sound_2_CONSTANT_PATH" , str);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Only OPPO and vivo have keys written here. Other brands return true without writing
	 * anything.
	 */
	public static boolean setManufacturerAlarmRingtone(Context context, Uri tr, String path) {
		try {
			if (Build.BRAND.equalsIgnoreCase("OPPO")) {
				Settings.System.putString(context.getContentResolver(), "oppo_default_alarm", tr != null ? tr.toString() : null);
			}
			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				Settings.System.putString(context.getContentResolver(), "bbk_alarm_alert", tr != null ? tr.toString() : null);
			}
		}  catch (Exception e) {
			return false;
		}

		return true;
	}

	/*
	  获取指定类型的铃声列表中每个铃声的标题（游标第1列）
	 */
	public List<String> getRingtonePaths(int ringType)
	{
		// Column 1 of the RingtoneManager cursor is read for each row. Checking moveToFirst first
		// means an empty cursor returns an empty list.
		List<String> paths = new ArrayList<String>();
		RingtoneManager rtmgr = new RingtoneManager(mContext);
		rtmgr.setType(ringType);
		Cursor cursor = rtmgr.getCursor();
	    if (cursor.moveToFirst()) {
	    	do {
	    		String tone = cursor.getString(1);
	    		paths.add(tone);
		    } while (cursor.moveToNext());
	    }
		return paths;
	}

	/*
	  获取指定类型的铃声列表中的某一个铃声的Uri路径
	 */
	public String getRingtoneUri(int ringType, int pos, String defaultUri)
	{
		// pos indexes this type's cursor in a fresh manager. When it yields no URI, the caller's
		// defaultUri is returned unchanged.
		RingtoneManager rtmgr = new RingtoneManager(mContext);
		rtmgr.setType(ringType);
		Uri uri = rtmgr.getRingtoneUri(pos);
		if(uri == null)
		{
			return defaultUri;
		}
		return uri.toString();
	}
	 
	/*
	  根据URI返回指定的铃声
	 */
	public Ringtone getRingtoneFromUri(int ringType, String uri)
	{
		RingtoneManager rtmgr = new RingtoneManager(mContext);
		rtmgr.setType(ringType);
		// The string is parsed as given, and the Ringtone comes from the static lookup on that
		// URI.
		Uri toneUri = Uri.parse(uri);
		return RingtoneManager.getRingtone(mContext, toneUri);
	}

	/**
	 * 设置指定的铃声为系统默认铃声。
	 *
	 * @param activity 上下文对象
	 * @param ring     需要设置的铃声
	 * @param ringtype 传给设置铃声对话框的参数
	 */
	public static void setRingtone(Context activity, final RingData ring, final String ringtype) {
		// Always uses force mode and never adds the ring to favorites.
		setRingtoneChecked(activity, ring, ringtype, false, true);
	}

	/**
	 * Adds the ring to favorites only when bFavorite is true, and always turns force mode off.
	 */
	public static void setRingtoneWithFavorite(Context activity, final RingData ring, final String ringtype, final boolean bFavorite) {
		setRingtoneChecked(activity, ring, ringtype, bFavorite, false);
	}

	/**
	 * A null ring does nothing. With write-settings permission, applyRingtone runs at once.
	 * Without it, a dialog is shown and nothing is applied unless the user goes on to grant the
	 * permission.
	 */
	public static void setRingtoneChecked(final Context context, final RingData ring, final String ringtype, final boolean bFavorite, final boolean forceMode) {
		if (ring == null) {
			return;
		}
		// 没有"修改系统设置"权限时，需要弹框申请
		if (PhoneUtil.canWriteSettings(context)) {
			applyRingtone(context, ring, ringtype, bFavorite, forceMode);
		} else {
			new CustomDialog.AlertDialogBuilder(context)
					.setTitle("铃声设置提示")
					.setMessage("开启应用[修改系统设置]权限才能成功设置手机铃声哦")
					.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Starts the permission flow before closing the dialog. The ring is
							// applied later from the AndPermission callback, not here.
							requestWriteSettingsPermission(context, ring, ringtype, bFavorite, forceMode);
							dialogInterface.cancel();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).create().show();


		}
	}

	private static void requestWriteSettingsPermission(final Context context, final RingData ring, final String ringtype, final boolean bFavorite, final boolean forceMode) {
		// Opens the system settings page through AndPermission. The onGranted callback then
		// applies the ring, and onDenied only shows a toast.
		AndPermission.with(context)
				.setting()
				.onGranted(new Action<Void>() {
					@Override
					public void onAction(Void notUse) {
						applyRingtone(context, ring, ringtype, bFavorite, forceMode);
					}
				})
				.onDenied(new Action<Void>() {
					@Override
					public void onAction(Void notUse) {
						ToastUtil.show("修改铃声需开启‘修改系统设置’权限");
					}
				})
				.start();
	}


	private static void applyRingtone(Context context, final RingData ring, final String ringtype, final boolean bFavorite,
									 final boolean forceMode) {
		// The ring is added to favorites before the dialog opens, so it stays in favorites even if
		// the dialog is then dismissed.
		if (bFavorite) {
			ModMgr.getUserListMgr().addRing(ring, "favorite_ring_list");
		}
		SetRingDialog dlg = new SetRingDialog(context, ring, ringtype);
		// forceMode is passed on before show() so the dialog opens with that mode already set.
		dlg.setForceMode(forceMode);
		dlg.show();
	}
}
