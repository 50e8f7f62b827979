/*
 * A ScrollView that passes its vertical offset to an optional scroll listener on each touch event.
 * After the finger lifts, it polls the offset every 20 ms until two reads match, then tells an
 * optional border listener whether it rests at the top or bottom. The touch path and the polling
 * Handler share lastScrollY.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 该scrollview实现了两个功能：
 * <ul>
 * <li>监听列表滚动事件，在滚动后通知监听器</li>
 * <li>在滚动到顶部或底部时通知监听器</li>
 * </ul>
 */
public class MyScrollView extends ScrollView {
	public MyScrollView(Context context) {
		this(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
	public void setOnBorderListener(BorderListener listener) {
		borderListener = listener;
	}
	
	//判断是否滚动到顶部
    public boolean isAtTop() {
        return getScrollY() <= 0;
    }

    //判断是否滚动到底部
    public boolean isAtBottom() {
        // Exact match only: with a child bottom of 1500, bottom padding 0 and height 600, this is
        // true only when scrollY is 900.
        return getScrollY() == getChildAt(getChildCount() - 1).getBottom()
        		+ getPaddingBottom() - getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScrolled(lastScrollY);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The view can keep moving after the finger lifts, so polling starts here to find
			// where it stops.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
		}

		return super.onTouchEvent(ev);
    }

    private int lastScrollY;
    // 手指抬起后每20ms检查一次滚动位置，直到滚动停止
    private Handler scrollHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		int currentY = getScrollY();
    		// A changed offset means it is still moving, so another check is queued; an equal one
    		// means it stopped.
    		if (lastScrollY != currentY) {
    			lastScrollY = currentY;
    			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
    		} else if (borderListener != null){
    			if (isAtTop()) {
    				borderListener.onReachTop();
    			}
    			if (isAtBottom()) {
    				borderListener.onReachBottom();
    			}
    		}
			// Runs on every poll, including the final one where the offset has settled.
			if (scrollListener != null) {
				scrollListener.onScrolled(currentY);
			}
    	}
    };

    private ScrollListener scrollListener;
    public interface ScrollListener {
    	void onScrolled(int positionY);
    }

    private BorderListener borderListener;
    public interface BorderListener {
    	void onReachTop();
    	void onReachBottom();
    }
}
