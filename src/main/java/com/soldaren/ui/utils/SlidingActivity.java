/*
 * Activity base that detects horizontal swipes anywhere in the window and calls onSwipeLeft or
 * onSwipeRight. dispatchTouchEvent feeds every event to a VelocityTracker and records the raw
 * position on finger down. On finger lift it compares displacement and horizontal speed to decide
 * whether a swipe happened. It then passes the event on as usual.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.soldaren.base.log.Logger;

/**
 * 实现了滑动手势识别的activity，提供左右滑动的事件回调。
 */
public abstract class SlidingActivity extends BaseFragmentActivity {	
	private static final int MIN_SPEED_DP = 400;

	public abstract void onSwipeLeft();
	public abstract void onSwipeRight();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density  = getResources().getDisplayMetrics().density;
		// Converts the 400 dp/s threshold to pixels per second; for example, a density of 2.0
		// gives 800.
		minSpeedPx = (int)(MIN_SPEED_DP*density);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		addVelocityEvent(ev);
		switch (ev.getAction()) {			
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
			
		case MotionEvent.ACTION_UP:
			upX = ev.getRawX();
			upY = ev.getRawY();
			int distanceX = (int)(upX - downX);
			int distanceY = (int)(upY - downY);
			int gestureX = getSpeedX();
			Logger.debug("slide", "distanceX:" + distanceX + ", distanceY:" + distanceY);
			Logger.debug("slide", "speedX:" + gestureX + ", minSpeed:" + minSpeedPx);
			// A swipe counts only when horizontal travel exceeds vertical travel and horizontal
			// speed exceeds minSpeedPx. The sign of distanceX then picks the direction.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				if (gestureX > minSpeedPx) {
					if (distanceX > 0) { // 向右滑动
						onSwipeRight();
					} else { // 向左滑动
						onSwipeLeft();
					}
				}
			}
			// The tracker is released after each lift, and addVelocityEvent obtains a new one on
			// the next event.
			recycleVelocityTracker();
			break;
		}
		
		// Detection never consumes the event, so child views still receive the whole gesture.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 使用速度来确定手势。
	 */
	private void addVelocityEvent(MotionEvent motionEvent) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(motionEvent);
	}

	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private int getSpeedX() {
		// A unit of 1000 gives pixels per second, matching minSpeedPx. Taking the absolute value
		// then drops the direction.
		velocityTracker.computeCurrentVelocity(1000);
		int speedX = (int)velocityTracker.getXVelocity();
		return Math.abs(speedX);
	}
	
	private VelocityTracker velocityTracker;
	private int minSpeedPx;
	private float downX;
	private float upX;
	private float downY;
	private float upY;
}
