/*
 * Hosts a WebView from the ChinaMobileWebManager singleton in a full-size container, with fade
 * transitions on open and close. While the activity is started, the player is locked through
 * PlayerService, and it is unlocked on stop. onDestroy releases the manager.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.cmcc.ChinaMobileWebManager;

public class CailingSetActivity extends BaseActivity {
    private FrameLayout webContainer;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_set);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        attachWebView();
    }

    private void attachWebView() {
        webContainer = (FrameLayout) findViewById(R.id.web_view_contain);
        webView = ChinaMobileWebManager.getInstance().createWebView(this);
        // With no WebView available the screen has nothing to show, so it closes at once.
        if (webView == null) {
            finish();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Android throws if a view that already has a parent is added to another one, so a WebView
        // still attached elsewhere is detached first.
        ViewGroup parent = (ViewGroup) (webView.getParent());
        if (parent != null) {
            parent.removeView(webView);
        }
        webContainer.addView(webView, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChinaMobileWebManager.getInstance().release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayerService.setPlayLocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setPlayLocked(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that closing uses the same fade as opening.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

}
