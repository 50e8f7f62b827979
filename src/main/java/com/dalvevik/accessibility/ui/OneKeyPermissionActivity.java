package com.dalvevik.accessibility.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * One-key permission fix: opens the accessibility settings so the helper service can be turned
 * on, and answers 3 when the user comes back. Started with "vivo_guide_ui" after a fix run, it
 * only brings the app to the front.
 */
public class OneKeyPermissionActivity extends Activity {

    public static final int RESULT_RETURNED = 3;
    private static final int REQUEST_ACCESSIBILITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("vivo_guide_ui", 0) == 1) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_ACCESSIBILITY);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_RETURNED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_RETURNED);
        finish();
    }
}
