/*
 * WebView that sets up its own settings and clients, then reports load completion, failures,
 * network errors, non-web links and fullscreen video views to one LoadingCallback set through
 * setClientProxy. Network images are blocked in initSettings and unblocked once progress reaches
 * 100, so text can appear before images. An optional 2dp progress bar from showProgressBar is
 * shown, updated and hidden by the chrome client. Scroll positions go to an optional
 * ScrollListener, and release tears the view down and drops every listener, after which it must
 * not be used.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.analytics.PageTracker;
import com.melnodex.duonewslib.util.DensityUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoadingWebView extends WebView {
    private static final String TAG = "LoadingWebView";

    /**
     * Receives the new and old scroll offsets after WebView has handled the change.
     */
    public interface ScrollListener {
        void onScrollChanged2(int horiz, int vert, int oldHoriz, int oldVert);
    }

    /**
     * Every event is dropped while no callback is set; with no callback, errors are not turned
     * into a blank page either.
     */
    public interface LoadingCallback {
        void onLoadFinished();

        void onCustomUrl(String url);

        void onLoadFailed();

        void onNetworkError();

        void onShowCustomView2(View contentView, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView2();
    }

    /**
     * Stays null until showProgressBar runs; the chrome client checks for null before each use.
     */
    public ProgressBar progressBar;
    private ScrollListener scrollListener;
    private LoadingCallback callback;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Both actions also run when showProgressBar was never called. The visibility check lets
            // a repeated 100 fire onLoadFinished only once per visible bar.
            if (newProgress == 100) {
                if (progressBar == null || progressBar.getVisibility() == VISIBLE) {
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    // Undoes the image block from initSettings, so images are only fetched once
                    // the page reports full progress.
                    view.getSettings().setBlockNetworkImage(false);
                    if (callback != null) {
                        callback.onLoadFinished();
                    }
                }
            } else if (progressBar != null) {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                // The animated setProgress overload exists from API 24 only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page whose title contains "404", such as "404 Not Found", is handled like a load
            // error.
            if (title != null && title.contains("404")) {
                showErrorPage(view);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            Logger.debug(TAG, "getVideoLoadingProgressView: ");
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (LoadingWebView.this.callback != null) {
                // The callback gets the same CustomViewCallback the framework supplied, so it can
                // dismiss the fullscreen view itself.
                LoadingWebView.this.callback.onShowCustomView2(view, callback);
            }

            Logger.debug(TAG, "onShowCustomView: ");
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Logger.debug(TAG, "onHideCustomView: ");
            if (LoadingWebView.this.callback != null) {
                LoadingWebView.this.callback.onHideCustomView2();
            }
            super.onHideCustomView();
        }
    };


    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading: " + url +
                    " , Thread: " + Thread.currentThread().getName());
            if (!StringUtils.isEmpty(url)) {
                // An analytics event is sent for any URL containing this host before the routing
                // decision, whether or not the URL is then loaded.
                if (url.contains("open.toutiao.com")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("category", "detail");
                    PageTracker.onEvent(getContext(), "click_category_news", params);
                }
            }
            if (!StringUtils.isEmpty(url)) {
                // A substring test: a custom scheme such as "tel:123" is consumed, returning true
                // so WebView does not load it, while any URL containing "http:" anywhere, even in
                // a query string, loads normally.
                if (!url.contains("http:") && !url.contains("https:")) {
                    if (callback != null) {
                        callback.onCustomUrl(url);
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the back/forward list once an empty or blank page finishes, so going back
            // cannot land on it.
            if (StringUtils.isEmpty(url) || "about:blank".equals(url)) {
                clearHistory();
            }

            Logger.debug(TAG, "onPageFinished: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug(TAG, "onPageStarted: ");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The error code and description accessors exist from API 23 only; below it the code
            // falls straight through to the error page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.debug(TAG, "onReceivedError over M: " + error.getDescription() + ", code " + error.getErrorCode());
                // Host lookup failure is treated as lost connectivity, while unsupported schemes
                // and proxy authentication errors are ignored and leave the page as is.
                if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                    notifyNetworkError();
                    return;
                } else if (error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME || error.getErrorCode() == ERROR_PROXY_AUTHENTICATION) {
                    return;
                }
            }
            showErrorPage(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug(TAG, "onReceivedError: " + description + ", code " + errorCode);
            if (errorCode == ERROR_HOST_LOOKUP) {
                notifyNetworkError();
                return;
            } else if (errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_PROXY_AUTHENTICATION) {
                return;
            }
            showErrorPage(view);
        }
    };

    public LoadingWebView(Context context) {
        super(context, null);
        initSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }


    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setClientProxy(LoadingCallback clientProxy) {
        this.callback = clientProxy;
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);

        settings.setBuiltInZoomControls(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setBlockNetworkLoads(false);
        // Kept until progress reaches 100 in the chrome client, where the block is lifted.
        settings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "set mix content");
            // Compatibility mode lets an HTTPS page load some HTTP subresources on API 21 and
            // later.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDefaultTextEncodingName("UTF-8");
        // The clients are installed last, after every setting is in place.
        setWebChromeClient(chromeClient);
        setWebViewClient(viewClient);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void showProgressBar() {
        // Each call builds and adds a new bar and points the field at it; any exception is printed
        // and swallowed, so loading goes on without a visible bar.
        try {
            progressBar = new ProgressBar(getContext(),
                    null, android.R.attr.progressBarStyleHorizontal);
            // WebView lays out children as an AbsoluteLayout, so these params pin the bar at (0,
            // 0), full width and 2dp tall.
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(getContext(), 2),
                    0,
                    0));
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(AppResources.StringRes.progressBarDrawable));
            addView(progressBar);
            progressBar.setVisibility(VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyNetworkError() {
        if (callback != null) {
            callback.onNetworkError();
        }
    }

    private void showErrorPage(WebView webView) {
        if (callback != null) {
            // Loading an empty URL replaces the failed content before the callback is told; with
            // no callback nothing happens at all.
            webView.loadUrl("");
            callback.onLoadFailed();
        }
    }

    public void release() {
        // Cache files on disk are cleared too, then history; the bar is detached before destroy,
        // since the view must not be used once destroyed.
        clearCache(true);
        clearHistory();
        if (progressBar != null) {
            removeView(progressBar);
        }
        destroy();

        // Dropping the clients and listeners leaves this view holding no further reference to them
        // or the callback.
        viewClient = null;
        chromeClient = null;
        scrollListener = null;
        callback = null;
    }

}
