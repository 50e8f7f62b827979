package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A bottom panel that slides in with show(), out with hide(), and can be dragged down to close
 * while sliding is enabled.
 */
public class SlideDrawerLayout extends FrameLayout {
    private static final long DURATION = 250;

    public interface SlideOutListener {
        void onSlideIn();

        void onSlideOut();
    }

    private SlideOutListener slideOutListener;
    private boolean slideEnabled = true;
    private boolean dragging;
    private float downY;
    private final int touchSlop;

    public SlideDrawerLayout(Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public void setSlideOutListener(SlideOutListener listener) {
        slideOutListener = listener;
    }

    public void show() {
        if (getHeight() > 0 && getTranslationY() == 0) {
            setTranslationY(getHeight());
        }
        animate().cancel();
        animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                if (slideOutListener != null) {
                    slideOutListener.onSlideIn();
                }
            }
        });
    }

    public void hide() {
        animate().cancel();
        animate().translationY(getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setTranslationY(0);
                if (slideOutListener != null) {
                    slideOutListener.onSlideOut();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (slideEnabled && ev.getRawY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (slideEnabled) {
                    setTranslationY(Math.max(0, ev.getRawY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past a third of the height the panel closes, otherwise it springs back.
                if (getTranslationY() > getHeight() / 3f) {
                    hide();
                } else if (getTranslationY() > 0) {
                    show();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
