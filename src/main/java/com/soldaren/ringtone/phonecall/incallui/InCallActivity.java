package com.soldaren.ringtone.phonecall.incallui;

import android.app.Activity;
import android.os.Bundle;

import com.soldaren.ringtone.phonecall.incallui.util.TelecomUtil;

/**
 * Opened from the floating call tip: brings back the phone's in-call screen.
 */
public class InCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelecomUtil.showInCallScreen2(this, false);
        finish();
    }
}
