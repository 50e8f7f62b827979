package com.soldaren.util.cucc;

import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.core.ModMgr;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the China Unicom ring-back service client, a billing service that can't be reached
 * from this build. A status query answers "not subscribed" (neither the ring-back nor the VIP
 * switch open); an order or an opening ends unpaid. A login code is sent by SMS (kept per number, as
 * the phone's inbox would hold it) and exchanged for a token when it matches. A subscribed
 * number's ring orders are covered by its VIP. Only a test's own call to
 * {@link #setSubscribed} makes a number subscribed. The per-number tokens and the area flag are
 * kept locally in prefs.
 */
public class CucRingService {
	private static final String CODE_UNAVAILABLE = "-1";
	private static final String MSG_UNAVAILABLE = "联通彩铃服务不可用";
	private static final String PREF_TOKEN = "pref_cucc_token_";
	private static final String PREF_AREA_SUPPORT = "pref_cucc_area_support";
	private static final String CODE_OK = "0000";
	private static final String MSG_UNPAID = "联通彩铃订购未成功，未付费";
	private static final CucRingService sInstance = new CucRingService();
	/** Numbers a test's own call set subscribed; none otherwise. */
	private static final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
	/** The last code sent by SMS to each number. */
	private static final Map<String, String> inbox = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static CucRingService getInstance() {
		return sInstance;
	}

	/** For tests only: the number's ring-back and VIP services answer as subscribed (paid). */
	public static void setSubscribed(String phone, boolean isSubscribed) {
		if (isSubscribed) {
			subscribed.add(phone);
		} else {
			subscribed.remove(phone);
		}
	}

	/** The last code sent to the phone by SMS (what its inbox shows), or null. */
	public static String smsInbox(String phone) {
		return inbox.get(phone);
	}

	/** The service answers for the user's number, as the carrier's session would. */
	private static boolean isSubscribed() {
		return subscribed.contains(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
	}

	/** The status query's answer: the ring-back status and the VIP switch. */
	private static RequestResults.ServiceStatus status() {
		boolean open = isSubscribed();
		RequestResults.ServiceStatus status = new RequestResults.ServiceStatus();
		status.setCode(CODE_OK);
		RequestResults.OpenStatusResult openStatus = new RequestResults.OpenStatusResult();
		openStatus.setCode(CODE_OK);
		openStatus.status = open ? "0" : "-1";
		status.openStatus = openStatus;
		RequestResults.SwitchResult switchResult = new RequestResults.SwitchResult();
		switchResult.setCode(CODE_OK);
		switchResult.enabled = open;
		status.switchResult = switchResult;
		status.provinceInfo = location();
		return status;
	}

	/** The carrier serves every province here; the number's province is not known. */
	private static RequestResults.ProvinceInfo location() {
		RequestResults.ProvinceInfo info = new RequestResults.ProvinceInfo();
		info.setCode(CODE_OK);
		info.provinceId = "";
		info.provinceName = "";
		return info;
	}

	private static void answer(AsyncResultHandler handler, BaseResult result) {
		if (handler != null) {
			handler.dispatchResult(result);
		}
	}

	/** A ring order: free for a subscribed number (its VIP covers it), else unpaid. */
	private static void order(AsyncResultHandler handler) {
		if (isSubscribed()) {
			answer(handler, new BaseResult(CODE_OK, ""));
		} else {
			unpaid(handler);
		}
	}

	private static void unpaid(AsyncResultHandler handler) {
		answer(handler, new BaseResult(CODE_UNAVAILABLE, MSG_UNPAID));
	}

	/** A ring query's answer: no rings ("000000", the code the ring library's reader takes). */
	private static RequestResults.RingListResult noRings() {
		RequestResults.RingListResult result = new RequestResults.RingListResult();
		result.setCode("000000");
		result.rings = new RequestResults.RingItem[0];
		return result;
	}

	/** An order query's answer: no orders. */
	private static RequestResults.OrderListResult noOrders() {
		RequestResults.OrderListResult result = new RequestResults.OrderListResult();
		result.setCode(CODE_OK);
		result.items = new RequestResults.OrderItem[0];
		return result;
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
		return true;
	}

	public boolean isProvinceSupported(String provinceId) {
		return true;
	}

	public boolean isPhoneSupported(String phone) {
		return PhoneUtil.getCarrier(phone) == PhoneUtil.Carrier.cu;
	}

	public boolean isCucActive() {
		return true;
	}

	// ---- synchronous queries ----

	public BaseResult queryOrderList() {
		return noOrders();
	}

	public BaseResult queryRingList() {
		return noRings();
	}

	public BaseResult queryRingLibrary() {
		return noRings();
	}

	/** No product info: null. */
	public RequestResults.ProductResult queryRingProduct(String ringId) {
		return null;
	}

	// ---- asynchronous requests ----

	public void confirmOrder(String phone, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void deleteRing(String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void getUserToken(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}

	public void openFreeCailing(String phone, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void order(String phone, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void orderCucRing(String phone, String ringId, AsyncResultHandler handler) {
		order(handler);
	}

	public void orderFreeCucRing(String phone, String ringId, String extra, AsyncResultHandler handler) {
		order(handler);
	}

	public void queryLocation(String phone, AsyncResultHandler handler) {
		answer(handler, location());
	}

	public void queryPhoneNumber(String token, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryRingBox(AsyncResultHandler handler) {
		answer(handler, noOrders());
	}

	public void queryServiceStatus(AsyncResultHandler handler) {
		answer(handler, status());
	}

	public void queryUniKey(AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryUserInfo(String phone, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void queryUserLocation(String phone, AsyncResultHandler handler) {
		answer(handler, location());
	}

	public void queryUserRings(AsyncResultHandler handler) {
		answer(handler, noOrders());
	}

	public void queryVipStatus(AsyncResultHandler handler) {
		answer(handler, status());
	}

	public void requestCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestSmsCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	/** The number's token for the code last sent to it; a wrong code fails. */
	public void requestToken(String phone, String code, AsyncResultHandler handler) {
		if (code == null || !code.equals(inbox.get(phone))) {
			fail(handler);
			return;
		}
		inbox.remove(phone);
		RequestResults.MessageResult token = new RequestResults.MessageResult();
		token.setCode(CODE_OK);
		token.text = Long.toHexString(random.nextLong());
		answer(handler, token);
	}

	public void sendSmsCode(String phone, AsyncResultHandler handler) {
		inbox.put(phone, String.format("%06d", random.nextInt(1000000)));
		answer(handler, new BaseResult(CODE_OK, ""));
	}

	public void setCucDefaultRing(String ringId, boolean isDefault, String phone, AsyncResultHandler handler) {
		order(handler);
	}

	public void setDefaultRing(String ringId, boolean isDefault, String phone, AsyncResultHandler handler) {
		order(handler);
	}

	public void verifyCode(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}
}
