/*
 * A FrameLayout that keeps the width constraint from its parent but replaces the offered height
 * with the full physical screen height that ScreenUtils reports.
 */
package com.dalvevik.accessibility.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvevik.accessibility.utils.ScreenUtils;

public class FullScreenFrameLayout extends FrameLayout {
    public FullScreenFrameLayout(Context context) {
        super(context);
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realHeight = ScreenUtils.getRealHeight();
        // EXACTLY mode forces this height whatever the parent allotted. For example, a display
        // 2340 real pixels tall makes the layout 2340 pixels tall, including the rows taken by the
        // system bars.
        int heightSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
