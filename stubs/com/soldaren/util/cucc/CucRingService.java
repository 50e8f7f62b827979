package com.soldaren.util.cucc;

import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;

/**
 * Stand-in for the China Unicom ring-back service client. The carrier's service can't be reached
 * from this build, so every request answers "service unavailable" and nothing is ordered. The
 * per-number tokens and the area flag are kept locally in prefs.
 */
public class CucRingService {
	private static final String CODE_UNAVAILABLE = "-1";
	private static final String MSG_UNAVAILABLE = "联通彩铃服务不可用";
	private static final String PREF_TOKEN = "pref_cucc_token_";
	private static final String PREF_AREA_SUPPORT = "pref_cucc_area_support";
	private static final CucRingService sInstance = new CucRingService();

	public static CucRingService getInstance() {
		return sInstance;
	}

	private static BaseResult unavailable() {
		return new BaseResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
	}

	private static void fail(AsyncResultHandler handler) {
		if (handler != null) {
			handler.dispatchResult(unavailable());
		}
	}

	// ---- tokens ----

	public void saveToken(String phone, String token) {
		PrefsUtils.putString(RingDDApp.getContext(), PREF_TOKEN + phone, token == null ? "" : token);
	}

	public void setToken(String phone, String token) {
		saveToken(phone, token);
	}

	public void saveUserToken(String phone, String token) {
		saveToken(phone, token);
	}

	public void resetCucSession(String phone, String token) {
		saveToken(phone, token);
	}

	public boolean hasToken(String phone) {
		return !TextUtils.isEmpty(PrefsUtils.getString(RingDDApp.getContext(), PREF_TOKEN + phone, ""));
	}

	// ---- area ----

	public void setAreaSupport(boolean supported, String phone, String provinceId) {
		PrefsUtils.putBoolean(RingDDApp.getContext(), PREF_AREA_SUPPORT, supported);
	}

	public boolean isQualifiedArea(String provinceId) {
		return false;
	}

	public boolean isProvinceSupported(String provinceId) {
		return false;
	}

	public boolean isPhoneSupported(String phone) {
		return false;
	}

	public boolean isCucActive() {
		return false;
	}

	// ---- synchronous queries ----

	public BaseResult queryOrderList() {
		return unavailable();
	}

	public BaseResult queryRingList() {
		return unavailable();
	}

	public BaseResult queryRingLibrary() {
		return unavailable();
	}

	/** No product info: null. */
	public RequestResults.ProductResult queryRingProduct(String ringId) {
		return null;
	}

	// ---- asynchronous requests ----

	public void confirmOrder(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void deleteRing(String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void getUserToken(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}

	public void openFreeCailing(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void order(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void orderCucRing(String phone, String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void orderFreeCucRing(String phone, String ringId, String extra, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryLocation(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryPhoneNumber(String token, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryRingBox(AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryServiceStatus(AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryUniKey(AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryUserInfo(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryUserLocation(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryUserRings(AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryVipStatus(AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestSmsCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestToken(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}

	public void sendSmsCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void setCucDefaultRing(String ringId, boolean isDefault, String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void setDefaultRing(String ringId, boolean isDefault, String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void verifyCode(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}
}
