/*
 * Shows a web page inside a LazyFragment and loads it only once both the view exists and the
 * fragment is visible. onCreateView reads the "url" argument, adds the channel id as an isrc query
 * parameter, configures the WebView and marks the view as created. loadData is called from
 * onCreateView and from LazyFragment.onVisible; it builds the final URL through UrlUtils and loads
 * it at most once per view. onDestroyView resets the flags so that a recreated view loads again.
 * The WebViewClient sends app links to UrlUtils and opens links that differ from the loaded page
 * in a WebViewActivity.
 */
package com.soldaren.ui.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 该fragment用来显示网页内容，非常简单，只是和LazyFragment结合使用，实现了当真正切换
 * 到该fragment对用户可见时才去load url。
 */
public class HtmlFragment extends LazyFragment {
    private static final String TAG = "HtmlFragment";
    private WebView webView;
    private String url; // 在fragment初始化时加载的原始url
    private String defaultUrl = "http://musicalbum.example/malbum/serv/billboard.php?" +
    		"create=1&ddsrc=ring_gzh&needstory=1";
    private String loadedUrl; // 经过处理之后的最终加载的URL
    private boolean viewCreated; // 只有view创建之后，才去load url
    private boolean urlLoaded;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    Logger.debug(TAG, "onCreateView");
		try {
			View v = inflater.inflate(R.layout.html_frag_layout, container, false);
			webView = (WebView)v.findViewById(R.id.webview_content);

			Bundle bundle = getArguments();
			if (bundle != null && bundle.getString("url") != null) {
				url = bundle.getString("url");
				// The separator depends on whether a query already exists: "a?x=1" becomes
				// "a?x=1&isrc=…", while "a" becomes "a?isrc=…".
				if (url.contains("?")) {
					url = url + "&isrc=" + PhoneUtil.getChannelId();
				} else {
					url = url + "?isrc=" + PhoneUtil.getChannelId();
				}
				Logger.debug(TAG, "url:" + url);

				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true); // 支持javascript
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setBuiltInZoomControls(false);
				settings.setDomStorageEnabled(true);
				settings.setSupportZoom(false);
				// Mixed content mode only exists from API 21, where it lets an https page load
				// http resources.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				webView.requestFocus(View.FOCUS_DOWN);
				webView.setWebViewClient(webViewClient);
			} else {
				Logger.error("HtmlFragment", "url is null");
			}

			// Set before loadData runs, because loadData checks it. If the fragment is already
			// visible the page starts loading here; otherwise loading waits for onVisible.
			viewCreated = true;
			loadData();
			return v;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.onEvent(RingDDApp.getContext(), "kuaixiu_wall_crash");
			// An exception during inflation or setup is logged as an analytics event, and the base
			// Fragment view is returned instead. If the exception came before viewCreated was set,
			// viewCreated stays false, so loadData does nothing.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes the next onCreateView load the page again into the new
        // WebView.
        viewCreated = false;
        urlLoaded = false;
    }

    @Override
	protected void loadData() {
		// All four conditions are required. The page needs a view, visibility, no earlier load in
		// this view (so switching back and forth loads only once) and a WebView.
		if (viewCreated && isVisibleToUser && !urlLoaded && webView != null) {
			loadedUrl = UrlUtils.buildUrl(url);
			webView.loadUrl(loadedUrl);
			Logger.debug(TAG, "final url:" + loadedUrl);
			urlLoaded = true;
		}
	}

	/**
	 * 处理webview页面中的超链接点击：应用内链接交给UrlUtils处理，
	 * 其他不同于当前页面的链接在新的WebViewActivity中打开。
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG, "override url:" + url);
			// App links are handed to UrlUtils and never loaded in this WebView. Links carrying
			// w2c_open_webview first stop any active playback.
			if (UrlUtils.isAppUrl(url)) {
				if (url.contains("w2c_open_webview")) { // 如果是打开网页，则停止播放音乐
                    PlayerService playerService = PlayerServiceHolder.getInstance().getPlayerService();
                    if (playerService != null && playerService.isPlaybackActive()) {
                        playerService.stopPlayback();
                    }
				}
				UrlUtils.openUrl(getActivity(), url);
				return true;
			}
			// A link equal to the loaded URL, or one containing it, stays in this WebView, for
			// example the same page with extra parameters. Any other link opens in a new
			// WebViewActivity. While loadedUrl is still null, every link loads here.
			if (loadedUrl != null && url != null) {
				if (!loadedUrl.equals(url) && !url.contains(loadedUrl)) {
					Intent urlIntent = new Intent(getActivity(), WebViewActivity.class);
					urlIntent.putExtra("url", url);
					getActivity().startActivity(urlIntent);
					return true;
				}
				Logger.debug(TAG, "same url or refresh inside");
			}
			// Returning false lets the WebView load the URL itself.
			return false;
		}
	};
}
