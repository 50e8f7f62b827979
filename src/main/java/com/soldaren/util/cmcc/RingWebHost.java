package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.cailing.AsyncResultHandler;

/**
 * A web page that orders China Mobile ring-back tones, as driven by ChinaMobileWebManager.
 */
public interface RingWebHost {
	boolean isLoaded();

	WebView createWebView(Activity activity);

	RingData getRingData();

	void loadAd(AsyncResultHandler handler, String url, boolean hasPassport);

	void setListener(AsyncResultHandler handler);

	void applyRing(Context context, RingData ring, String url);

	void applyRingWithUrl(Context context, String number, RingData ring, String button);

	void refresh();

	void pause();

	void resume();

	void destroy();
}
