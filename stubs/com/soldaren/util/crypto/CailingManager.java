package com.soldaren.util.crypto;

import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;

/**
 * Stand-in for the China Telecom ring-back (cailing) service client. The carrier's ordering and
 * query service can't be reached from this build, so every request answers "service
 * unavailable": nothing is ordered, no status is open.
 */
public class CailingManager {
	private static final String CODE_UNAVAILABLE = "-1";
	private static final String MSG_UNAVAILABLE = "电信彩铃服务不可用";
	private static final CailingManager sInstance = new CailingManager();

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
		return new CailingStatus();
	}

	public BaseResult queryCurrentRing(String phone) {
		return unavailable();
	}

	public BaseResult queryRingList(String phone) {
		return unavailable();
	}

	public BaseResult queryRingLibrary(String phone) {
		return unavailable();
	}

	/** No ring info: null. */
	public RequestResults.ChargeResult queryRingInfo(String ringId, String phone) {
		return null;
	}

	public void checkCtccState(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void checkStatus(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void deleteRing(String phone, String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void findMdnByImsi(String imsi, AsyncResultHandler handler) {
		fail(handler);
	}

	public void orderCtcc(String phone, String ringId, String code, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryCtccBasic(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryMemberStatus(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryRingBox(String phone, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryRingName(String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void queryVipStatus(String phone, AsyncResultHandler handler) {
		fail(handler);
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
		fail(handler);
	}

	public void setCtccDefault(String phone, String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void setDefaultRing(String phone, String ringId, AsyncResultHandler handler) {
		fail(handler);
	}

	public void submitRingCailing(String phone, String ringId, String name, AsyncResultHandler handler) {
		fail(handler);
	}

	public void uploadRingClip(String phone, String ringId, String name, String url, AsyncResultHandler handler) {
		fail(handler);
	}

	public void verifyAndOpen(String phone, String code, AsyncResultHandler handler) {
		fail(handler);
	}
}
