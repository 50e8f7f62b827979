// Stand-in for Umeng's WeChat callback activity (com.umeng.socialize.weixin, not on Maven
// Central): WeChat sharing and sign-in are not available here, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
