/*
 * Shows a full-screen web ad over the lock screen, with a clock overlay. onCreate exits early when
 * the screen ad is disabled or when the countdown stored under prefKey has not reached zero.
 * Otherwise it sets lock-screen window flags, binds views, starts a one-second ClockHandler that
 * refreshes time and date, and loads the configured link into the WebView. viewClient routes each
 * navigation and closes the screen when the host cannot be resolved. The user leaves by swiping
 * the slide bar right, key presses are consumed, and onDestroy stops the clock loop.
 */
package com.soldaren.mod.ad.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.util.StringUtils;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.incallhh.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class WebAdActivity extends SwipeBackActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Counts the launches left before the ad is shown again; each showing resets it to
     * screen_ad_gap.
     */
    private final String prefKey = "show_screen_lock_ad_count";
    private WebView                 webView;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (s != null) {
                if (s.contains("404")) {
                }
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }
    };
    
    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Empty URLs keep the WebView's default handling.
            if (StringUtils.isEmpty(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // file, javascript and content links are swallowed: the method returns true without
            // loading anything. The scheme check trims the URL and ignores case.
            if (isLocalScheme(url)) {
                return true;
            }
            // The test looks for http: or https: anywhere in the string, not only at the start. A
            // custom-scheme link that carries an https: parameter therefore goes to the detail
            // screen, while one without it is loaded here.
            if (!url.contains("http:") && !url.contains("https:")) {
                // 非网页链接，在当前 WebView 中加载
                openUrl(url);
                return true;
            } else {
                // Web pages open in a separate detail activity, with the address under the extra
                // key url, and this page stays as it is.
                Intent intent = new Intent(WebAdActivity.this, WebAdDetailActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                error) {
            // Uses the same split as the older overload below: host lookup closes, connect and
            // unsupported-scheme errors are ignored, and anything else goes to onLoadError. Below
            // API 23 every error goes to onLoadError.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                    //当前网络不可用，比如未打开WIFI、移动网络等
                    closeActivity();
                } else if (error.getErrorCode() == ERROR_CONNECT ||
                        error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME) {
                    // 连接失败、不支持的协议，不做处理
                } else {
                    onLoadError(view);
                }
            } else {
                onLoadError(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            // Older callback with a raw code, applying the same three-way split as the
            // request-based overload.
            if (errorCode == ERROR_HOST_LOOKUP) {
                //当前网络不可用，比如未打开WIFI、移动网络等
                closeActivity();
            } else if (errorCode != ERROR_CONNECT &&
                    errorCode != ERROR_UNSUPPORTED_SCHEME) {
                onLoadError(view);
            }
        }
    };
    
    private void closeActivity() {
        finish();
    }

    private static boolean isLocalScheme(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("file")
                || scheme.equalsIgnoreCase("javascript")
                || scheme.equalsIgnoreCase("content"));
    }
    
    private void openUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
    
    private TextView timeView;
    private TextView dateView;
    private ImageView settingButton;
    private View slideBar;
    private FrameLayout adLayout;
    private ClockHandler clockHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CommonUtils.isScreenAdEnabled()) {
            finish();
            return;
        }

        // Example with the default gap of 3: with no stored value, count starts at 3. Launches one
        // to three store 2, 1 and 0 and finish. The fourth sees 0, shows the ad and stores 3
        // again. The ad therefore appears on every fourth launch, or on every launch when the gap
        // is 0.
        int gap = AppConfig.getInstance().getInt("screen_ad_gap", 3);
        int count = PrefsUtils.getInt(this, prefKey, gap);
        if (count != 0) {
            PrefsUtils.putInt(this, prefKey, count - 1);
            finish();
            return;
        }
        PrefsUtils.putInt(this, prefKey, gap);

        // 在系统锁屏之上显示
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Also wakes the display and keeps it on while the ad is visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Disables the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_web_ad);



        // Views must be bound before the clock starts and before webView is configured, because
        // updateClock and the settings below read those fields.
        initViews();
        clockHandler = new ClockHandler(this);
        clockHandler.start();

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);//是否可以缩放，默认true
        settings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认false
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        settings.setAllowFileAccess(false);//设置在webview内部是否可以访问文件
        settings.setJavaScriptEnabled(true);//设置webview支持javascript

        settings.setUseWideViewPort(true);//支持 viewport 元标签
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled (true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(false);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        // Mixed content mode exists only from API 21, hence the guard; the setting allows HTTP
        // resources inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        // The link comes from AppConfig under screen_ad_link. Both clients are attached first, so
        // navigations and errors from this page pass through them.
        String link = AppConfig.getInstance().getString("screen_ad_link");
        webView.loadUrl(link);
    }

    private void initViews() {
        webView = (WebView)findViewById(R.id.ad_web_view);
        timeView = (TextView) findViewById(R.id.web_ad_time);
        dateView = (TextView) findViewById(R.id.web_ad_date);
        settingButton = (ImageView) findViewById(R.id.web_ad_setting);
        adLayout = (FrameLayout) findViewById(R.id.web_ad_layout);
        slideBar = findViewById(R.id.web_ad_slid_bar);

        // 隐藏设置按钮
        settingButton.setVisibility(View.GONE);
        // Only the slide bar takes touches for closing; the setting button's listener has no
        // action in onClick.
        slideBar.setOnTouchListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Runs on every finish call, including the early exits in onCreate, so the exit also has
        // no animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_ad_setting:
                break;
        }
    }

    private float touchStartX;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        // DOWN records the start x. UP closes the screen only when the finger moved right by more
        // than 20 dp, so leftward or shorter moves leave it open. Every event is consumed by
        // returning true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 滑动起始点
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 滑动终点
                float touchEndX = event.getX();
                if (touchEndX - touchStartX > PhoneUtil.dpToPx(20.0F)) {
                    // 从左向右滑动，关闭
                    finish();
                }
                break;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, so a key press cannot leave this screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clockHandler != null) {
            // Clears the pending tick; otherwise the handler keeps reposting itself every second.
            clockHandler.removeCallbacksAndMessages(null);
            clockHandler = null;
        }
    }

    private void updateClock() {
        if (dateView == null || timeView == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        String month = "";
        String day = "";
        String hour = "";
        String minute = "";
        String weekday = "";

        // Calendar.MONTH is zero-based, so January comes back as 0 and becomes 1.
        int monthInt = cal.get(Calendar.MONTH) + 1;
        int dayInt = cal.get(Calendar.DAY_OF_MONTH);
        // Sunday:1  Monday:2   Tuesday:3
        int weekdayInt = cal.get(Calendar.DAY_OF_WEEK);
        int hourInt = cal.get(Calendar.HOUR_OF_DAY);
        int minuteInt = cal.get(Calendar.MINUTE);

        month = String.valueOf(monthInt);
        day = String.valueOf(dayInt);

        // Pads single digits: hourInt 7 gives 7 / 10 == 0 and becomes 07, while 14 stays 14.
        hour = (hourInt / 10 == 0) ? ("0" + hourInt) : String.valueOf(hourInt);
        minute = (minuteInt / 10 == 0) ? ("0" + minuteInt) : String.valueOf(minuteInt);
        weekday = weekdayName(weekdayInt);

        // Month and day are not padded, unlike hour and minute; the weekday suffix comes from
        // weekdayName.
        String dateStr = month + "月" + day + "日 星期" + weekday;
        String timeStr = hour + ":" + minute;
        dateView.setText(dateStr);
        timeView.setText(timeStr);
    }


    /**
     * Static handler holding a weak reference, so pending messages do not keep the activity alive.
     * Each message updates the clock if the activity still exists and posts the next tick 1000 ms
     * later.
     */
    private static class ClockHandler extends Handler {
        private final WeakReference<WebAdActivity> activityRef;

        ClockHandler(WebAdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().updateClock();
            }
            // Rescheduling happens even after the activity has been collected, so only
            // removeCallbacksAndMessages in onDestroy ends the loop.
            sendEmptyMessageDelayed(1, 1000);
        }
        void start() {
            sendEmptyMessage(1);
        }
    }

    private String weekdayName(int weekdayInt) {
        String weekday = "";

        // Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese weekday
        // character; any other value yields an empty string.
        switch (weekdayInt) {
            case 1:
                weekday = "日";
                break;
            case 2:
                weekday = "一";
                break;
            case 3:
                weekday = "二";
                break;
            case 4:
                weekday = "三";
                break;
            case 5:
                weekday = "四";
                break;
            case 6:
                weekday = "五";
                break;
            case 7:
                weekday = "六";
                break;
            default:
        }
        return weekday;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance opens the detail screen instead of reloading the
        // ad.
        WebAdDetailActivity.start(this);
    }

    private void onLoadError(WebView webView) {

    }
}
