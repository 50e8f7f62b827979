/*
 * Dialog that asks the user whether to watch a reward ad and shows a message formatted with the
 * configured skip seconds. Either button sends an analytics event recording which one was pressed,
 * then cancels the dialog. Only the confirm button calls the RewardListener, and only when one was
 * passed to the constructor.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 奖励广告的提示对话框，用户点击确定时回调监听器。
 */
public class RewardTipDialog extends Dialog implements View.OnClickListener {
	public interface RewardListener {
		void onConfirm();
	}
	
	public RewardTipDialog(Context context, RewardListener listener) {
		// The themed constructor must run first as this(), so the listener is assigned afterwards.
		this(context, R.style.MelnoDexDialog);
		this.listener = listener;
	}
	
	public RewardTipDialog(Context context) {
		this(context, R.style.MelnoDexDialog);
	}
	
	public RewardTipDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reward_tip);
		findViewById(R.id.down_tip_cancel).setOnClickListener(this);
		findViewById(R.id.down_tip_ok).setOnClickListener(this);
		
		// The string resource is a format string that takes this number. When reward_ad_down_skip
		// is not configured, it receives 5.
		int sec = AppConfig.getInstance().getInt("reward_ad_down_skip", 5);
		String msg = getContext().getResources().getString(R.string.download_reward_message);
		msg = String.format(msg, sec);
		((TextView)findViewById(R.id.down_tip_message)).setText(msg);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> map = new HashMap<>();
		switch (v.getId()) {
		case R.id.down_tip_cancel:
			map.put("click", "cancel");
			break;

		case R.id.down_tip_ok:
			map.put("click", "watch");
			if (listener != null) {
				listener.onConfirm();
			}
			break;
		}
		MobclickAgent.onEvent(RingDDApp.getContext(), "user_click_reward_dlg", map);

		// Called after either button, so any click closes the dialog after the event is sent.
		cancel();
	}

	private RewardListener listener;
}
