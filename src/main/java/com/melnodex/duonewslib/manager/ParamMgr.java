/*
 * Gathers device, locale and account values and packs them into the parameter maps sent with feed,
 * device-registration and search requests. init must run first: every getter that reads the
 * context needs it, and init itself starts TokenMgr.refresh, which calls buildDeviceParams. Most
 * getters compute a value once and keep it in a field, but a field left null or empty is computed
 * again on the next call. Each build method starts with a fresh nonce, timestamp and SHA-1
 * signature from buildSignature.
 */
package com.melnodex.duonewslib.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melnodex.duonewslib.DuoNewsLib;
import com.soldaren.incallhh.R;
import com.melnodex.duonewslib.util.AppChecker;
import com.melnodex.duonewslib.util.DeviceUtils;
import com.melnodex.duonewslib.utils.HashUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ParamMgr {
  private static final String TAG = "ParamMgr";
  /**
   * Used only inside buildSignature; none of the build methods put it in a map.
   */
  private String SECURE_KEY = "YOUR_SECURE_KEY";
  private String partner = "YOUR_PARTNER_ID";
  private String accessToken;
  private String uuid;
  private String openudid;
  private String deviceModel = Build.MODEL;
  private String os = "Android";
  private String osVersion = Build.VERSION.RELEASE;
  private int osApi = Build.VERSION.SDK_INT;
  private String language;
  private String resolution;
  private String displayDensity;
  private String mc;
  private String carrier = "";
  private String deviceId;
  private String ip;
  private String imsi;
  private String deviceType = Build.MODEL;
  private String deviceBrand = Build.BRAND;
  /**
   * 0 means not yet computed; getType replaces it with 1 or 2.
   */
  private int type = 0;
  private float[] location;
  private String ua;
  private String version;
  private String province;
  private String district;
  private String city;

  private String imei;
  private Context context;

  private ParamMgr() {

  }

  public static ParamMgr getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private static class SingletonHolder {
    private static ParamMgr INSTANCE = new ParamMgr();
  }

  /**
   * A later call replaces the context and asks for another refresh, which TokenMgr skips while a
   * request is in flight or a saved token is still fresh.
   */
  public void init(Context context) {
    this.context = context;
    TokenMgr.getInstance().refresh();
  }

  public String getSecureKey() {
    Logger.d(TAG, "getSecureKey");
    return SECURE_KEY;
  }

  public String getPartner() {
    Logger.d(TAG, "getPartner: " + partner);
    return partner;
  }

  public String getAccessToken() {
    // Reads TokenMgr's current token on every call. The value is empty until a saved token is
    // loaded or registration succeeds, and the field only mirrors the last value read.
    accessToken = TokenMgr.getInstance().getToken();
    Logger.d(TAG, "getToken");
    return accessToken;
  }

  public String getUuid() {
    // The field is set to empty before the lookup, and an empty result fails this check again. A
    // call made after READ_PHONE_STATE is granted therefore picks up the id.
    if (StringUtils.isEmpty(uuid)) {
      uuid = "";
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        try {
          if (hasPhonePermission()) {
            uuid = tm.getDeviceId();
            Logger.d(TAG, "getUuid: " + uuid);
          }
        } catch (SecurityException e) {
          e.printStackTrace();
          uuid = "";
        }
      }
    }
    return uuid;
  }

  /**
   * udid and uuid carry the same telephony device id.
   */
  public String getUdid() {
    return getUuid();
  }

  public String getOpenudid() {
    if (StringUtils.isEmpty(openudid)) {
      // ANDROID_ID from the secure settings, kept once it is non-empty.
      openudid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      Logger.d(TAG, "getOpenudid: " + openudid);
    }
    return openudid;
  }

  public String getDeviceModel() {
    Logger.d(TAG, "getDeviceModel: " + deviceModel);
    return deviceModel;
  }

  public String getOs() {
    Logger.d(TAG, "getOs: " + os);
    return os;
  }

  public String getOsVersion() {
    Logger.d(TAG, "getOsVersion: " + osVersion);
    return osVersion;
  }

  public int getOsApi() {
    Logger.d(TAG, "getOsApi: " + osApi);
    return osApi;
  }

  /**
   * 获取当前语言信息
   */
  public String getLanguage() {
    // Any zh locale gives "simplified" unless its country is TW, HK or MO, which give
    // "traditional". Any other non-empty language gives "english". For example zh-HK yields
    // "traditional", zh-SG "simplified" and fr-FR "english".
    if (StringUtils.isEmpty(language)) {
      Resources resources = context.getResources();
      Configuration config = resources.getConfiguration();
      Locale sysLocale = config.locale;
      String sysLanguage = sysLocale.getLanguage();
      if (!StringUtils.isEmpty(sysLanguage)) {
        if (sysLanguage.equals("zh")) {
          language = "simplified"; // 默认为简体中文
          String country = sysLocale.getCountry();
          Logger.d(TAG, "getLanguage: country-- " + country);
          if (!StringUtils.isEmpty(country)) {
            if (country.equals("CN")) {
              language = "simplified";
            } else if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
              language = "traditional";
            }
          }
        } else {
          language = "english";
        }
      } else {
        language = "simplified"; // 默认为简体中文
      }
      Logger.d(TAG, "getLanguage: " + language);
    }
    return language;
  }

  /**
   * 获取当前屏幕像素分辨率
   */
  public String getResolution() {
    if (StringUtils.isEmpty(resolution)) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      if (wm != null) {
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts system bars such as the navigation bar, so from API 17 the size is
        // the whole panel; older releases report only the area the app can use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //4.2版本以上
          display.getRealMetrics(dm);
        } else {
          display.getMetrics(dm);
        }
        // Width comes first in the orientation at the time of the call, such as "1080x1920" in
        // portrait. The value is cached, so a later rotation does not change it. A null
        // WindowManager leaves it null, and it is tried again next call.
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        Logger.d(TAG, "getResolution: " + resolution);
      }
    }
    return resolution;
  }

  /**
   * 获取当前屏幕像素密度
   */
  public String getDisplayDensity() {
    if (StringUtils.isEmpty(displayDensity)) {
      // Taken from a string resource, so the value depends on which resource qualifier folder the
      // system picks for this device.
      displayDensity = context.getResources().getString(R.string.display_density);
      Logger.d(TAG, "getDisplayDensity: " + displayDensity);
    }
    return displayDensity;
  }

  public String getMc() {
    if (StringUtils.isEmpty(mc)) {
      mc = DeviceUtils.getMc(context);
      Logger.d(TAG, "getMc: " + mc);
    }
    return mc;
  }

  /**
   * 获取当前设备运营商
   */
  public String getCarrier() {
    // carrier starts as "", so the first call always asks AppChecker, and an empty answer is asked
    // for again next time.
    if (StringUtils.isEmpty(carrier)) {
      carrier = AppChecker.getCarrier(context);
      Logger.d(TAG, "getCarrier: " + carrier);
    }
    return carrier;
  }

  public String getDeviceType() {
    Logger.d(TAG, "getDt: " + deviceType);
    return deviceType;
  }

  /**
   * Not cached, unlike most neighbours: DeviceUtils is asked on every call.
   */
  public String getAc() {
    String ac = DeviceUtils.getAc(context);
    Logger.d(TAG, "getAc: " + ac);
    return ac;
  }

  public String getIp() {
    if (StringUtils.isEmpty(ip)) {
      ip = DeviceUtils.getIp();
      Logger.d(TAG, "getIp: " + ip);
    }
    return ip;
  }

  public String getImsi() {
    // Same retry pattern as getUuid, but here any exception is caught, not only SecurityException.
    if (StringUtils.isEmpty(imsi)) {
      imsi = "";
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        try {
          if (hasPhonePermission()) {
            imsi = tm.getSubscriberId();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      Logger.d(TAG, "getImsi: " + imsi);
    }
    return imsi;
  }

  public int getType() {
    // The is_tablet boolean resource gives 2 for tablets and 1 otherwise. Neither is 0, so the
    // resource is read only once.
    if (type == 0) {
      type = context.getResources().getBoolean(R.bool.is_tablet) ? 2 : 1;
    }
    Logger.d(TAG, "getType: " + type);
    return type;
  }

  public String getDeviceBrand() {
    Logger.d(TAG, "getDeviceBrand: " + deviceBrand);
    return deviceBrand;
  }

  public float[] getLocation() {
    // Kept after the first non-null array. Index 0 is latitude and index 1 longitude, as both the
    // log and buildParams assume.
    if (location == null) {
      location = AppChecker.getLocation(context);
      Logger.d(TAG, "getLatitudeAndLongitude: 纬度--" + location[0] + ", " + "经度--" + location[1]);
    }
    return location;
  }

  /**
   * 获取当前设备的ua
   */
  public String getUa() {
    if (StringUtils.isEmpty(ua)) {
      ua = AppChecker.getUa();
      Logger.d(TAG, "getUa: " + ua);
    }
    return ua;
  }

  /**
   * 获取当前应用程序版本号
   */
  public String getVersion() {
    if (StringUtils.isEmpty(version)) {
      // The library's channel value, turned into text by the string concatenation whatever its
      // type.
      version = DuoNewsLib.getInstance().getChannel() + "";
      Logger.d(TAG, "getVersion: " + version);
    }
    return version;
  }

  /**
   * 获取当前省
   */
  public String getProvince() {
    if (StringUtils.isEmpty(province)) {
      // Set to empty first, so a failed lookup returns "" rather than null. The admin area of the
      // first address is used when present, and an empty result is tried again next call.
      province = "";
      List<Address> addresses = AppChecker.getAddresses(context);
      if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAdminArea() != null) {
        province = addresses.get(0).getAdminArea();
        Logger.d(TAG, "getProvince: " + province);
      }
    }
    return province;
  }

  /**
   * 获取当前区
   */
  public String getDistrict() {
    return district;
  }

  /**
   * 获取当前城市
   */
  public String getCity() {
    return city;
  }

  public String getImei() {
    if (StringUtils.isEmpty(imei)) {
      // Reads the same device id as getUuid. When the permission is missing, nothing is assigned,
      // so the field stays null and null is returned.
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        try {
          if (hasPhonePermission()) {
            imei = tm.getDeviceId();
          }
        } catch (SecurityException e) {
          e.printStackTrace();
          imei = "";
        }
        Logger.d(TAG, "getImei: " + imei);
      } else {
        imei = "";
      }
    }
    return imei;
  }

  private boolean hasPhonePermission() {
    // Run-time check of READ_PHONE_STATE. Every telephony getter tests it before asking
    // TelephonyManager for ids.
    return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns {nonce, timestamp, signature}. The nonce, the timestamp in milliseconds and SECURE_KEY
   * are sorted as strings, joined and hashed with SHA-1. With nonce "90", timestamp "1234" and key
   * "abc", the sort gives "1234", "90", "abc", because '1' comes before '9'; they are joined as
   * "123490abc" and then hashed. If SHA-1 is unavailable, slot 2 stays null.
   */
  public String[] buildSignature() {
    String[] corrctnessInfo = new String[3];
    List<String> sortedArr = new ArrayList<>();
    // 生成随机数
    String nonce = String.valueOf(Math.abs(new Random().nextInt()));
    Logger.d(TAG, "getSignature: nonce --- " + nonce);
    corrctnessInfo[0] = nonce;
    sortedArr.add(nonce);

    // 生成时间戳
    String timestamp = String.valueOf(System.currentTimeMillis());
    Logger.d(TAG, "getSignature: timestamp --- " + timestamp);
    corrctnessInfo[1] = timestamp;
    sortedArr.add(timestamp);

    // 添加秘钥
    sortedArr.add(SECURE_KEY);
    // 对数组进行字典排序
    Collections.sort(sortedArr);
    // 对字符串进行加密
    try {
      String str = sortedArr.get(0) + sortedArr.get(1) + sortedArr.get(2);
      Logger.d(TAG, "getSignature: before sha1");
      str = HashUtils.sha1(str);
      Logger.d(TAG, "getSignature: after sha1 ---" + str);
      corrctnessInfo[2] = str;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      Logger.d(TAG, "getSignature: fail --- " + e.getMessage());
    }

    return corrctnessInfo;
  }

  /**
   * Feed request parameters for one category. Calling every getter means the first call triggers
   * the lookups that later calls reuse. latitude and longitude go in as floats, and type and https
   * as ints.
   */
  public Map<String, Object> buildParams(String category) {
    Map<String, Object> param = new HashMap<>();

    String[] cols = buildSignature();
    param.put("nonce", cols[0]); // 随机数
    param.put("timestamp", cols[1]); // 时间戳
    param.put("signature", cols[2]); // 签名

    param.put("partner", getPartner());
    // Empty until TokenMgr has a token, so requests built early carry an empty access_token.
    param.put("access_token", getAccessToken());
    param.put("category", category);
    param.put("imei", getImei());
    param.put("dt", getDeviceType());

    param.put("language", getLanguage()); // 语言
    param.put("ac", getAc());
    param.put("ip", getIp()); // 当前用户ip地址
    param.put("uuid", getUuid());
    param.put("openudid", getOpenudid());
    param.put("imsi", getImsi());
    param.put("type", getType()); // 设备类型
    param.put("os", getOs()); // 操作系统类型
    param.put("os_version", getOsVersion()); // 操作系统版本号
    param.put("device_brand", getDeviceBrand()); // 设备品牌

    param.put("city", getCity()); // 城市
    // Index 0 goes to latitude and index 1 to longitude.
    float[] latitudeAndLongitude = getLocation();
    param.put("latitude", latitudeAndLongitude[0]); // 纬度
    param.put("longitude", latitudeAndLongitude[1]); // 经度
    param.put("version", getVersion()); // 版本号

    param.put("ua", getUa());
    param.put("https", 1);
    param.put("resolution", getResolution()); // 分辨率
    return param;
  }

  /**
   * Body for device registration, sent by TokenMgr.refresh. It carries no access_token, since the
   * answer to this request supplies one.
   */
  public Map<String, Object> buildDeviceParams() {
    Map<String, Object> param = new HashMap<>();

    String[] cols = buildSignature();
    param.put("nonce", cols[0]); // 随机数
    param.put("timestamp", cols[1]); // 时间戳
    param.put("signature", cols[2]); // 签名

    param.put("partner", getPartner());

    // udid and uuid hold the same value, both from getUuid.
    param.put("udid", getUdid());
    param.put("uuid", getUuid());
    param.put("openudid", getOpenudid());

    param.put("device_model", getDeviceModel());
    param.put("os", getOs()); // 操作系统类型
    param.put("os_version", getOsVersion()); // 操作系统版本号
    param.put("os_api", getOsApi()); // os api
    param.put("language", getLanguage()); // 语言
    param.put("resolution", getResolution()); // 分辨率
    param.put("display_density", getDisplayDensity()); // 屏幕的像素密度
    param.put("mc", getMc());
    param.put("carrier", getCarrier()); // 设备运营商
    return param;
  }

  /**
   * count is fixed at 20 per request. The type key here is the caller's search type, not the
   * device type from getType that buildParams sends.
   */
  public Map<String, Object> buildSearchParams(final int offset, final String key,
      final int type) {
    Map<String, Object> param = new HashMap<>();

    String[] cols = buildSignature();
    param.put("nonce", cols[0]); // 随机数
    param.put("timestamp", cols[1]); // 时间戳
    param.put("signature", cols[2]); // 签名

    param.put("access_token", getAccessToken());
    param.put("partner", getPartner());
    param.put("keyword", key); // 搜索关键字
    param.put("offset", offset); // 起始偏移量
    param.put("count", 20); // 单次拉取数量

    param.put("type", type); // 搜索结果类型
    param.put("https", 1);
    return param;
  }

}
