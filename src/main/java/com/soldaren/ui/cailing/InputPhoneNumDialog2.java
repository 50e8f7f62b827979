/*
 * Shows a dialog where the user enters a phone number and an SMS verification code, then hands the
 * confirmed number to a PhoneNumberCallback. The resend button validates the number, starts a
 * 60-second countdown and asks a per-carrier service to send a code. An SmsCodeObserver registered
 * in onCreate watches the SMS provider and fills the code field; it is unregistered, and the
 * countdown cancelled, when the dialog is dismissed. On confirm, Carrier.ct compares the code with
 * one generated locally, Carrier.cu exchanges it for a user token asynchronously, and Carrier.cm
 * checks it with a synchronous verifySmsCode call. Every success path posts the number through the
 * handler, stores it under "pref_phone_num", logs a "success" stat event and dismisses.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cailing.RequestResults.MessageResult;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CustomDialog.AlertDialogBuilder;
import com.soldaren.util.widget.ToastUtil;

/**
 * 手机号码输入界面
 */
public class InputPhoneNumDialog2 extends Dialog implements View.OnClickListener {

	private static final String TAG = "InputPhoneNumDialog";
	/**
	 * Receives the confirmed number only from the handler's handleMessage, never directly from a
	 * click path.
	 */
	private PhoneNumberCallback listener;
	private RingData ringData;
	/**
	 * The constructor value only prefills the phone field; confirm, resend and sendSmsCode all
	 * reread the field, and the Carrier.cu token callback reads this field when it fires, not when
	 * the request was sent.
	 */
	private String phoneNum;
	private EditText phoneEditText;
	private EditText codeEditText;
	private Button regetButton;
	private ProgressDialog progressDialog = null;
	private ContentObserver smsObserver;
	/**
	 * Selects the SMS filter, the stat page and the confirm branch; sendSmsCode overwrites it with
	 * the carrier detected from the entered number, so confirm follows the last number a code was
	 * requested for.
	 */
	private Carrier carrier;
	private String verifyCode;
	/**
	 * 电信号码使用的本地生成的随机验证码
	 */
	private String expectedCode;
	private Context context;
	/**
	 * 用于将手机号回传给listener
	 */
	private Handler handler;
	/**
	 * Created once with a 60000 ms span and a 1000 ms interval and reused by every resend; the
	 * button stays unclickable while it runs, so it is not restarted mid-count.
	 */
	private ResendCountDown countDownTimer;

	/**
	 * Drives the resend button label: each tick disables the button and shows the whole seconds
	 * left, and onFinish re-enables it and restores the resend text.
	 */
	private class ResendCountDown extends CountDownTimer {

		public ResendCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			regetButton.setClickable(false);
			// Integer division truncates, so 59999 ms remaining shows "59秒".
			regetButton.setText( (millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			regetButton.setClickable(true);
			regetButton.setText("重新获取");
		}
	}

	public InputPhoneNumDialog2(Context context, RingData ringData, String phoneNum, Carrier carrier, PhoneNumberCallback listener) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.listener = listener;
		this.countDownTimer = new ResendCountDown(60000, 1000);
		this.phoneNum = phoneNum;
		this.carrier = carrier;
		this.ringData = ringData;

		// The no-argument Handler binds to the constructing thread's Looper, and sendMessage
		// queues the message, so onInput runs on that thread after the click handler has returned.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listener.onInput((String) msg.obj);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_cailing_with_phone_num);
		setCanceledOnTouchOutside(false);
		phoneEditText = (EditText) findViewById(R.id.et_phone_no);
		codeEditText = (EditText) findViewById(R.id.et_random_key);
		regetButton = (Button) findViewById(R.id.reget_sms_code);
		regetButton.setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
		TextView tipTV = (TextView) findViewById(R.id.tv_input_phone_no);
		if (ringData == null) {
			tipTV.setVisibility(View.GONE);
		} else {
			tipTV.setVisibility(View.VISIBLE);
			String ringName = ringData.name;
			// Long names are cut to 20 characters plus "...", so a 25-character name shows its
			// first 20 characters followed by the ellipsis.
			if (ringName.length() > 20) {
				ringName = ringName.substring(0, 20) + "...";
			}
			tipTV.setText("确定将 “" + ringName + "” 设置为最新彩铃吗？");
		}
		phoneEditText.setText(phoneNum);

		// Picks a per-carrier number string for SmsCodeObserver; any other carrier leaves it
		// empty.
		String smsCenter = "";
		if (carrier.equals(Carrier.ct)) {
			smsCenter = "118100";
		} else if (carrier.equals(Carrier.cu)) {
			smsCenter = "1065515888";
		} else if (carrier.equals(Carrier.cm)) {
			smsCenter = "10658830";
		}

		// Observes every URI under the SMS provider (descendants included) and is unregistered
		// only in the dismiss listener, so each shown dialog has to end in dismiss to release it.
		smsObserver = new SmsCodeObserver(context, new Handler(), codeEditText, smsCenter);
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
				true, smsObserver);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				context.getContentResolver().unregisterContentObserver(smsObserver);

				if (null != countDownTimer) {
					countDownTimer.cancel();
				}
			}
		});

		// Touching outside is disabled, so this fires on the back key; cancel also dismisses the
		// dialog, so the observer cleanup still runs.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpRequestUtil.sendLogEvent(getStatPage(), "close_back", "");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Playback stays locked while the dialog is visible; onStop releases it, pairing every
		// lock with an unlock.
		PlayerService.setPlayLocked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setPlayLocked(false);
	}

	/**
	 * Supplies the page label for every sendLogEvent call; an unknown carrier yields the literal
	 * string "null".
	 */
	private String getStatPage() {
		if (carrier.equals(Carrier.cm)) {
			return "cm:cm_input_phone";
		} else if (carrier.equals(Carrier.cu)) {
			return "cu:cu_input_phone";
		} else if (carrier.equals(Carrier.ct)) {
			return "ct:ct_input_phone";
		} else {
			return "null";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.positiveButton:
				phoneNum = phoneEditText.getText().toString();

				if (!PhoneUtil.isValidPhone(phoneNum)) {
					ToastUtil.show("请输入正确的手机号");
					return;
				}

				verifyCode = codeEditText.getText().toString();

				// Passes only when both codes are non-empty and equal; expectedCode is set only by
				// sendSmsCode, so confirming before requesting a code always fails here.
				if (carrier.equals(Carrier.ct)) {
					if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(expectedCode)
							|| !verifyCode.equals(expectedCode)) {
						ToastUtil.show("请输入正确的验证码");
						return;
					}

					Message msg = handler.obtainMessage();
					msg.obj = phoneNum;
					handler.sendMessage(msg);

					PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNum);
					HttpRequestUtil.sendLogEvent(getStatPage(), "success", "&phone=" + phoneNum);
					dismiss();
				} else if (carrier.equals(Carrier.cu)) {
					if (TextUtils.isEmpty(verifyCode)) {
						ToastUtil.show("请输入正确的验证码");
						return;
					}

					Logger.info(TAG, "已获得手机号，发起获取用户token请求");
					// The progress dialog is closed in both onResult and onError, so it never
					// outlives the request.
					showProgress("请稍候...");
					CucRingService.getInstance().getUserToken(phoneNum, verifyCode, new AsyncResultHandler() {
						@Override
						public void onResult(BaseResult result) {
							super.onResult(result);
							dismissProgress();
							// Only a MessageResult counts as success, and its text is saved as the
							// token; null or any other result type shows the wrong-code alert and
							// leaves the dialog open.
							if (result != null && result instanceof MessageResult) {
								MessageResult messageResult = (MessageResult)result;
								Logger.info(TAG, "token received");
								CucRingService.getInstance().saveUserToken(phoneNum, messageResult.text);

								Message msg = handler.obtainMessage();
								msg.obj = phoneNum;
								handler.sendMessage(msg);
								PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNum);
								HttpRequestUtil.sendLogEvent(getStatPage(), "success", "&phone=" + phoneNum);
								dismiss();
							} else {
								(new AlertDialogBuilder(context)).setMessage("输入验证码不对，请重试！").setPositiveButton("确定", null).create().show();
							}
						}

						@Override
						public void onError(BaseResult result) {
							super.onError(result);
							dismissProgress();
							(new AlertDialogBuilder(context)).setMessage("输入验证码不对，请重试！").setPositiveButton("确定", null).create().show();
							Logger.error(TAG, "获取token失败");
						}
					});
				} else if (carrier.equals(Carrier.cm)) {
					// verifySmsCode returns its answer directly inside this click handler, and the
					// progress dialog shown first is closed on both outcomes.
					showProgress("请稍候...");
					boolean bSuccess = ChinaMobileWebManager.getInstance().verifySmsCode(phoneNum, verifyCode);
					if (bSuccess) {
						dismissProgress();
						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);

						PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNum);
						HttpRequestUtil.sendLogEvent(getStatPage(), "success", "&phone=" + phoneNum);
						dismiss();
					} else {
						dismissProgress();
						(new AlertDialogBuilder(context)).setMessage("输入验证码不对，请重试！").setPositiveButton("确定", null).create().show();
					}

				} else {
					ToastUtil.show("不支持的运营商类型");
				}

				break;
			case R.id.negativeButton:
				HttpRequestUtil.sendLogEvent(getStatPage(), "close", "");
				dismiss();
				break;
			// The countdown starts before sendSmsCode detects the carrier, so it also runs when
			// that method returns early for an unknown carrier.
			case R.id.reget_sms_code:
				phoneNum = phoneEditText.getText().toString();

				if (!PhoneUtil.isValidPhone(phoneNum)) {
					ToastUtil.show("请输入正确的手机号");
					return;
				}

				countDownTimer.start();

				sendSmsCode();
				break;
			default:
				break;
		}
	}

	/**
	 * Revalidates the number and re-detects the carrier, replacing the field, before choosing a
	 * request. For Carrier.ct a new code of length 6 replaces expectedCode on every call, so only
	 * the newest code passes confirm.
	 */
	private void sendSmsCode() {
		phoneNum = phoneEditText.getText().toString();

		if (!PhoneUtil.isValidPhone(phoneNum)) {
			ToastUtil.show("请输入正确的手机号");
			return;
		}

		carrier = PhoneUtil.detectCarrier(phoneNum);
		if (carrier == Carrier.none) {
			ToastUtil.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
			Logger.error(TAG, "unknown phone type :" + phoneNum);
			return;
		}

		if (carrier.equals(Carrier.ct)) {
			expectedCode = PhoneUtil.generateRandomCode(6);
			Logger.info(TAG, "random key generated");
			CailingManager.getInstance().requestVerifyCode(phoneNum, expectedCode, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.info(TAG, "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult result) {
					super.onError(result);
					Logger.info(TAG, "onfailure  " + result.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}
			});
		} else if (carrier.equals(Carrier.cu)) {
			CucRingService.getInstance().requestSmsCode(phoneNum, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.info(TAG, "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult result) {
					super.onError(result);
					Logger.info(TAG, "onfailure  " + result.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}
			});
		} else if (carrier.equals(Carrier.cm)) {
			ChinaMobileWebManager.getInstance().getValidateCode(phoneNum, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.info(TAG, "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult result) {
					super.onError(result);
					Logger.info(TAG, "onfailure  " + result.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}
			});
		} else {
			Logger.error(TAG, "unsupport phone type");
		}
	}

	/**
	 * Does nothing while a progress dialog exists, so the message of a later call is ignored; the
	 * dialog can be cancelled with back but not by touching outside.
	 */
	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showProgress build a fresh dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
