/*
 * Combines a play-mode radio group and a sleep-timer radio group in one dialog, both backed by
 * shared singletons. onCreate reads the current SleepTimer mode and PlayerService mode and checks
 * the matching buttons before any change listener is attached. Only after that are the listeners
 * set, so they react only to user changes: each change updates the service or the timer, shows a
 * toast and sends an analytics event. timerListener is registered with SleepTimer to print the
 * remaining time in countdownText. It is removed again when the dialog is cancelled or dismissed.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.util.widget.XRadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PlayModeDialog extends Dialog {
	private final static String TAG  = "PlayModeDialog";
	private TextView countdownText;
	private RadioGroup playModeGroup;
	private XRadioGroup timerGroup;
	private PlayerService.PlayMode playMode;

	/**
	 * Turns the remaining milliseconds into mm:ss, with each part zero-padded to two digits by the
	 * "00" format. For example, 125000 ms gives minuite = 2 and second = (125000 − 120000) / 1000
	 * = 5, which displays as "02:05".
	 */
	private SleepTimer.TimerListener timerListener = new SleepTimer.TimerListener() {
		@Override
		public void onTick2(long millisUntilFinished) {
			long minuite = millisUntilFinished / (60*1000);
			long second = (millisUntilFinished - (int)minuite * 60*1000L) / 1000;
			DecimalFormat df = new DecimalFormat("00");
			String sMinuite = df.format(minuite);
			String sSecond = df.format(second);
			String time = sMinuite + ":" + sSecond;
			countdownText.setText(time);
		}

		@Override
		public void onFinish2() {

		}
	};

	public PlayModeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_mode_layout);

		countdownText = (TextView)findViewById(R.id.tv_countdown);

		playModeGroup = (RadioGroup) findViewById(R.id.rg_play_mode);
		timerGroup = (XRadioGroup) findViewById(R.id.rg_timer);

		// The listener is added before the mode is read, so a countdown already running keeps the
		// text updated while the dialog is open.
		SleepTimer.getInstance().addListener(timerListener);
		SleepTimer.TimerMode mode = SleepTimer.getInstance().getMode();
		// Each of the four TimerMode constants has its own case.
		switch (mode) {
			case close:
				timerGroup.check(R.id.timer_close);
				break;
			case minite15:
				timerGroup.check(R.id.timer_15m);
				break;
			case minite30:
				timerGroup.check(R.id.timer_30m);
				break;
			case minite45:
				timerGroup.check(R.id.timer_45m);
				break;
		}

		PlayerService pService = PlayerServiceHolder.getInstance().getPlayerService();
		// The service mode is mapped the same way as in PlayListDialog: anything other than circle
		// or one_circle checks the random button.
		playMode = pService.getPlayMode();


		if (playMode== PlayerService.PlayMode.circle){
			playModeGroup.check(R.id.play_circle);
		} else if (playMode == PlayerService.PlayMode.one_circle){
			playModeGroup.check(R.id.play_one_circle);
		} else {
			playModeGroup.check(R.id.play_random);
		}

		// Attached only after the initial check() calls, so showing the current state triggers no
		// setPlayMode call, toast or event.
		playModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PlayerService.PlayMode mode;
				if (checkedId == R.id.play_circle) {
					PlayerServiceHolder.getInstance().getPlayerService().setPlayMode(PlayerService.PlayMode.circle);
					ToastUtil.show("顺序播放");
					mode = PlayerService.PlayMode.circle;
				} else if (checkedId == R.id.play_one_circle) {
					PlayerServiceHolder.getInstance().getPlayerService().setPlayMode(PlayerService.PlayMode.one_circle);
					ToastUtil.show("单首循环");
					mode = PlayerService.PlayMode.one_circle;
				} else {
					PlayerServiceHolder.getInstance().getPlayerService().setPlayMode(PlayerService.PlayMode.random);
					ToastUtil.show("随机播放");
					mode = PlayerService.PlayMode.random;
				}

				HashMap<String, String> map = new HashMap<>();
				// The event's "mode" parameter is the enum's toString(), which is the constant
				// name by default unless PlayerService overrides it.
				map.put("mode", mode.toString());
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode", map);
			}
		});

		timerGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(XRadioGroup group, int checkedId) {
				// Re-added on every selection because SleepTimer.cancel() clears all listeners.
				// addListener ignores duplicates, so repeated picks leave a single registration.
				SleepTimer.getInstance().addListener(timerListener);
				String time = "";
				switch (checkedId) {
					case R.id.timer_close:
						// Choosing close hides the text and stops the timer. The other buttons
						// show the text and call setTimerMode, which restarts the countdown at its
						// full length. An unrecognised id leaves time as "", and the event is
						// still sent.
						countdownText.setVisibility(View.INVISIBLE);
						SleepTimer.getInstance().cancel();
						time = "close";
						break;
					case R.id.timer_15m:
						countdownText.setVisibility(View.VISIBLE);
						ToastUtil.show("设置成功，将于15分钟后停止播放");
						SleepTimer.getInstance().setTimerMode(SleepTimer.TimerMode.minite15);
						time = "15m";
						break;
					case R.id.timer_30m:
						countdownText.setVisibility(View.VISIBLE);
						ToastUtil.show("设置成功，将于30分钟后停止播放");
						SleepTimer.getInstance().setTimerMode(SleepTimer.TimerMode.minite30);
						time = "30m";
						break;
					case R.id.timer_45m:
						countdownText.setVisibility(View.VISIBLE);
						ToastUtil.show("设置成功，将于45分钟后停止播放");
						SleepTimer.getInstance().setTimerMode(SleepTimer.TimerMode.minite45);
						time = "45m";
						break;
				}

				HashMap<String, String> map = new HashMap<>();
				map.put("time", time);
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_count_down_timer", map);
				Logger.log(TAG, "click count down timer, time:" + time);
			}
		});

		// Both listeners remove timerListener. removeListener does nothing for an absent entry, so
		// it does no harm if both fire.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Logger.log(TAG, "oncancel");
				SleepTimer.getInstance().removeListener(timerListener);
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.log(TAG, "ondismiss");
				SleepTimer.getInstance().removeListener(timerListener);
			}
		});
	}
}
