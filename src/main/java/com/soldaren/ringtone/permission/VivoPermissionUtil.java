/*
 * Queries vendor security services for this app's permission states, mostly through reflection and
 * content providers. A lazily created singleton resolves the hidden permission-manager methods and
 * the denied and warning constants once in its constructor, and checkPermission reuses them to
 * read this package's result array. Every failure along that path yields 1, meaning not granted.
 * Static helpers query provider tables for the lock-screen and background-start switches, trying a
 * second authority when the first is rejected. They also build a settings intent whose target
 * depends on the security app's version code, which the isIqooVersion checks bucket by magnitude.
 */
package com.soldaren.ringtone.permission;

import android.Manifest;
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

import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.ringtone.util.RomUtil;
import com.soldaren.ringtone.util.SystemPropertiesUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description: 用来判断vivo手机所需的权限
 */

public class VivoPermissionUtil {
	private static final String TAG = "VivoPermissionUtil";

	/**
	 * Captured once, when the singleton is built; if it is null then, checkPermissionStatus always
	 * returns 1.
	 */
	private Context context = PhoneCallManager.getContext();

	// 增加vivo权限判断
	private Method appPermissionMethod; // VivoPermissionManager的getAppPermission方法
	/**
	 * Stays null when any reflective lookup before it throws, which disables
	 * checkPermissionStatus.
	 */
	private Object vpManager; // VivoPermissionManager.getVPM返回的对象
	private Method vpTypeMethod; // VivoPermissionType中的getVPType方法
	private Method vpTypeIdMethod; // VivoPermissionType中的getVPTypeId方法
	private int deniedValue; // VivoPermissionInfo.DENIED
	private int warningValue; // VivoPermissionInfo.WARNING
	/**
	 * Only set by the constructor when the reported version parses to at least 2.5.
	 */
	private boolean isNewVersion = false; // 系统版本号不低于2.5

	public static VivoPermissionUtil getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialisation guarantees a single instance.
	 */
	private static class InstanceHolder {
		private static VivoPermissionUtil instance = new VivoPermissionUtil();
	}

	/**
	 * Below API 20, or when any class, method or field is missing, the fields keep their defaults
	 * and every check reports 1.
	 */
	private VivoPermissionUtil() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> vpManagerClazz = Class
						.forName("com.vivo.services.security.client.VivoPermissionManager");
				Class<?> vpTypeClass = Class
						.forName("com.vivo.services.security.client.VivoPermissionType");
				Class<?> clazz = Class
						.forName("com.vivo.services.security.client.VivoPermissionInfo");
				Method getVPMMethod = vpManagerClazz.getMethod("getVPM",
						Context.class);
				Field fieldDenied = clazz.getField("DENIED");
				Field fieldWarning = clazz.getField("WARNING");
				// getInt on a static field ignores its object argument, so passing clazz below
				// only satisfies the signature.
				fieldDenied.setAccessible(true);
				fieldWarning.setAccessible(true);

				appPermissionMethod = vpManagerClazz.getMethod(
						"getAppPermission", String.class);
				vpTypeMethod = vpTypeClass.getMethod("getVPType", String.class);
				vpTypeIdMethod = vpTypeClass.getMethod("getVPTypeId");
				vpManager = getVPMMethod.invoke(null, context);
				deniedValue = fieldDenied.getInt(clazz);
				warningValue = fieldWarning.getInt(clazz);
				// 获取手机的版本号
				String version = RomUtil.getVivoVersion();
				Log.d(TAG, "VivoPermissionUtil: " + version);
				// A non-numeric version makes parseFloat throw, which the catch below absorbs,
				// leaving isNewVersion false; for example "3.0" sets it and "2.4" does not.
				if (!TextUtils.isEmpty(version)
						&& Float.parseFloat(version) >= 2.5f) {
					isNewVersion = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查vivo手机的系统权限
	 * Manifest.permission
	 * @param permission 应用所需权限
	 * @return 0表示已允许，1表示被拒绝、需询问或无法判断
	 */
	public int checkPermission(String permission) {
		// Maps the short name "read_contacts" to the platform permission string; any other value
		// is passed through unchanged.
		if(TextUtils.equals(permission, "read_contacts")){
			return checkPermissionStatus(Manifest.permission.READ_CONTACTS);
		} else {
			return checkPermissionStatus(permission);
		}
	}

	/**
	 * Description: 检查vivo的权限
	 */
	private int checkPermissionStatus(String permission) {
		// All five reflective handles must be present, otherwise the method falls through to 1.
		if (context != null && appPermissionMethod != null
				&& vpTypeMethod != null && vpTypeIdMethod != null
				&& vpManager != null) {
			try {
				Object appPermissionSetting = appPermissionMethod
						.invoke(vpManager, context.getPackageName());
				Class<?> clazz = appPermissionSetting.getClass();
				// Reads the private per-app array that is indexed by permission type id.
				Field resultsField = clazz
						.getDeclaredField("mPermissionResults");
				resultsField.setAccessible(true);
				int[] permissionResults = (int[]) resultsField
						.get(appPermissionSetting);

				Object vpType = vpTypeMethod.invoke(null, permission); // permission对应的type

				int vpTypeId = (Integer) vpTypeIdMethod.invoke(vpType);
				// An id outside the array, such as a negative one for an unknown permission, skips
				// this block and ends at the final return 1.
				if (vpTypeId >= 0 && vpTypeId < permissionResults.length) {
					int value = permissionResults[vpTypeId];
					int deniedValueTmp = deniedValue;

					// Keeps only the low two bits of the stored value, e.g. 6 becomes 2, before
					// comparing it with the denied and warning constants.
					if (deniedValue != -1) {
						value &= 3;
					}
					// Any value other than denied or warning counts as allowed (0); a warning,
					// which asks the user, counts as 1 like a denial.
					if (value != deniedValueTmp && value != warningValue) {
						return 0;
					} else {
						return 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * vivo手机判断是否开启允许锁屏后弹出界面
	 */
	public static int getLockScreenActionState(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
			// A provider that is not installed makes query throw IllegalArgumentException, which
			// triggers the second authority below.
			cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
				cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();

			}
		}
		try {
			// Only the first row's currentstate column is read; no cursor, an empty cursor or any
			// other value returns 1.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// PERMISSION_GRANTED is 0, so a stored 0 means the switch is on.
				if (cursor.getInt(0) == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "vivoLockScreenAction: open activity when lock");
					return PackageManager.PERMISSION_GRANTED;
				}
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only after an exception while reading the cursor.
		return 1;
	}

	/**
	 * 获取“允许锁屏后弹出界面”权限的开关值
	 * @param context 上下文
	 * @return 1:开关关闭；0：开关开启
	 */
	public static int getLockScreenActionFlag(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
			cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				// Unlike getLockScreenActionState, the fallback here queries the same table name
				// under the second authority.
				Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action");
				cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();

			}
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getInt(0) == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "vivoLockScreenAction: open activity when lock");
					return PackageManager.PERMISSION_GRANTED;
				}
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 1;
	}

	/**
	 * vivo手机判断是否存在“允许锁屏后弹出界面”权限
	 */
	public static boolean hasLockScreenAction(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
			cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/control_locked_screen_action");
				cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();

			}
		}
		// True whenever either provider returned a cursor, even one with no rows, so the value
		// says the table exists and not what it contains.
		return cursor != null;
	}

	/**
	 * vivo手机判断是否允许在后台弹出页面
	 */
	public static int getStartBgActivityState(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Same query-then-fallback pattern as the lock-screen reads, against the
			// background-start table.
			Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
			cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity");
				cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();

			}
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getInt(0) == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "checkStartBgActivityPermission: start background activity");
					return PackageManager.PERMISSION_GRANTED;
				}
			}
			// Returned when the row is missing or its state is not 0.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 1;
	}

	/**
	 * vivo手机判断是否存在“后台弹出页面权限”
	 */
	public static boolean hasStartBgActivity(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
			cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
		} catch (IllegalArgumentException e) {
			try {
				Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/start_bg_activity");
				cursor = resolver.query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{context.getPackageName()}, null);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();

			}
		}
		// As in hasLockScreenAction, only the presence of a cursor is tested.
		return cursor != null;
	}

	/**
	 * 获取关联启动设置界面的intent
	 *
	 * @return 对应设置界面的intent
	 */
	public static Intent getPermissionManagerIntent(Context context) {
		Intent appIntent = new Intent();
		// For security app versions 4 and 5, tries three activities in turn, moving on whenever
		// the previous one cannot be resolved.
		if (isIqooVersion4Or5(context)) {
			appIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity");
			if (!canResolveIntent(context, appIntent)) {
				appIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
				if (!canResolveIntent(context, appIntent)) {
					appIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
					// Only this last fallback needs the package name to open this app's own detail
					// page.
					appIntent.putExtra("packagename", context.getPackageName());
				}
			}
		} else if (isIqooVersion2(context)) {
			appIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
		} else {
			appIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
		}

		// Every branch is checked once more, so the caller gets null rather than an intent that
		// would fail to start.
		if (canResolveIntent(context, appIntent)) {
			return appIntent;
		}
		return null;
	}


	private static boolean canResolveIntent(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the check to activities that accept an implicit DEFAULT
		// launch.
		return intent != null && context != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public static boolean isFuntouchOs() {
		String osBuildDisplayId = getOsBuildDisplayId();
		// Case-insensitive substring test on the build display id; an unset property gives "" and
		// returns false.
		return !TextUtils.isEmpty(osBuildDisplayId) && osBuildDisplayId.toLowerCase().contains("funtouch");
	}

	private static String getOsBuildDisplayId() {
		return SystemPropertiesUtil.get("ro.vivo.os.build.display.id", "");
	}

	public static boolean isIqooVersion4Or5(Context context) {
		// Each call repeats the property read and the package lookup.
		return isIqooVersion4(context) || isIqooVersion5(context);
	}

	public static int getPackageVersionCode(Context context, String packageName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 means the package is not installed; it falls in no range below, so every
		// isIqooVersion check returns false.
		return -1;
	}

	public static boolean isIqooVersion1(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		// Major version 1 is recognised at two scales, e.g. 1500 or 150.
		if (versionCode >= 1000 && versionCode < 2000) {
			return true;
		}
		return versionCode >= 100 && versionCode < 200;
	}

	public static boolean isIqooVersion2(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 2000 && versionCode < 3000) {
			return true;
		}
		return versionCode >= 200 && versionCode < 300;
	}

	public static boolean isIqooVersion3(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		if (versionCode >= 3000 && versionCode < 4000) {
			return true;
		}
		return versionCode >= 300 && versionCode < 400;
	}

	public static boolean isIqooVersion4(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		// Major version 4 is recognised at four scales, so 412, 4123, 45000 and 450000 all match.
		if (versionCode >= 400000 && versionCode < 500000) {
			return true;
		}
		if (versionCode >= 40000 && versionCode < 50000) {
			return true;
		}
		if (versionCode >= 4000 && versionCode < 5000) {
			return true;
		}
		return versionCode >= 400 && versionCode < 500;
	}

	public static boolean isIqooVersion5(Context context) {
		if (!isFuntouchOs()) {
			return false;
		}
		int versionCode = getPackageVersionCode(context, "com.iqoo.secure");
		// Same four scales as version 4, shifted to major version 5.
		if (versionCode >= 500000 && versionCode < 600000) {
			return true;
		}
		if (versionCode >= 50000 && versionCode < 60000) {
			return true;
		}
		if (versionCode >= 5000 && versionCode < 6000) {
			return true;
		}
		return versionCode >= 500 && versionCode < 600;
	}
}
