/*
 * Reads this app's permission states on the vendor's builds in two ways: a permission-manager
 * service reached by reflection for runtime permissions, and content-provider queries for the
 * background start, lock-screen and background-activity switches. Each provider query tries one
 * authority first and then a fallback authority. The singleton constructor resolves the reflected
 * methods once, and checkPermission reuses them on every call. The check methods return 0 only for
 * one specific state read from their source, and 1 in every other case, including on failure. It
 * also picks a settings activity to open, choosing by the OS display id and by the version code of
 * the security app package.
 */
package com.soldaren.ui.video.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.RomUtil;
import com.soldaren.util.SystemPropertyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 权限包名：com.vivo.permissionmanager
 */
public class VivoPermissionUtil {
	private static final String TAG = "VivoPermissionUtil";

	/**
	 * Application context taken once at construction; if it is null, checkAppPermission returns 1.
	 */
	private Context context;

	/**
	 * Set by the constructor through reflection and left null if any earlier lookup throws;
	 * checkAppPermission then returns 1 without trying.
	 */
	private Method getAppPermissionMethod;
	private Method getVPTypeMethod;
	private Method getVPTypeIdMethod;

	/**
	 * Object returned by the static getVPM call; it is the receiver for every getAppPermission
	 * call.
	 */
	private Object  vpManager;

	/**
	 * The DENIED and WARNING ints from the info class. A state equal to either makes
	 * checkAppPermission return 1, and a deniedValue of -1 turns off the two-bit mask.
	 */
	private int deniedValue, warningValue;

	private boolean versionSupported;

	/**
	 * Holder idiom: the instance and all its reflection work are created on the first call, and
	 * class initialisation makes that thread safe.
	 */
	public static VivoPermissionUtil getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static VivoPermissionUtil instance = new VivoPermissionUtil();
	}

	private VivoPermissionUtil() {
		context = RingDDApp.getContext();

		// 反射调用
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			// Runs only above KITKAT, so from API 20 up; on older releases every reflected field
			// stays null and checkAppPermission returns 1.
			try {
				Class<?> vpManagerClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
				Class<?> vpTypeClass = Class.forName("com.vivo.services.security.client.VivoPermissionType");
				Class<?> vpInfoClass = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");

				Method getVPM = vpManagerClass.getMethod("getVPM", Context.class);

				Field denied = vpInfoClass.getField("DENIED");
				Field warning = vpInfoClass.getField("WARNING");

				denied.setAccessible(true);
				warning.setAccessible(true);

				getAppPermissionMethod = vpManagerClass.getMethod("getAppPermission", String.class);
				getVPTypeMethod = vpTypeClass.getMethod("getVPType", String.class);
				getVPTypeIdMethod = vpTypeClass.getMethod("getVPTypeId");

				// Static method, so it is invoked with a null receiver.
				vpManager = getVPM.invoke(null, context);

				deniedValue = denied.getInt(vpInfoClass);
				warningValue = warning.getInt(vpInfoClass);

				String version = RomUtil.getVivoVersion();
				Log.d(TAG, "VivoPermissionUtil: " + version);
				// The version must parse as a float, so 2.5 or 3.0 sets versionSupported. A
				// non-numeric version throws here after all other fields are set, so only
				// versionSupported stays false.
				if (!TextUtils.isEmpty(version) && Float.parseFloat(version) >= 2.5f) {
					versionSupported = true;
				}
			} catch (Exception e) {
				// Every failure is swallowed; fields assigned before the failure keep their
				// values.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查应用权限状态，"read_contacts" 按读联系人权限处理
	 */
	public int checkPermission(String permission) {
		// Maps the short alias to the full permission name; any other string is passed on
		// unchanged.
		if (TextUtils.equals(permission, "read_contacts")) {
			return checkAppPermission("android.permission.READ_CONTACTS");
		} else {
			return checkAppPermission(permission);
		}
	}

	/*
	 * 权限返回值：
	 * 0 为既非 DENIED 也非 WARNING 状态
	 * 其余情况（包括反射失败）返回 1
	 */
	private int checkAppPermission(String permission) {
		// Any piece missing from the constructor gives 1, the same value as a denied state.
		if (context == null || getAppPermissionMethod == null || getVPTypeMethod == null || getVPTypeIdMethod == null
				|| vpManager == null) {
			return 1;
		}

		try {
			// Fetches the record for this app's own package and reads its private state array by
			// field name. A record class without mPermissionResults throws NoSuchFieldException,
			// which ends in 1.
			Object vpPermission = getAppPermissionMethod.invoke(vpManager, context.getPackageName());

			Field perField = vpPermission.getClass().getDeclaredField("mPermissionResults");
			perField.setAccessible(true);
			int[] permissions = (int[]) perField.get(vpPermission);

			// Maps the permission string to a type object and then to an index into the state
			// array. A null type or a null id makes invoke or unboxing throw, and the catch turns
			// that into 1.
			Object vpType = getVPTypeMethod.invoke(null, permission);
			int vpId = (Integer) getVPTypeIdMethod.invoke(vpType);

			// An id outside the array skips the test and falls through to return 1.
			if (vpId >= 0 && vpId < permissions.length) {
				int state = permissions[vpId];
				if(deniedValue != -1){
					// 只取低两位的状态值
					state = ( state & 3 );
				}

				// For example, a raw entry of 6 masks to 6 & 3 = 2. If deniedValue is 2 the result
				// is 1, while a masked value that matches neither constant gives 0.
				if (state != deniedValue && state != warningValue) {
					return 0;
				} else {
					return 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 是否能后台启动
	 */
	public static int queryBgStartUpState(Context context) {
		Cursor bgCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		// Only an IllegalArgumentException from the first authority leads to the second. A null
		// cursor from the first query is kept as it is, and other exceptions such as
		// SecurityException leave the method.
		try {
			bgCursor = contentResolver.query(Uri
					.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps"), new String[]{
					"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				bgCursor = contentResolver.query(Uri.parse(
						"content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
						new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}
		try {
			// Reads only the first row's currentstate. A value of 0 gives 0; any other value, an
			// empty or null cursor, or a read error gives 1. The finally block closes the cursor
			// on every path, including the early return.
			if (bgCursor != null && bgCursor.getCount() > 0) {
				bgCursor.moveToFirst();
				int state = bgCursor.getInt(0);
				if (state == 0) {
					Log.d(TAG, "vivoLockScreenAction: open activity when lock");
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bgCursor != null) {
				bgCursor.close();
			}
		}
		return 1;
	}

	/**
	 * 后台启动权限是否记录权限信息
	 */
	public static boolean hasBgStartUpRecord(Context context) {
		Cursor bgCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			bgCursor = contentResolver.query(Uri
					.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps"), new String[]{
					"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				bgCursor = contentResolver.query(Uri.parse(
						"content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
						new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}
		// True whenever a query returned a cursor, even one with no rows. So it shows that a
		// provider answered, not that this package has a row.
		boolean hasRecord = bgCursor != null;
		if (bgCursor != null) {
			bgCursor.close();
		}
		return hasRecord;
	}

	/**
	 * Vivo 锁屏时弹出界面权限开启状态
	 * <p>
	 * 管理应用列表：com.iqoo.secure.provider.secureprovider
	 */
	public static int queryLockScreenActionState(Context context) {
		Cursor lockCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			lockCursor = contentResolver
					.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
							new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				lockCursor = contentResolver.query(
						Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
						new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}
		// Same rule as queryBgStartUpState: 0 only when the first row's currentstate is 0.
		try {
			if (lockCursor != null && lockCursor.getCount() > 0) {
				lockCursor.moveToFirst();
				int state = lockCursor.getInt(0);
				if (state == 0) {
					Log.d(TAG, "vivoLockScreenAction: open activity when lock");
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lockCursor != null) {
				lockCursor.close();
			}
		}
		return 1;
	}

	/**
	 * 机型是否有锁屏时弹出权限信息
	 * 管理应用列表：com.iqoo.secure.provider.secureprovider
	 */
	public static boolean hasLockScreenActionRecord(Context context) {
		Cursor lockCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			lockCursor = contentResolver
					.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action"),
							new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				lockCursor = contentResolver.query(
						Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action"),
						new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}
		// As in hasBgStartUpRecord, a cursor with no rows still counts as a record.
		boolean hasRecord = lockCursor != null;
		if (lockCursor != null) {
			lockCursor.close();
		}
		return hasRecord;
	}

	/**
	 * Vivo 后台弹出界面权限开启状态.
	 *
	 * @return 返回开启状态 1:开启, 0:关闭
	 */
	public static int queryStartBgActivityState(Context context) {
		Cursor pushCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			pushCursor = contentResolver
					.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"),
							new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				pushCursor = contentResolver
						.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity"),
								new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()},
								null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}

		// Returns 0 only when currentstate is 0; any other value, a missing row or a failure
		// returns 1.
		try {
			if (pushCursor != null && pushCursor.getCount() > 0) {
				pushCursor.moveToFirst();
				int state = pushCursor.getInt(0);
				if (state == 0) {
					Log.d(TAG, "checkStartBgActivityPermission: start background activity");
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
		}
		return 1;
	}

	/**
	 * 机型是否有后台弹出界面权限信息
	 * 管理应用列表：com.iqoo.secure.provider.secureprovider
	 */
	public static boolean hasStartBgActivityRecord(Context context) {
		Cursor pushCursor = null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			pushCursor = contentResolver
					.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"),
							new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				pushCursor = contentResolver
						.query(Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity"),
								new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()},
								null);
			} catch (IllegalArgumentException ie) {
				ie.printStackTrace();
			}
		}
		// True for any non-null cursor, including an empty one.
		boolean hasRecord = pushCursor != null;
		if (pushCursor != null) {
			pushCursor.close();
		}
		return hasRecord;
	}

	/**
	 * 获取权限设置界面的Intent
	 */
	public static Intent getPermissionSettingIntent(Context context) {
		Intent intent = new Intent();
		// isOldVivoOs holds for Funtouch package codes in bands 4 to 6. So a code such as 2500
		// skips this branch and reaches the band 2 branch below.
		if (isOldVivoOs(context)) {
			// For old builds the candidates are tried in order and the first one that resolves is
			// kept.
			intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
			if (!canResolveIntent(context, intent)) {
				intent.setClassName("com.vivo.permissionmanager",
						"com.vivo.permissionmanager.activity.PurviewTabActivity");
				if (!canResolveIntent(context, intent)) {
					// This third candidate gets no check of its own; the final resolve test
					// decides whether it is returned.
					intent.setClassName("com.vivo.permissionmanager",
							"com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
					intent.putExtra("packagename", context.getPackageName());
				}
			}
		} else if(isIqooSecureBand2(context)) {
			intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
		} else {
			// Reached for builds where isFuntouchOs is false, when the package is missing (code
			// -1), and for codes in band 3 or in no band, such as 3500 or 25000.
			intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
		}
		// Returns null rather than an intent that cannot launch, so callers must handle null.
		if (canResolveIntent(context, intent)) {
			return intent;
		}
		return null;
	}

	/**
	 * True when at least one activity matches under MATCH_DEFAULT_ONLY; false for a null context
	 * or intent.
	 */
	private static boolean canResolveIntent(Context context, Intent intent) {
		return intent != null && context != null
				&& context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Case-insensitive substring test on the display id property; an unset property returns the
	 * empty default and so gives false.
	 */
	public static boolean isFuntouchOs() {
		String displayId = getOsDisplayId();
		return !TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("funtouch");
	}

	private static String getOsDisplayId() {
		return SystemPropertyUtils.get("ro.vivo.os.build.display.id", "");
	}

	public static boolean isOldVivoOs(Context context) {
		// Taken together this is true exactly when isFuntouchOs holds and the com.iqoo.secure
		// version code falls in band 4, 5 or 6. For example, 450, 5200 and 61000 all count as old.
		return isIqooSecureBand4(context) || isIqooSecureBand5(context) || isIqooSecureBand6(context);
	}

	/**
	 * Returns -1 when the package is not installed; -1 lies in no band, so every band check is
	 * then false.
	 */
	public static int getPackageVersionCode(Context context, String pkgName) {
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Each band check first requires isFuntouchOs, then reads the code again on every call. Band 1
	 * accepts 1000 to 1999 or 100 to 199: 150 and 1500 match, 15000 does not.
	 */
	public static boolean isIqooSecureBand1(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 1000 && versionCode < 2000) {
			return true;
		}
		if (versionCode >= 100 && versionCode < 200) {
			return true;
		}
		return false;
	}

	/**
	 * Same two forms here: 2000 to 2999 or 200 to 299, for example 2500 or 250.
	 */
	public static boolean isIqooSecureBand2(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 2000 && versionCode < 3000) {
			return true;
		}
		if (versionCode >= 200 && versionCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts 3000 to 3999 or 300 to 399.
	 */
	public static boolean isIqooSecureBand3(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 3000 && versionCode < 4000) {
			return true;
		}
		if (versionCode >= 300 && versionCode < 400) {
			return true;
		}
		return false;
	}

	/**
	 * Adds five- and six-digit forms: 400 to 499, 4000 to 4999, 40000 to 49999 or 400000 to
	 * 499999. Five-digit codes below 40000 match no band.
	 */
	public static boolean isIqooSecureBand4(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 400000 && versionCode < 500000) {
			return true;
		}
		if (versionCode >= 40000 && versionCode < 50000) {
			return true;
		}
		if (versionCode >= 4000 && versionCode < 5000) {
			return true;
		}
		if (versionCode >= 400 && versionCode < 500) {
			return true;
		}
		return false;
	}

	/**
	 * Ranges are 500 to 599, 5000 to 5999, 50000 to 59999 and 500000 to 599999.
	 */
	public static boolean isIqooSecureBand5(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 500000 && versionCode < 600000) {
			return true;
		}
		if (versionCode >= 50000 && versionCode < 60000) {
			return true;
		}
		if (versionCode >= 5000 && versionCode < 6000) {
			return true;
		}
		if (versionCode >= 500 && versionCode < 600) {
			return true;
		}
		return false;
	}

	public static boolean isIqooSecureBand6(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		// Six-, five-, four- and three-digit forms are accepted, each bounded by its digit count:
		// 612345, 61234, 6123 and 612 all match.
		if (versionCode >= 600000) {
			return true;
		}
		if (versionCode >= 60000 && versionCode < 100000) {
			return true;
		}
		if (versionCode >= 6000 && versionCode < 10000) {
			return true;
		}
		if (versionCode >= 600 && versionCode < 1000) {
			return true;
		}
		return false;
	}
}
