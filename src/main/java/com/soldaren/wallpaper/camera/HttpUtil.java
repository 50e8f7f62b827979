/*
 * Builds a GET request for the wallpaper list, fetches it on a background thread and delivers the
 * outcome on the main thread. requestWallpaperList collects the query parameters, and doGet joins
 * them into a URL through buildQuery and hands the fetch to ThreadUtils. A non-null response body
 * goes through the caller's ResponseParser and then to Callback.onSuccess, while a null response
 * becomes onFailure with code 999 and a fixed message.
 */
package com.soldaren.wallpaper.camera;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final String WALLPAPER_LIST_URL = "http://api.example/wallpaper/wplist.php";
	/**
	 * Bound to the main looper, so both callback methods run on the UI thread whichever thread did
	 * the fetch.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public interface Callback<T> {
		void onSuccess(T result);
		void onFailure(int errcode, String errmsg);
	}

	public static <T> void requestWallpaperList(String label, int pc, int pg, int listid, final ResponseParser<T> parser, final Callback<T> callback) {
		Map<String, String> map = new HashMap<String, String>(7);
		try {
			// Only the label is URL-encoded, and if encoding throws, the raw label is sent
			// unchanged.
			label = URLEncoder.encode(label, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("label", label);
		String uid = PhoneUtil.getUid();
		map.put("uid", uid);
		map.put("rt", "image");
		map.put("type", "getlist");
		map.put("pg", String.valueOf(pg));
		map.put("listid", String.valueOf(listid));
		map.put("pc", String.valueOf(pc));
		doGet(WALLPAPER_LIST_URL, map, parser, callback);
	}


	private static <T> void doGet(String api, Map<String, String> params, final ResponseParser<T> parser, final Callback<T> callback) {
		String result = buildQuery(params);
		Logger.log(TAG, "doGet : get params - " + result);
		StringBuilder b = new StringBuilder();
		b.append(api);
		// buildQuery returns null for an empty map, so the URL is then used without a "?" suffix.
		if (!TextUtils.isEmpty(result)) {
			b.append("?").append(result);
		}
		final String url = b.toString();
		Logger.log(TAG, "doGet : url - " + url);
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				final byte[] bytes = HttpUtils.httpGet(url);
				if (bytes != null) {
					final String body = new String(bytes);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								// Parsing runs here on the main thread, and only when a callback
								// was given, so a null callback means the body is never parsed.
								T result = parser.parse(body);
								callback.onSuccess(result);
							}
						}
					});
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFailure(999, "未知错误");
							}
						}
					});
				}
			}
		});
	}

	private static String buildQuery(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			String value = params.get(key);
			sb.append("&").append(key).append("=").append(value);
		}
		String queryString = sb.toString();
		// Each pair was written with a leading "&", so dropping the first character leaves
		// something like "pg=1&pc=20". The map is non-empty here, so there is always an "&" to
		// drop. Pair order follows the HashMap and is not fixed.
		queryString = queryString.substring(1);
		return queryString;
	}
}
