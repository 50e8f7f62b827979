/*
 * Shows a consent dialog that the user can close only with one of its buttons. Its description
 * carries two clickable ranges that open the user-agreement and privacy-policy pages through an
 * ACTION_VIEW intent. Each of the three buttons logs which button was pressed as an analytics
 * event. Sure calls the listener's onAgree, refuse calls onRefuse, and close only shows a toast.
 * Every button then cancels the dialog.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户协议隐私协议
 */

public class PrivacyProtectionDialog extends Dialog implements View.OnClickListener {

	/**
	 * Dereferenced without a null check when sure or refuse is pressed.
	 */
	private PrivacyActionListener listener = null;

	public PrivacyProtectionDialog(Context context,
								   PrivacyActionListener listener) {
		super(context, R.style.melnodex_dialog_theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_privacy_protection);

		findViewById(R.id.closeButton).setOnClickListener(this);
		findViewById(R.id.sureButton).setOnClickListener(this);
		findViewById(R.id.refuseButton).setOnClickListener(this);

		TextView tvDesc = (TextView)findViewById(R.id.description);
		tvDesc.setText(buildDescription());
		tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight means that pressing a link shows no coloured background behind
		// the text.
		tvDesc.setHighlightColor(getContext().getResources().getColor(R.color.transparent));

		// The back key and outside touches cannot close the dialog, so the buttons are the only
		// way out.
		setCancelable(false);
	}

	private SpannableStringBuilder buildDescription() {

		String desc = getContext().getResources().getString(R.string.privacy_protection_description);

		// Each span opens its page with an ACTION_VIEW intent, and updateDrawState overrides the
		// default link look with a fixed green and an underline.
		ClickableSpan userProtocolUri = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.ringapp.example/ringv1/xmldata/user_protocol.html");
				intent.setData(uri);
				getContext().startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#3dcc79"));
				ds.setUnderlineText(true);
			}
		};

		ClickableSpan privacyUri = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.ringapp.example/ringv1/xmldata/private_policy.html");
				intent.setData(uri);
				getContext().startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#3dcc79"));
				ds.setUnderlineText(true);
			}
		};

		SpannableStringBuilder spanned = new SpannableStringBuilder(desc);
		// The spans cover the fixed character ranges [47,54) and [55,61) of the resource string.
		// Editing or translating that string requires updating these offsets, and an end past the
		// text length makes setSpan throw.
		spanned.setSpan(privacyUri, 47, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanned.setSpan(userProtocolUri, 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanned;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.closeButton) {
			ToastUtil.show("需要点击确定后才可继续使用悦听盒子");
			Map<String, String> params = new HashMap<>();
			params.put("button", "close");
			MobclickAgent.onEvent(getContext(), "privacy_protection_click", params);
		} else if (view.getId() == R.id.sureButton) {
			Map<String, String> params = new HashMap<>();
			params.put("button", "sure");
			MobclickAgent.onEvent(getContext(), "privacy_protection_click", params);
			listener.onAgree();
		} else if (view.getId() == R.id.refuseButton) {
			Map<String, String> params = new HashMap<>();
			params.put("button", "refuse");
			MobclickAgent.onEvent(getContext(), "privacy_protection_click", params);
			listener.onRefuse();
		}
		// Reached for every click, so the close button also closes the dialog after its toast,
		// without calling the listener.
		cancel();
	}

	/**
	 * Callback supplied by the creator. Exactly one of its methods runs for a sure or refuse
	 * press.
	 */
	public interface PrivacyActionListener {
		void onAgree();
		void onRefuse();
	}
}
