/*
 * A LinearLayout that records the screen position of each touch-down in the shared
 * TouchPointTracker while leaving event delivery unchanged.
 */
package com.soldaren.ringtone.phonecall.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.soldaren.ringtone.phonecall.incallui.util.TouchPointTracker;

public class ActivityTouchLinearLayout extends LinearLayout {
    public ActivityTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchPointTracker touchPointTracker = TouchPointTracker.getInstance();
            // Raw coordinates are screen-relative, not relative to this layout, and are truncated
            // to int.
            touchPointTracker.setPoint((int) ev.getRawX(), (int) ev.getRawY());
        }
        // Returning false never intercepts, so child views still receive the whole gesture.
        return false;
    }
}
