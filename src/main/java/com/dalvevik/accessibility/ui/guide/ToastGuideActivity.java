package com.dalvevik.accessibility.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvevik.accessibility.AppResources;

/**
 * The guide tip as a small window just below the given area of the screen. Touching it or close
 * removes it.
 */
public class ToastGuideActivity extends Activity {

    private static final String EXTRA_TOP = "top";
    private static final String EXTRA_BOTTOM = "bottom";

    private static ToastGuideActivity current;

    public static void start(Context context, int top, int bottom) {
        Intent intent = new Intent(context, ToastGuideActivity.class);
        intent.putExtra(EXTRA_TOP, top);
        intent.putExtra(EXTRA_BOTTOM, bottom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void close(Context context) {
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        overridePendingTransition(0, 0);
        setContentView(AppResources.layout.toast_guide);
        TextView messageView = findViewById(AppResources.id.guide_message);
        if (messageView != null) {
            messageView.setText(AppResources.string.guide_tip_default);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = getIntent().getIntExtra(EXTRA_BOTTOM, getIntent().getIntExtra(EXTRA_TOP, 0));
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
