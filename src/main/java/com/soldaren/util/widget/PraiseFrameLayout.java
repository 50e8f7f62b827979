package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports a double tap as a praise; single taps still reach its children.
 */
public class PraiseFrameLayout extends FrameLayout {

    public interface QuickClickListener {
        /** Sets the like on (the listener leaves it as it is when already liked). */
        void onLikeToggle();

        void onPraiseGesture();
    }

    private QuickClickListener listener;
    private GestureDetector detector;

    public PraiseFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public PraiseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PraiseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onLikeToggle();
                    listener.onPraiseGesture();
                }
                return true;
            }
        });
    }

    public void setQuicklyClickListener(QuickClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
