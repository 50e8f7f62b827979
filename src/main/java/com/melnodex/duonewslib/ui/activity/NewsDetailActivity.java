package com.melnodex.duonewslib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.soldaren.util.StringUtils;
import com.melnodex.duonewslib.widget.FullScreenFrameLayout;
import com.melnodex.duonewslib.widget.LoadingWebView;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.incallhh.R;

/**
 * Shows the article at the "article_url" extra in a web view; page videos go full screen.
 */
public class NewsDetailActivity extends SwipeBackActivity {

    private LoadingWebView webView;
    private FullScreenFrameLayout fullScreenLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_news_detail);
        webView = (LoadingWebView) findViewById(R.id.ddl_news_detail_web_view);
        fullScreenLayout = (FullScreenFrameLayout) findViewById(R.id.ddl_news_detail_full_screen);
        webView.setClientProxy(new LoadingWebView.LoadingCallback() {
            @Override
            public void onLoadFinished() {
            }

            @Override
            public void onCustomUrl(String url) {
            }

            @Override
            public void onLoadFailed() {
                Toast.makeText(NewsDetailActivity.this, R.string.ddl_load_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError() {
                Toast.makeText(NewsDetailActivity.this, R.string.ddl_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShowCustomView2(View contentView, WebChromeClient.CustomViewCallback callback) {
                customViewCallback = callback;
                fullScreenLayout.addView(contentView);
                fullScreenLayout.setVisibility(View.VISIBLE);
                setSwipeBackEnable(false);
            }

            @Override
            public void onHideCustomView2() {
                customViewCallback = null;
                fullScreenLayout.removeAllViews();
                fullScreenLayout.setVisibility(View.GONE);
                setSwipeBackEnable(true);
            }
        });
        webView.showProgressBar();

        String url = getIntent().getStringExtra("article_url");
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.onDestroy();
    }
}
