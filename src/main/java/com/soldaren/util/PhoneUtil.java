package com.soldaren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.util.crypto.Md5Utils;
import com.umeng.analytics.MobclickAgent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, carrier, app and text helpers used across the app.
 */
public class PhoneUtil {
	private static final String TAG = "PhoneUtil";

	/** Intent extra telling who started the welcome screen. */
	public static final String EXTRA_SOURCE = "extra_launch_source";
	/** EXTRA_SOURCE value for a start from inside the app. */
	public static final int SOURCE_SELF = 1;

	private static final String PREF_USER_ID = "pref_phone_util_user_id";
	private static final String PREF_CONTINUOUS_PLAY = "pref_continuous_play";
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
	private static final String UNKNOWN = "unknown";
	// Minimum time between two comments.
	private static final long COMMENT_INTERVAL = 10 * 1000;
	private static final String NAME_CHARS = "[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]";

	private static Context sContext;
	private static String sChannel;
	private static String sLastComment;
	private static long sLastCommentTime;
	private static final SecureRandom sRandom = new SecureRandom();

	/** Mobile network operators. */
	public enum Carrier {
		cm, cu, ct, none
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static Context ctx() {
		if (sContext == null) {
			sContext = com.soldaren.ringtone.RingDDApp.getContext();
		}
		return sContext;
	}

	// ---- xml attributes ----

	/** Value of the named attribute, or "" when absent. */
	public static String getAttr(NamedNodeMap attrs, String name) {
		if (attrs == null) {
			return "";
		}
		Node node = attrs.getNamedItem(name);
		return node == null ? "" : node.getNodeValue();
	}

	public static String getNodeAttr(NamedNodeMap attrs, String name) {
		return getAttr(attrs, name);
	}

	public static String getAttribute(NamedNodeMap attrs, String name) {
		return getAttr(attrs, name);
	}

	/** The attribute, or defValue when it is absent. */
	public static String getAttribute(NamedNodeMap attrs, String name, String defValue) {
		if (attrs == null || attrs.getNamedItem(name) == null) {
			return defValue;
		}
		return getAttr(attrs, name);
	}

	public static int getAttribute(NamedNodeMap attrs, String name, int defValue) {
		return NumberParser.parseInt(getAttribute(attrs, name, null), defValue);
	}

	// ---- sizes ----

	public static int dpToPx(float dp) {
		return (int) (dp * ctx().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int pxToDp(float px) {
		return (int) (px / ctx().getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---- carrier ----

	/** Carrier of a mainland mobile number by its prefix. */
	public static Carrier getCarrier(String phone) {
		if (phone == null) {
			return Carrier.none;
		}
		String p = phone.trim();
		if (p.startsWith("+86")) {
			p = p.substring(3);
		}
		if (!isValidPhone(p)) {
			return Carrier.none;
		}
		String p3 = p.substring(0, 3);
		if (p.startsWith("1349")) {
			return Carrier.ct;
		}
		if (p3.matches("13[4-9]|14[78]|15[012789]|17[28]|18[23478]|19[578]") || p.startsWith("1440")) {
			return Carrier.cm;
		}
		if (p3.matches("13[012]|14[56]|15[56]|16[67]|17[156]|18[56]|196")) {
			return Carrier.cu;
		}
		if (p3.matches("133|149|153|17[347]|18[019]|19[0139]")) {
			return Carrier.ct;
		}
		return Carrier.none;
	}

	public static Carrier getCarrierByPhone(String phone) {
		return getCarrier(phone);
	}

	public static Carrier detectCarrier(String phone) {
		return getCarrier(phone);
	}

	public static Carrier getOperatorType(String phone) {
		return getCarrier(phone);
	}

	/** Carrier of the SIM card, from its MCC+MNC. */
	public static Carrier getCarrier() {
		String op = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getSimOperator() != null) {
				op = tm.getSimOperator();
			}
		} catch (Exception e) {
			Logger.error(TAG, "getSimOperator failed: " + e.getMessage());
		}
		if (op.matches("4600[0247]|46008")) {
			return Carrier.cm;
		}
		if (op.matches("4600[169]")) {
			return Carrier.cu;
		}
		if (op.matches("4600[35]|46011")) {
			return Carrier.ct;
		}
		return Carrier.none;
	}

	public static Carrier getOperatorType() {
		return getCarrier();
	}

	public static Carrier getCurrentCarrier() {
		return getCarrier();
	}

	public static boolean isChinaMobile() {
		return getCarrier() == Carrier.cm;
	}

	public static boolean isCmcc() {
		return isChinaMobile();
	}

	public static boolean isChinaTelecom() {
		return getCarrier() == Carrier.ct;
	}

	public static boolean isCtcc() {
		return isChinaTelecom();
	}

	public static boolean isCucc() {
		return getCarrier() == Carrier.cu;
	}

	/** Server switch for China Mobile ring-back ordering. */
	public static boolean isCmServiceEnabled() {
		return AppConfig.getInstance().getBoolean(AppConfig.cmccWebSwitch);
	}

	/** Server switch for China Telecom ring-back ordering. */
	public static boolean isCtServiceEnabled() {
		return AppConfig.getInstance().getBoolean(AppConfig.ctccEnable);
	}

	/** China Unicom ring-back ordering; on unless the server sets cucc_enable to false. */
	public static boolean isCuServiceEnabled() {
		return !"false".equalsIgnoreCase(AppConfig.getInstance().getString("cucc_enable"));
	}

	public static boolean isCmAvailable() {
		return isChinaMobile() && isCmServiceEnabled();
	}

	public static boolean isCtccAvailable() {
		return isChinaTelecom() && isCtServiceEnabled();
	}

	public static boolean isCuccAvailable() {
		return isCucc() && isCuServiceEnabled();
	}

	public static boolean canShowCuCailing() {
		return isCuccAvailable();
	}

	// ---- phone numbers and codes ----

	/** 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isValidPhoneNum(String phone) {
		return isValidPhone(phone);
	}

	public static boolean isValidPhoneNumber(String phone) {
		return isValidPhone(phone);
	}

	public static boolean isPhoneNumber(String phone) {
		return isValidPhone(phone);
	}

	/** Random decimal digits. */
	public static String generateRandomCode(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(sRandom.nextInt(10));
		}
		return sb.toString();
	}

	public static String randomCode(int length) {
		return generateRandomCode(length);
	}

	public static String randomDigits(int length) {
		return generateRandomCode(length);
	}

	/** Random hex string for one request. */
	public static String createNonce() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getCachedPhoneNum() {
		return PrefsUtils.getString(ctx(), "pref_phone_num", "");
	}

	// ---- device ----

	private static TelephonyManager telephony() {
		return (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImsi() {
		try {
			String s = telephony().getSubscriberId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei() {
		try {
			String s = telephony().getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceId() {
		return getImei();
	}

	public static String getLocalPhoneNumber() {
		try {
			String s = telephony().getLine1Number();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDevName() {
		return Build.MODEL == null ? UNKNOWN : Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkAvailable() {
		return NetworkStateUtil.isNetworkAvailable();
	}

	public static boolean isNetworkConnected() {
		return NetworkStateUtil.isNetworkAvailable();
	}

	public static boolean isWifi() {
		return NetworkStateUtil.isWifiConnected();
	}

	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.pid == pid) {
					return p.processName;
				}
			}
		}
		return "";
	}

	public static boolean isMainProcess(Context context) {
		return context.getPackageName().equals(getProcessName(context));
	}

	// ---- app, channel, version ----

	/** Install channel from the manifest meta-data, "unknown" when absent. */
	public static String getChannel() {
		if (sChannel == null) {
			String ch = null;
			try {
				ApplicationInfo ai = ctx().getPackageManager().getApplicationInfo(ctx().getPackageName(),
						PackageManager.GET_META_DATA);
				if (ai.metaData != null) {
					Object v = ai.metaData.get(CHANNEL_META_KEY);
					ch = v == null ? null : v.toString();
				}
			} catch (Exception e) {
				Logger.error(TAG, "read channel failed: " + e.getMessage());
			}
			sChannel = TextUtils.isEmpty(ch) ? UNKNOWN : ch;
		}
		return sChannel;
	}

	public static String getChannelId() {
		return getChannel();
	}

	public static String getChannelCode() {
		return getChannel();
	}

	public static String getInstallSource() {
		return getChannel();
	}

	public static String getInstallSrc() {
		return getChannel();
	}

	public static String getSrcName() {
		return getChannel();
	}

	public static String getSourceChannel() {
		return getChannel();
	}

	public static String getKeySuffix() {
		return getChannel();
	}

	public static String getPackageName() {
		return ctx().getPackageName();
	}

	public static String getAppPackageName() {
		return getPackageName();
	}

	/** Product name sent to the server: the app label. */
	public static String getProdName() {
		CharSequence label = ctx().getApplicationInfo().loadLabel(ctx().getPackageManager());
		return label == null ? getPackageName() : label.toString();
	}

	public static String getSpareName() {
		return getPackageName();
	}

	private static PackageInfo packageInfo() {
		try {
			return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo pi = packageInfo();
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	public static String getCurrentVersion() {
		return getVersionName();
	}

	public static int getVersionCode() {
		PackageInfo pi = packageInfo();
		return pi == null ? 0 : pi.versionCode;
	}

	/** "a.b.c.d" as one comparable number, two decimal digits per part. */
	public static int parseVersion(String version) {
		if (version == null) {
			return 0;
		}
		String[] parts = version.trim().split("\\.");
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = result * 100 + (i < parts.length ? NumberParser.parseInt(parts[i], 0) : 0);
		}
		return result;
	}

	public static int parseVersionCode(String version) {
		return parseVersion(version);
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			ctx().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** File name the app gives its own downloaded apk. */
	public static String getApkFileName() {
		return getPackageName() + ".apk";
	}

	public static void installApk(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx().startActivity(intent);
	}

	public static boolean canWriteSettings(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(context);
		}
		return true;
	}

	public static void createShortcut(Context context, String name, int iconRes) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return;
		}
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(intent);
	}

	/** Vivo lock screen wallpaper can be set only through its theme app. */
	public static boolean isLockScreenSupported(Activity activity) {
		return isAppInstalled("com.bbk.theme");
	}

	/** Devices with a separate "mms_sound" system setting. */
	public static boolean supportsMmsSoundSetting() {
		String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
		return brand.contains("xiaomi") || brand.contains("meizu");
	}

	public static void handleIntent(Intent intent) {
		if (intent != null) {
			Logger.log(TAG, "handleIntent, action:" + intent.getAction() + ", data:" + intent.getData()
					+ ", source:" + intent.getIntExtra(EXTRA_SOURCE, 0));
		}
	}

	public static void parseIntent(Intent intent) {
		handleIntent(intent);
	}

	// ---- ids ----

	/** Id of this install, made once and kept in prefs. */
	public static String getUserId() {
		String id = PrefsUtils.getString(ctx(), PREF_USER_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = createNonce();
			PrefsUtils.putString(ctx(), PREF_USER_ID, id);
		}
		return id;
	}

	public static String getUid() {
		return getUserId();
	}

	public static String getCmUid() {
		return getUserId();
	}

	/** Request signature: md5 of this install's id and the device id. */
	public static String getSecureParam() {
		return getMd5(getUserId() + getDeviceId());
	}

	public static String getSessionState() {
		return getSecureParam();
	}

	public static String getToken() {
		return getSecureParam();
	}

	/** Host the server config is fetched from. */
	public static String getConfigSource() {
		return AppConfig.getInstance().getString(AppConfig.ddServerIpDomain);
	}

	// ---- settings ----

	public static boolean isContinuousPlayEnabled() {
		return PrefsUtils.getBoolean(ctx(), PREF_CONTINUOUS_PLAY, true);
	}

	public static void setContinuousPlayEnabled(boolean enabled) {
		PrefsUtils.putBoolean(ctx(), PREF_CONTINUOUS_PLAY, enabled);
	}

	/** Server switch for moving to the previous or next song. */
	public static boolean isSwitchSongAllowed() {
		return AppConfig.getInstance().getBoolean(AppConfig.autoSwitchEnable);
	}

	// ---- comments and feedback ----

	/** True when the text equals the last comment; otherwise remembers it. */
	public static synchronized boolean isCommentRepeated(String content) {
		if (content != null && content.equals(sLastComment)) {
			return true;
		}
		sLastComment = content;
		return false;
	}

	/** True when enough time has passed since the last comment; then records now. */
	public static synchronized boolean isCommentIntervalOk(long now) {
		if (now - sLastCommentTime < COMMENT_INTERVAL) {
			return false;
		}
		sLastCommentTime = now;
		return true;
	}

	public static void submitFeedback(String content, String contact) {
		submitFeedback(content, contact, false);
	}

	public static void submitFeedback(String content, String contact, boolean callShow) {
		HttpRequestUtil.sendLogEvent("feedback", content,
				"&contact=" + HttpRequestUtil.urlEncode(contact == null ? "" : contact) + (callShow ? "&callshow=1" : ""));
	}

	// ---- analytics ----

	public static void onEventValue(Context context, String eventId, HashMap<String, String> map, int value) {
		MobclickAgent.onEventValue(context, eventId, map, value);
	}

	public static void reportError(String info) {
		Logger.error(TAG, info);
		MobclickAgent.reportError(ctx(), info);
	}

	public static void logError(String info) {
		reportError(info);
	}

	// ---- text and file names ----

	public static String trimText(String text) {
		return text == null ? "" : text.trim();
	}

	public static String sanitizeName(String text) {
		return trimText(text);
	}

	public static String formatFileName(String text) {
		return trimText(text);
	}

	private static String cleanName(String text) {
		return text == null ? "" : trimText(text.replaceAll(NAME_CHARS, "").replaceAll("\\s+", " "));
	}

	/** Local file name, without extension, of a ring: name_artist. */
	public static String getRingFileName(RingData ring) {
		return cleanName(ring.name) + "_" + cleanName(ring.artist);
	}

	/** File name, without extension, for the audio taken from a video. */
	public static String getFileNameForRing(String path) {
		return cleanName(FileUtils.getFileNameWithoutExt(path));
	}

	/** Cache file name for a url. */
	public static String toFileName(String url) {
		return getMd5(url);
	}

	public static String getMd5(String text) {
		return Md5Utils.md5OfText(text);
	}

	/** True when the file exists and, if a checksum is given, its Base64 MD5 matches it. */
	public static boolean isFileValid(String path, String md5) {
		File f = new File(path);
		if (!f.exists() || f.length() == 0) {
			return false;
		}
		return TextUtils.isEmpty(md5) || md5.equals(Md5Utils.base64Md5OfFile(path));
	}

	// ---- dates and counts ----

	public static String getDateString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** Time relative to now: 刚刚, N分钟前, N小时前, else the date. */
	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String formatCount(int count) {
		return NumberParser.format(count);
	}

	// ---- media ----

	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Saves a frame of the video as a jpg beside the app's temp files; returns its path or "". */
	public static String getVideoThumbnail(String videoPath) {
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bmp == null) {
			return "";
		}
		String path = StoragePaths.getDirPath(6) + getMd5(videoPath) + ".jpg";
		return saveBitmap(bmp, Bitmap.CompressFormat.JPEG, 85, path) ? path : "";
	}

	public static void scanFile(String path) {
		scanMediaFile(path);
	}

	public static void scanMediaFile(String path) {
		MediaScannerConnection.scanFile(ctx(), new String[]{path}, null, null);
	}
}
