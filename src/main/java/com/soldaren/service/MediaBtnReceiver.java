/*
 * Turns media-button broadcasts into actions on the player service fetched from
 * PlayerServiceHolder, dropping events when no service is present. For the headset hook key it
 * times each press from down to up: a hold of at least LONG_PRESS_MS plays previous at once, a
 * hold longer than CLICK_DELAY_MS toggles at once, and shorter taps are counted. Counted taps
 * defer their action on a shared Handler, so one, two or three quick taps toggle, play next or
 * play previous. Dedicated play, pause, stop, next and previous keys act directly, mostly through
 * ActionThrottler. Press state is static, so it carries over between receiver instances, and
 * setMediaButtonRegistered must register this component for buttons to arrive here.
 */
package com.soldaren.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import com.soldaren.base.log.Logger;
import com.soldaren.player.PlayerService;
import com.soldaren.util.ActionThrottler;
import com.soldaren.util.PlayerServiceHolder;

public class MediaBtnReceiver extends BroadcastReceiver {
	/**
	 * Created when the class loads, so it posts to that thread's looper;
	 * removeCallbacksAndMessages(null) below clears every pending tap action on it.
	 */
	private static Handler handler = new Handler();
	private static long keyDownTime = 0;
	/**
	 * Set on the first ACTION_DOWN so repeated downs while the key is held keep the original start
	 * time, and cleared on ACTION_UP so an up without a matching down is ignored.
	 */
	private static boolean keyDown = false;
	private final String logTag = "MediaButtonReceiver";
	private final static int LONG_PRESS_MS = 1000;
	private final static int CLICK_DELAY_MS = 250;  // 按下时间不超过此值认为是一次click，多次click的判定也延迟此时长
    private final static int MULTI_PRESS_GAP_MS = 500; //在此期间连续按下按钮的认为是多次click
	private static int pressCount = 0;
	private static long lastPressTime = 0;

	/**
	 * Looks up AudioManager's register or unregister method by reflection and invokes it with this
	 * receiver's component; any Throwable it raises is caught, so this call never throws.
	 */
	public static void setMediaButtonRegistered(Context context, boolean register) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ComponentName cn = new ComponentName(context, MediaBtnReceiver.class);

			if (register) {
				Method method = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
				method.invoke(am, cn);
			} else {
				Method method = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
				method.invoke(am, cn);
			}
		} catch (Throwable e) {
			e.getMessage();
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		KeyEvent keyEvent = (KeyEvent) (intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
		if (null == keyEvent) {
			return;
		}

		// Checked before the action and key code, so with no player service even the key-down time
		// is not recorded.
		final PlayerService localPlayer = PlayerServiceHolder.getInstance().getPlayerService();
		if (localPlayer == null) {
			return;
		}

        String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}

        int keycode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();
        long eventtime = keyEvent.getEventTime();
        Logger.info(logTag, eventtime + ", KeyCode: " + keycode + ", KeyAction:" + action);

        switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                Logger.info(logTag, "receive msg KEYCODE_MEDIA_PLAY_PAUSE");
                if (action == KeyEvent.ACTION_DOWN) {
                    if (keyDown == false) {
                        keyDownTime = eventtime;
                        keyDown = true;
                    }
                } else if (action == KeyEvent.ACTION_UP) {
                    if (keyDown == false)
                        return;

                    Logger.info(logTag, "up" + "+" + eventtime);
                    keyDown = false;

                    // Only reached for an up that follows a recorded down, so keyDownTime holds
                    // this press's start.
                    handlePlayPauseRelease(eventtime, context);
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // Play, pause and play-pause keys all toggle by current status; a repeat inside
                // the 500 ms window is dropped by the throttler.
                if (ActionThrottler.allowActionWithin(logTag, MULTI_PRESS_GAP_MS)) {
                    // status 2 means playing
                    if (localPlayer.getPlayStatus() == 2) {
                        localPlayer.pause();
                    } else {
                        localPlayer.resume();
                    }
                }
                break;
            }
            // Stop toggles the same way but without throttling, so each press acts.
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                if (localPlayer.getPlayStatus() == 2) {
                    localPlayer.pause();
                } else {
                    localPlayer.resume();
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                Logger.info(logTag, "receive msg KEYCODE_MEDIA_NEXT");
                if (ActionThrottler.allowActionWithin(logTag, MULTI_PRESS_GAP_MS)) {
                    Logger.info(logTag, "play next");
                    localPlayer.playNext(false);
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                Logger.info(logTag, "receive msg KEYCODE_MEDIA_PREVIOUS");
                // Uses the throttler's own default window rather than MULTI_PRESS_GAP_MS.
                if (ActionThrottler.allowAction(logTag)) {
                    Logger.info(logTag, "play previous");
                    localPlayer.playPrevious();
                }
                break;
            }
        }
	}

    private void handlePlayPauseRelease(long eventtime, Context context) {
        final PlayerService localPlayer = PlayerServiceHolder.getInstance().getPlayerService();
        if (localPlayer == null) {
            return;
        }

        // Both times come from KeyEvent.getEventTime, so this is the hold length in milliseconds;
        // down at 5000 and up at 5400 gives 400.
        long elapsed = eventtime - keyDownTime;
        Logger.info(logTag, "elapsed time: " + elapsed);

        // A hold of 1000 ms or more clears any tap count so a later tap starts fresh.
        if (elapsed >= LONG_PRESS_MS) {
            // long press
            pressCount = 0;
            Logger.info(logTag, "play_pre");
            localPlayer.playPrevious();
        } else if (elapsed <= CLICK_DELAY_MS) {
            // Taps whose ups are more than 500 ms apart start a new count; a previous up at 1000
            // and this up at 1600 gives a gap of 600, so the count restarts at 1.
            if (eventtime - lastPressTime > MULTI_PRESS_GAP_MS) {
                pressCount = 0;
            }

            pressCount++;
            lastPressTime = eventtime;
            Logger.info(logTag, "Press time:" + pressCount);

            // Each click cancels every pending callback on the shared handler and schedules its
            // own action 250 ms later, so only the final count acts. With ups at 100 ms and 300
            // ms, count 2 cancels the toggle due at 350 ms and plays next at 550 ms. An action
            // that has already run clears the count. Counts above 3 schedule nothing new.
            if (pressCount == 1) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "play or stop");
                        pressCount = 0;
                        togglePlayback();
                    }
                }, CLICK_DELAY_MS);
            } else if (pressCount == 2) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "play next");
                        pressCount = 0;
                        localPlayer.playNext(false);
                    }
                }, CLICK_DELAY_MS);
            } else if (pressCount == 3) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "play previous");
                        pressCount = 0;
                        localPlayer.playPrevious();
                    }
                }, CLICK_DELAY_MS);
            }
        } else {
            // A hold between 251 and 999 ms toggles right away and clears the count, without
            // cancelling actions already posted.
            pressCount = 0;
            lastPressTime = eventtime;

            Logger.info(logTag, "playOrStop");

            togglePlayback();
        }
    }

    /**
     * Fetches the service again because a deferred tap may run after it is gone; the two- and
     * three-tap runnables instead use the service captured when the key was released.
     */
    private void togglePlayback() {
        final PlayerService localPlayer = PlayerServiceHolder.getInstance().getPlayerService();
        if (localPlayer == null) {
            return;
        }

        if (localPlayer.getPlayStatus() == 2) {
            localPlayer.pause();
        } else {
            localPlayer.resume();
        }
    }
}
