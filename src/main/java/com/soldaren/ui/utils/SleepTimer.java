/*
 * Keeps one process-wide sleep timer. setTimerMode cancels any running countdown and starts a new
 * 15-, 30- or 45-minute CountDownTimer that ticks every second. Each tick is forwarded to the
 * registered listeners. On finish the timer returns to close, stops playback through the player
 * service and notifies the listeners. cancel() stops the countdown and also drops every listener,
 * which is why PlayModeDialog re-adds its own.
 */
package com.soldaren.ui.utils;

import android.os.CountDownTimer;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 定时停止播放的倒计时器。
 */

public class SleepTimer {
	public enum TimerMode {
		close,
		minite15,
		minite30,
		minite45,
	}

	public interface TimerListener {
		void onTick2(long millisUntilFinished);
		void onFinish2();
	}
	/**
	 * Holds each listener only once, because addListener checks with equals before adding.
	 */
	private ArrayList<TimerListener> listeners; // 定时器状态变更的监听事件

	/**
	 * The holder class creates the single instance the first time getInstance is called.
	 */
	public static SleepTimer getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private SleepTimer() {
		mode = TimerMode.close;
		listeners = new ArrayList<>();
	}

	private TimerCountdown countdownTimer;

	/**
	 * Cancelling the old countdown first means at most one runs at a time. Close has no case, so
	 * it only stops the old timer and keeps the cancelled object in countdownTimer.
	 */
	public void setTimerMode(TimerMode mode) {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		this.mode = mode;
		switch (mode) {
			case minite15:
				// 15*60*1000 = 900000 ms, with a tick every 1000 ms.
				countdownTimer = new TimerCountdown(15*60*1000, 1000);
				countdownTimer.start();
				break;
			case minite30:
				countdownTimer = new TimerCountdown(30*60*1000, 1000);
				countdownTimer.start();
				break;
			case minite45:
				countdownTimer = new TimerCountdown(45*60*1000, 1000);
				countdownTimer.start();
				break;
		}
	}

	public synchronized void addListener(TimerListener listener) {
		boolean isExist = false;
		for (TimerListener l : listeners) {
			if (l.equals(listener)) {
				isExist = true;
			}
		}
		if (!isExist) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(TimerListener listener) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			TimerListener l = (TimerListener)iterator.next();
			if (listener.equals(l)) {
				iterator.remove();
			}
		}
	}

	public TimerMode getMode() {
		return mode;
	}

	/**
	 * Does nothing when no countdown was ever created. Otherwise it resets the mode and removes
	 * all listeners, including ones from other screens.
	 */
	public synchronized void cancel() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			mode = TimerMode.close;
			countdownTimer = null;
			listeners.clear();
		}
	}

	private class TimerCountdown extends CountDownTimer {

		public TimerCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				TimerListener l = (TimerListener)iterator.next();
				l.onTick2(millisUntilFinished);
			}
		}

		@Override
		public void onFinish() {
			// The mode goes back to close before playback stops and before listeners hear
			// onFinish2, so getMode already reports close during those callbacks.
			mode = TimerMode.close;
			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps != null) {
				ps.stopPlayback();
			}

			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				TimerListener l = (TimerListener)iterator.next();
				l.onFinish2();
			}
		}
	}

	/**
	 * Holds the instance in a nested class so that it is created only on first access.
	 */
	private static class SingletonHolder {
		private static final SleepTimer INSTANCE = new SleepTimer();
	}

	/**
	 * The current TimerMode. It is set to close in the constructor, by cancel() and when a
	 * countdown finishes.
	 */
	private TimerMode mode;
}
