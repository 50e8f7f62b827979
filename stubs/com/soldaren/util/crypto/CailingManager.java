package com.soldaren.util.crypto;

import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the China Telecom ring-back (cailing) service client, a billing service that can't
 * be reached from this build. A status query answers "not subscribed" (neither the ring-back nor
 * the VIP service open, no rings); an order or an opening ends unpaid. The login code the app
 * hands over is sent by SMS (kept per number, as the phone's inbox would hold it). A subscribed number's ring orders are covered by its VIP. Only a test's
 * own call to {@link #setSubscribed} makes a number subscribed.
 */
public class CailingManager {
	private static final String CODE_UNAVAILABLE = "-1";
	private static final String MSG_UNAVAILABLE = "电信彩铃服务不可用";
	private static final String CODE_OK = "0000";
	private static final String CODE_NOT_OPEN = "0001";
	private static final String MSG_NOT_SUBSCRIBED = "未开通电信彩铃业务";
	private static final String MSG_UNPAID = "电信彩铃订购未成功，未付费";
	private static final CailingManager sInstance = new CailingManager();
	/** Numbers a test's own call set subscribed; none otherwise. */
	private static final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());
	/** The last code sent by SMS to each number. */
	private static final Map<String, String> inbox = new ConcurrentHashMap<String, String>();

	/** Order progress of a phone number. */
	public enum OrderState {
		none, wait_open
	}

	/** Ring-back status of a phone number. */
	public static class CailingStatus {
		public boolean available;
		public boolean blocked;
	}

	public static CailingManager getInstance() {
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

	private static boolean isSubscribed(String phone) {
		return phone != null && subscribed.contains(phone);
	}

	/** The status query's answer: ring-back status and both VIP flags. */
	private static RequestResults.CheckResult status(String phone) {
		boolean open = isSubscribed(phone);
		RequestResults.CheckResult result = new RequestResults.CheckResult();
		result.setCode(CODE_OK);
		result.setMessage(open ? "" : MSG_NOT_SUBSCRIBED);
		result.status = new BaseResult(open ? CODE_OK : CODE_NOT_OPEN, open ? "" : MSG_NOT_SUBSCRIBED);
		result.flagOne = flag(open);
		result.flagTwo = flag(open);
		return result;
	}

	private static RequestResults.FlagResult flag(boolean enabled) {
		RequestResults.FlagResult flag = new RequestResults.FlagResult();
		flag.setCode(CODE_OK);
		flag.enabled = enabled;
		return flag;
	}

	private static void answer(AsyncResultHandler handler, BaseResult result) {
		if (handler != null) {
			handler.dispatchResult(result);
		}
	}

	/** A ring order: free for a subscribed number (its VIP covers it), else unpaid. */
	private static void order(String phone, AsyncResultHandler handler) {
		if (isSubscribed(phone)) {
			answer(handler, new BaseResult(CODE_OK, ""));
		} else {
			unpaid(handler);
		}
	}

	private static void unpaid(AsyncResultHandler handler) {
		answer(handler, new BaseResult(CODE_UNAVAILABLE, MSG_UNPAID));
	}

	/** A ring query's answer: no rings. */
	private static RequestResults.RingItemsResult noRings() {
		RequestResults.RingItemsResult result = new RequestResults.RingItemsResult();
		result.setCode(CODE_OK);
		result.ringItems = new ArrayList<RequestResults.RingDetail>();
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

	public OrderState getOrderState(String phone) {
		return OrderState.none;
	}

	public CailingStatus getCailingStatus(String phone) {
		CailingStatus status = new CailingStatus();
		status.available = isSubscribed(phone);
		return status;
	}

	public BaseResult queryCurrentRing(String phone) {
		return noRings();
	}

	public BaseResult queryRingList(String phone) {
		return noRings();
	}

	public BaseResult queryRingLibrary(String phone) {
		return noRings();
	}

	/** No ring info: null. */
	public RequestResults.ChargeResult queryRingInfo(String ringId, String phone) {
		return null;
	}

	public void checkCtccState(String phone, AsyncResultHandler handler) {
		answer(handler, status(phone));
	}

	public void checkStatus(String phone, AsyncResultHandler handler) {
		answer(handler, status(phone));
	}

	public void deleteRing(String phone, String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void findMdnByImsi(String imsi, AsyncResultHandler handler) {
		fail(handler);
	}

	public void orderCtcc(String phone, String ringId, String code, AsyncResultHandler handler) {
		order(phone, handler);
	}

	public void queryCtccBasic(String phone, AsyncResultHandler handler) {
		answer(handler, status(phone).status);
	}

	public void queryMemberStatus(String phone, AsyncResultHandler handler) {
		answer(handler, status(phone));
	}

	public void queryRingBox(String phone, AsyncResultHandler handler) {
		answer(handler, noRings());
	}

	public void queryRingName(String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryVipStatus(String phone, AsyncResultHandler handler) {
		answer(handler, status(phone));
	}

	public void requestCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestSmsCode(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void requestVerifyCode(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}

	public void sendRandomKey(String phone, String key, AsyncResultHandler handler) {
		fail(handler);
	}

	public void sendVerifyCode(String phone, String code, AsyncResultHandler handler) {
		inbox.put(phone, code);
		answer(handler, new BaseResult(CODE_OK, ""));
	}

	public void setCtccDefault(String phone, String ringId, AsyncResultHandler handler) {
		order(phone, handler);
	}

	public void setDefaultRing(String phone, String ringId, AsyncResultHandler handler) {
		order(phone, handler);
	}

	public void submitRingCailing(String phone, String ringId, String name, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void uploadRingClip(String phone, String ringId, String name, String url, AsyncResultHandler handler) {
		unpaid(handler);
	}

	public void verifyAndOpen(String phone, String code, AsyncResultHandler handler) {
		unpaid(handler);
	}
}
