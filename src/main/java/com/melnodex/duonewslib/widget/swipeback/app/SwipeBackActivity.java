package com.melnodex.duonewslib.widget.swipeback.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * Activity that finishes when the user swipes right from its left edge, unless the swipe is
 * turned off with setSwipeBackEnable(false).
 */
public class SwipeBackActivity extends AppCompatActivity {

    private static final int EDGE_DP = 20;

    private boolean swipeBackEnable = true;
    private boolean tracking;
    private float downX;
    private float downY;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        tracking = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                    tracking = ev.getX() <= edge;
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        tracking = false;
                        float dx = ev.getX() - downX;
                        float dy = Math.abs(ev.getY() - downY);
                        // A mostly horizontal swipe over a third of the width finishes the page.
                        int width = getWindow().getDecorView().getWidth();
                        if (dx > width / 3f && dx > dy) {
                            finish();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
