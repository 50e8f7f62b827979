package com.soldaren.mod.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

/**
 * 头条信息流广告的加载器。这里的头条SDK不提供信息流广告，每次加载都报告失败。
 */
public class TtNativeAd {
	private final String codeId;
	private final NativeAdListener listener;

	public interface NativeAdListener {
		void onError(int code, String message);

		void onLoaded(List<TTFeedAd> ads);
	}

	public TtNativeAd(TTAdNative adNative, String codeId, NativeAdListener listener) {
		this.codeId = codeId;
		this.listener = listener;
	}

	public void load() {
		if (listener != null) {
			listener.onError(-1, "no feed ad for " + codeId);
		}
	}
}
