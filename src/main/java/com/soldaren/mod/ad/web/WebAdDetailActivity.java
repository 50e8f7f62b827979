/*
 * Shows the page named by the intent's "url" extra in a WebView, with window flags that let it
 * appear over the lock screen, dismiss the keyguard, turn the screen on and keep it on. onCreate
 * reads the extra and finishes at once when it is empty; otherwise it inflates the layout, wires
 * the header, configures the WebView and starts the load. One WebChromeClient drives both the
 * header title and a 2dp progress bar placed inside the WebView. The WebView is paused and resumed
 * with the activity and torn down in onDestroy, and entry and exit animations are suppressed.
 */
package com.soldaren.mod.ad.web;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.PhoneUtil;

/**
 * 详情页面
 */
public class WebAdDetailActivity extends SwipeBackActivity {
    private static final String TAG = "WebAdDetailActivity";
    /**
     * Starts as "" and is overwritten by getStringExtra, which may yield null; TextUtils.isEmpty
     * treats null and "" alike, so either one ends the activity in onCreate.
     */
    private String url = "";
    private WebView webView;
    private TextView titleView;

    public static void start(Context context){
        context.startActivity(new Intent(context,WebAdDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 锁屏时显示并解除锁屏，点亮屏幕并保持常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //覆盖动画过渡
        overridePendingTransition(0, 0);
        //设置状态栏颜色
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary),0);
        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.main_navi_bkg));
        }
        Intent intent = getIntent();
        if (intent!=null){
            url = intent.getStringExtra("url");
            PhoneUtil.handleIntent(intent);
        }
        // Finishing here happens before setContentView, so bindHeader and initWebView never run
        // and webView stays null; that is why onPause, onResume and onDestroy check it for null.
        if(TextUtils.isEmpty(url)){
            finish();
            return;
        }
        setContentView(R.layout.activity_common_web);
        bindHeader();
        initWebView();
    }


    /**
     * 绑定header
     */
    private  void  bindHeader(){
        titleView = (TextView)findViewById(R.id.header_text);
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebAdDetailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checks the url field kept from onCreate; the new intent's extras are not read or stored
        // here.
        if(TextUtils.isEmpty(url)){
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the closing transition is replaced by none,
        // matching the overridePendingTransition(0, 0) in onCreate.
        overridePendingTransition(0, 0);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        // The initial scale is a percentage; zoom support and its controls are then turned off so
        // the user cannot change it.
        webView.setInitialScale(256);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With LOAD_NO_CACHE and the app cache disabled, each load goes to the network instead of
        // using locally cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Logger.info(TAG,"set mix content");
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        initProgressBar();
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.info(TAG,"onReceivedSslError: "+error.getPrimaryError());
                // cancel() aborts loading a resource whose certificate check failed; only the
                // primary error code is logged.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded in this same WebView, and
                // returning true tells the WebView the navigation was handled here.
                view.loadUrl(url);
                return true;
            }
        });

        // initWebView is called from onCreate on the UI thread, where runOnUiThread runs the
        // Runnable immediately rather than queueing it.
        WebAdDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refers to the activity's url field, not the parameter of
                // shouldOverrideUrlLoading above.
                webView.loadUrl(url);

            }
        });
    }

    private void initProgressBar() {
        try{
            final ProgressBar progressBar = new ProgressBar(this, null,
                    android.R.attr.progressBarStyleHorizontal);
            // WebView extends AbsoluteLayout, so these params pin the bar at x = 0, y = 0 across
            // the full width, PhoneUtil.dpToPx(2.0F) pixels tall.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    PhoneUtil.dpToPx(2.0F), 0, 0);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setProgressDrawable(getResources().getDrawable(R.color.web_ad_loading_progress));
            webView.addView(progressBar);
            progressBar.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titleView.setText(title);
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // At 100 the bar hides; any lower value, as when a followed link starts a new
                    // load, shows it again with that percentage.
                    if (newProgress == 100){
                        progressBar.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            });
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanking the content and clearing history first, then removing the view from its
            // parent before destroy(), follows the order WebView expects; nulling the field makes
            // the later null checks skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView!=null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView!=null) {
            webView.onResume();
        }
    }
}
