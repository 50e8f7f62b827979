package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Useage:
 * 1. Init: 调用 {@link #loadAd} 创建，设置回调
 * 2. VIP状态：调用 {@link #queryVipStatus} 创建，设置回调
 * 3. 默认彩铃: 调用 {@link #setListener} 创建，设置回调
 * 4. 彩铃状态：调用 {@link #queryCailingStatus} 创建，设置回调
 */

public class ChinaMobileWebUtils implements RingWebHost {
	private static final String TAG = "ChinaMobileWebUtils";

	/**
	 * The single shared instance, created on the first getInstance call and kept for the process
	 * lifetime.
	 */
	private static ChinaMobileWebUtils instance;

	private WebView webView;
	private JsCallbackClient webClient;

	/**
	 * 正在请求的电话号码
	 */
	private String requestPhone;

	/**
	 * Set only after a successful getinfo reply, copied from requestPhone; isLoaded compares it
	 * with the current user's phone.
	 */
	private String verifiedPhone;

	/**
	 * Evaluated once when the singleton is built, so the install source is fixed for the process;
	 * every page URL below starts with these parameters.
	 */
	private final String queryParams = "ddsrc=ring_ar&sp=cm&isrc="+ PhoneUtil.getInstallSrc();
	private final String getInfoUrl = "getinfo.php?" + queryParams;
	private final String orderUrl = "order.php?" + queryParams;
	private final String ringMgrUrl = "ringmgr.php?" + queryParams;
	private final int timeoutSeconds = 600;
	private Context context;
	/**
	 * Shared error result with code "-1", returned to handlers whenever a reply is missing or
	 * cannot be parsed.
	 */
	private static final RequestResults.BaseResult busyResult = new RequestResults.BaseResult("-1",
			"对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

	/**
	 * Never null: starts as an empty RingData and is replaced by each parsed default-ring reply,
	 * from getinfo or default_ring.
	 */
	private RingData defaultRing;

	/**
	 * Always returns the same instance; creation happens under the class lock, so concurrent first
	 * calls cannot build two.
	 */
	public static ChinaMobileWebUtils getInstance() {
		synchronized (ChinaMobileWebUtils.class) {
			if (instance == null) {
				synchronized (ChinaMobileWebUtils.class) {
					if (instance == null) {
						instance = new ChinaMobileWebUtils();
					}
				}
			}
			return instance;
		}
	}

	private ChinaMobileWebUtils() {
		context = RingDDApp.getContext();
		defaultRing = new RingData();
	}

	/**
	 * Reads "cmccweb_url" from AppConfig and ensures a trailing slash, so "host/path" becomes
	 * "host/path/" and relative page names such as "getinfo.php?..." can be appended directly.
	 */
	private String baseUrl() {
		String url = AppConfig.getInstance().getString("cmccweb_url");
		if (url.endsWith("/")) {
			return url;
		} else {
			return url + "/";
		}
	}

	/**
	 * Builds the WebView lazily and installs a new JsCallbackClient, so any handlers registered on
	 * an earlier client are dropped. Caching is disabled so each status query hits the server, and
	 * mixed content is refused on API 21+.
	 */
	private void initWebView() {
		webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webClient = new JsCallbackClient();
		webView.setWebViewClient(webClient);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger.debug(TAG, "set mix content");
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}

	/**
	 * Turns page navigations into results: each ddip URL is routed to a handler that looks up the
	 * registered AsyncResultHandler by key, reports success or busyResult, and (in most paths)
	 * removes the key.
	 */
	class JsCallbackClient extends WebViewClient {
		public static final String KEY_DEFAULT_RING = "default_ring";
		public static final String KEY_GET_INFO = "get_info";
		public static final String KEY_VIP_STATUS = "vip_status";
		public static final String KEY_CAILING_STATUS = "cailing_status";

		private AsyncResultHandler callback;
		/**
		 * One pending handler per query type; registering the same key again replaces the previous
		 * handler.
		 */
		private Map<String,AsyncResultHandler> callbacks = new HashMap<>();

		private void setCallback(AsyncResultHandler callback){
			this.callback = callback;
		}

		private void putCallback(String key, AsyncResultHandler callback) {
			callbacks.put(key, callback);
		}

		/**
		 * Returning true consumes the navigation so the ddip scheme is never loaded; a null URL is
		 * also consumed. Matching is by prefix, so query strings after each path are allowed.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG, url);
			if (url == null) {
				return true;
			}
			if (url.startsWith("ddip://ddbb/w2c_user_status")) { // 返回用户Vip状态，彩铃状态，和默认彩铃
                handleGetInfo(url);
				return true;
			} else if (url.startsWith("ddip://ddbb/w2c_cailing_status")) { // 彩铃权限 异步回调
                handleCailingStatus(url);
				return true;
			} else if (url.startsWith("ddip://ddbb/w2c_vip_status")) { // vip权限 异步回调
                handleVipStatus(url);
				return true;
			} else if (url.startsWith("ddip://ddbb/w2c_default_ring")) {// 默认彩铃 异步回调
                handleDefaultRing(url);
				return true;
			}
			// Any URL without a known prefix is reported to the server log and as an analytics
			// event, then left to the default WebViewClient handling.
			HttpRequestUtil.sendLog("JS:error", url); // 上传非法的URL
			MobclickAgent.onEvent(RingDDApp.getContext(), "js_sdk_error_url",url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * A parsed reply replaces defaultRing and reports code "0" with the ring, then returns
		 * early, leaving the handler registered. A missing param or bad JSON reports busyResult
		 * and removes the handler.
		 */
		private void handleDefaultRing(String url) {
			String param = extractParam(url);
			AsyncResultHandler callback = callbacks.get(KEY_DEFAULT_RING);
			if (param != null) {
				try {
					JSONObject json = new JSONObject(param);
					defaultRing = parseRingData(json);
					if(callback != null){
						RequestResults.RingDataResult result = new RequestResults.RingDataResult();
						result.ring = defaultRing;
						result.code = "0";
						result.message = "获取默认彩铃成功";
						callback.onResult(result);
					}
					Logger.debug(TAG, "dealDefaultRingData" + defaultRing.toString());
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(callback != null){
				callback.onError(busyResult);
			}
			callbacks.remove(KEY_DEFAULT_RING);
		}

		/**
		 * JSON status 1 reports code "0" and anything else reports code "1"; e.g. {"status":2}
		 * gives "1". A URL without "param=" returns at once without calling the handler.
		 */
		private void handleVipStatus(String url) {
			String param = extractParam(url);
			AsyncResultHandler callback = callbacks.get(KEY_VIP_STATUS);
			if (param == null) return;
			try {
				JSONObject json = new JSONObject(param);
				if (json.optInt("status") == 1) {
					if(callback != null){
						callback.onResult(new RequestResults.BaseResult("0", "开通vip"));
					}
					Logger.debug(TAG, "vip success 1");
				} else {
					if(callback != null){
						callback.onResult(new RequestResults.BaseResult("1", "没有开通vip"));
					}
					Logger.debug(TAG, "vip Fail");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbacks.remove(KEY_VIP_STATUS);
		}

		/**
		 * Here status 1 maps to code "1" and any other value to code "0". A missing param or bad
		 * JSON reports busyResult and removes the handler.
		 */
		private void handleCailingStatus(String url) {
			String param = extractParam(url);
			AsyncResultHandler callback = callbacks.get(KEY_CAILING_STATUS);
			if (param == null) {
				if(callback != null){
					callback.onError(busyResult);
				}
				callbacks.remove(KEY_CAILING_STATUS);
				return;
			}
			try {
				JSONObject json = new JSONObject(param);
				if (json.optInt("status") == 1) {
					if(callback != null){
						callback.onResult(new RequestResults.BaseResult("1", "开通了彩铃"));
					}
					Logger.debug(TAG, "cailing success 1");
				} else {
					if(callback != null){
						callback.onResult(new RequestResults.BaseResult("0", "没有开通彩铃"));
					}
					Logger.debug(TAG, "cailing success 0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(callback != null){
					callback.onError(busyResult);
				}
				callbacks.remove(KEY_CAILING_STATUS);
			}
		}

		/**
		 * Success needs "sdkinit" equal to "success"; otherwise, or on missing or bad JSON,
		 * onError gets a DualResult with code "1" for both parts. On success, first holds the
		 * ring-service status and second the VIP status.
		 */
		private void handleGetInfo(String url) {
			Logger.debug(TAG, "处理初始化返回的数据");
			String param = extractParam(url);
			AsyncResultHandler callback = callbacks.get(KEY_GET_INFO);
			RequestResults.DualResult result = new RequestResults.DualResult();
			if (param != null) {
				try {
					JSONObject json = new JSONObject(param);
					String sdkInit = json.optString("sdkinit");
					if (!StringUtils.isEmpty(sdkInit) && sdkInit.equals("success")) {
						// Inverted to the result code style: a JSON value of 1 (enabled) becomes
						// code "0", and 0 or absent becomes "1".
						String cailingStatus = json.optInt("cailing_status",0) == 1 ? "0" : "1";
						String vipStatus = json.optInt("vip_status",0) == 1 ? "0" : "1";
						JSONObject defaultJson = json.optJSONObject("defalutring");
						if (defaultJson != null) {
							defaultRing = parseRingData(defaultJson);
						}
						Logger.debug(TAG, "cailing_status:" + cailingStatus + ", vipStatus:" + vipStatus);
						// This is what makes isLoaded true. It happens even when no handler is
						// registered, since only the reply matters.
						verifiedPhone = requestPhone;
						if(callback != null){
							result.setCode("0");
							result.setMessage("caling: " + cailingStatus + "\nvip: " + vipStatus + "\n"
								+ "默认彩铃：\ncid：" + defaultRing.cid + "\nname：" + defaultRing.name + "\nsinger：" + defaultRing.artist);
							result.second = new RequestResults.BaseResult(vipStatus, "查询vip状态成功");
							result.first = new RequestResults.BaseResult(cailingStatus, "查询彩铃状态成功");
							callback.onResult(result);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.error(TAG, "json str is null");
			}
			if(callback != null){
				result.setCode("1");
				result.setMessage("Init 获取全部用户信息失败");
				result.first = new RequestResults.BaseResult("1","检查用户彩铃状态失败");
				result.second = new RequestResults.BaseResult("1", "检查用户VIP状态失败");
				callback.onError(result);
			}
			callbacks.remove(KEY_GET_INFO);
		}

		/**
		 * Missing fields become empty strings. hasmedia and duration are fixed at 0 and 48 for
		 * every parsed ring.
		 */
		private RingData parseRingData(JSONObject json) {
			RingData data = new RingData();
			data.name = json.optString("name", "");
			data.artist = json.optString("singer", "");
			// The display name joins title and singer, e.g. name "A" with singer "B" gives "A-B";
			// both missing gives "-".
			data.name = data.name + "-" + data.artist;
			data.cid = json.optString("id", "");
			Logger.debug(TAG, "getDefaultRing, cid:" + data.cid
					+ ", name:" + data.name + ", artist:" + data.artist);
			data.hasmedia = 0;
			data.duration = 48;
			return data;
		}

		/**
		 * Returns null when the URL has no "param=". Otherwise everything after the first
		 * occurrence is URL-decoded, so "...?param=%7B%7D" yields "{}". If decoding throws, the
		 * raw encoded text is returned.
		 */
		private String extractParam(String url) {
			if (!url.contains("param=")) {
				return null;
			}
			// 6 is the length of "param=", so the substring starts right after the "=".
			String param = url.substring(url.indexOf("param=") + 6);
			try {
				param = URLDecoder.decode(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logger.debug(TAG, "getStringData: UrlDecode fail");
			}
			return param;
		}
	}

	/**
	 * True only when both phones are non-empty and equal, i.e. the last successful getinfo was for
	 * the user now logged in.
	 */
	@Override
	public boolean isLoaded(){
		String phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		return !(StringUtils.isEmpty(verifiedPhone) || StringUtils.isEmpty(phone))
				&& verifiedPhone.equals(phone);
	}

	@Override
	public RingData getRingData() {
		return defaultRing;
	}

	@Override
	public WebView createWebView(Activity activity){
		return webView;
	}

	/**
	 * A null phone falls back to the logged-in user's number. A non-empty number from another
	 * carrier returns without loading anything or calling the handler. An empty number still loads
	 * the page, with an empty "pn".
	 */
	@Override
	public void loadAd(AsyncResultHandler callback, String phone, boolean isVip) {
		if(phone == null){
			requestPhone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		}else{
			requestPhone = phone;
		}
		PhoneUtil.Carrier carrier = PhoneUtil.getCarrier(requestPhone);
		// e.g. requestPhone "" skips the carrier check, because the condition needs a non-empty
		// number.
		if (!StringUtils.isEmpty(requestPhone) && carrier != PhoneUtil.Carrier.cm) {
			Logger.debug(TAG, phone + ": 不是移动用户");
			return;
		}
		prepareCallback(JsCallbackClient.KEY_GET_INFO, callback);
		String url = baseUrl() + getInfoUrl + "&pn=" + requestPhone;
		Logger.debug(TAG, "initWebSdk, url:" + url);
		webView.loadUrl(url);
	}

	/**
	 * Must run before any webView use in the methods below, since it creates the WebView and
	 * client on first use or after destroy.
	 */
	private void prepareCallback(String key, AsyncResultHandler callback){
		if(webView == null){
			initWebView();
		}
		webClient.putCallback(key, callback);
	}

	/**
	 * 查询用户状态
	 */
	public void queryUserStatus(AsyncResultHandler callback) {
		// The javascript: call runs in whatever page is loaded, so it only answers once loadAd has
		// loaded the getinfo page; the reply comes back through the w2c_user_status URL.
		prepareCallback(JsCallbackClient.KEY_GET_INFO, callback);
		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryUserStatus()");
		}
	}

	/**
	 * 查询彩铃状态
	 */
	public void queryCailingStatus(AsyncResultHandler callback) {
		prepareCallback(JsCallbackClient.KEY_CAILING_STATUS, callback);
		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryOpenRing()");
		}
	}

	/**
	 * 查询vip状态
	 */
	public void queryVipStatus(AsyncResultHandler callback) {
		prepareCallback(JsCallbackClient.KEY_VIP_STATUS, callback);
		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryMonthRing()");
		}
	}

	/**
	 * 获取默认彩铃
	 */
	@Override
	public void setListener(AsyncResultHandler callback) {
		prepareCallback(JsCallbackClient.KEY_DEFAULT_RING, callback);
		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryDefaultRingByApp()");
		}
	}

	/**
	 * The context parameter is ignored and the singleton's context is used. The order page gets
	 * the user parameters plus the JSON ring info, and the ring id and list id travel as extras
	 * for CommonWebActivity.
	 */
	@Override
	public void applyRing(Context context, RingData ringData, String listId) {
		if (this.context != null) {
			String url = buildOrderUrl(ringData);
			Intent intent = new Intent(this.context, CommonWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("ring_id", ringData.rid);
			intent.putExtra("list_id", listId);
			// Needed because this.context is not necessarily an Activity, and starting an activity
			// from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	/**
	 * ringUri and context are not used; the call forwards only the ring and list id to applyRing.
	 */
	@Override
	public void applyRingWithUrl(Context context, String ringUri, RingData ringData, String listId) {
		applyRing(null, ringData, listId);
	}

	/**
	 * Opens the ring-management page with the current user's parameters.
	 */
	@Override
	public void refresh() {
		if (this.context != null) {
			String url = buildRingMgrUrl();
			// 打开彩铃管理界面
			Intent intent = new Intent(this.context, CommonWebActivity.class);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	/**
	 * Opens the order page with user parameters but without ring info.
	 */
	@Override
	public void pause() {
		if (this.context != null) {
			String url = buildOrderListUrl();
			// 打开彩铃订购界面
			Intent intent = new Intent(this.context, CommonWebActivity.class);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	@Override
	public void resume(){}

	/**
	 * Produces base + "order.php?" + queryParams + user params + "&rinfo=" + encoded JSON. If JSON
	 * building or encoding fails, the URL is returned without "rinfo".
	 */
	private String buildOrderUrl(RingData ringData) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl()).append(orderUrl).append(buildUserParams());
		try {
			// 转到彩铃设置页面
			JSONObject ringInfo = new JSONObject();
			ringInfo.put("artist", ringData.artist);
			ringInfo.put("valid", ringData.valid);
			ringInfo.put("name", ringData.name);
			ringInfo.put("cid", ringData.cid);
			sb.append("&rinfo=").append(URLEncoder.encode(ringInfo.toString(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.debug(TAG, "getOrderRingUrl: " + sb.toString());
		return sb.toString();
	}

	private String buildRingMgrUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl()).append(ringMgrUrl)
				.append(buildUserParams());
		return sb.toString();
	}

	private String buildOrderListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl()).append(orderUrl).append(buildUserParams());
		return sb.toString();
	}

	/**
	 * Reads the current user each time, so the flags reflect state at call time: a VIP user
	 * without the ring service gives "&vipstate=1&crbt=0&pn=<phone>".
	 */
	private String buildUserParams() {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("&vipstate=").append(user.isVip() ? 1 : 0);
		sb.append("&crbt=").append(user.isCailingUser() ? 1 : 0);
		sb.append("&pn=").append(user.getPhoneNum());
		return sb.toString();
	}

	/**
	 * Nulls both fields so the next prepareCallback builds a fresh WebView and client; pending
	 * handlers are discarded with the old client.
	 */
	@Override
	public void destroy(){
		if(webView != null){
			// Loads an empty page before destroy so the current page stops running.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webView.destroy();
			webView = null;
			webClient = null;
		}
	}
}
