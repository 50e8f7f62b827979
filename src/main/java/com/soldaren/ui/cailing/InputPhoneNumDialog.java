/*
 * Collects a phone number and an SMS verification code, checks the code by a route chosen from the
 * number's Carrier, and on success passes the number to an OnPhoneResultListener. The resend
 * button checks the number, starts a 60-second countdown that locks the button, and calls
 * requestSmsCode. That method picks the carrier and registers an SMS observer that can fill the
 * code field. For ct and cm it generates a six-digit code locally and has it sent; for cu it asks
 * CucRingService to send one. The confirm button compares the typed code with expectedCode and
 * codePhone for ct and cm, or sends it to CucRingService for cu. Success goes through the Handler,
 * the number is saved under pref_phone_num, and the dialog dismisses.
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
import android.widget.Toast;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cailing.RequestResults.MessageResult;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InputPhoneNumDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "InputPhoneNumDialog";
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button regetButton;
	/**
	 * One timer instance serves every resend; calling start again restarts the full 60-second
	 * countdown.
	 */
	private SendCodeTimer countDownTimer;
	private String phoneNumber;
	/**
	 * For ct and cm, requestSmsCode sets expectedCode to the generated code and codePhone to the
	 * number it went to. Confirm requires both to match, so editing the number after requesting a
	 * code makes verification fail.
	 */
	private String expectedCode;
	private String codePhone;
	private String inputCode;
	private Context context;
	private Handler handler;
	private ContentObserver smsObserver;
	/**
	 * Starts as none and is reassigned whenever listening starts or a code is requested; it
	 * selects the SMS sender, the stat tag and the verification branch.
	 */
	private Carrier carrier;
	private OnPhoneResultListener callback;
	private ProgressDialog progressDialog = null;

    public InputPhoneNumDialog(Context context, String lastPhone, OnPhoneResultListener listener) {
	    super(context, R.style.MelnoDexDialog);
	    this.context = context;
	    callback = listener;
	    countDownTimer = new SendCodeTimer(60 * 1000, 1000);
	    phoneNumber = lastPhone;
	    carrier = Carrier.none;
	    // The no-argument Handler binds to the constructing thread's Looper, so onPhoneResult runs
	    // on that thread rather than inside a network callback.
	    handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg){
			    callback.onPhoneResult((String) msg.obj);
		    }
	    };
    }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_phone_num);
		setCanceledOnTouchOutside(false);

		phoneEdit = (EditText) findViewById(R.id.et_phone_no);
		codeEdit = (EditText) findViewById(R.id.et_random_key);
		regetButton = (Button) findViewById(R.id.reget_sms_code);
		regetButton.setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
		phoneEdit.setText(phoneNumber);

		// 根据号码设置短信验证码
		if(!StringUtils.isEmpty(phoneNumber)) {
            startSmsListening(phoneNumber);
		}

		// Dismiss covers the negative button, back-key cancel and successful confirm alike, so
		// this is the single place where the observer and the timer are released.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopSmsListening();
				if(countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});

		// Back-key cancel logs "close_back"; the negative button logs "close" itself because it
		// calls dismiss, which does not trigger this listener.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpRequestUtil.sendLogEvent(getStatTag(), "close_back", "");
			}
		});
	}

	private void startSmsListening(String phoneNumber) {
		// Unregistering first keeps repeated calls from stacking observers on the SMS provider.
		stopSmsListening();
		// Stays empty when the carrier is none, so the observer is then given no sender to match.
		String senderPhone = "";
		carrier = PhoneUtil.getCarrier(phoneNumber);
		if(carrier.equals(Carrier.ct)) {
            senderPhone = "118100";
		} else if(carrier.equals(Carrier.cu)) {
			senderPhone = "1065515888";
		} else if(carrier.equals(Carrier.cm)) {
			senderPhone = "10658830";
		}
		smsObserver = new SmsCodeObserver(context, new Handler(), codeEdit, senderPhone);
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	private void stopSmsListening() {
		if(smsObserver != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		PlayerService.setPlayLocked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setPlayLocked(false);
	}

	/**
	 * Maps the current carrier to a stat prefix; with carrier none the literal string "null" is
	 * returned, so events logged before a valid number still carry a tag.
	 */
	private String getStatTag() {
		if(carrier.equals(Carrier.cm)) {
			return "cm:cm_input_phone";
		} else if(carrier.equals(Carrier.cu)) {
			return "cu:cu_input_phone";
		} else if(carrier.equals(Carrier.ct)) {
			return "ct:ct_input_phone";
		}

		return "null";
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.negativeButton:
				HttpRequestUtil.sendLogEvent(getStatTag(), "close", "");
				dismiss();
				break;
			case R.id.reget_sms_code:
				// The number is re-read because the user may have edited the field. The countdown
				// starts before the request, and requestSmsCode repeats the validation and also
				// rejects unsupported carriers.
				phoneNumber = phoneEdit.getText().toString();
				if(!PhoneUtil.isValidPhone(phoneNumber)) {
					ToastUtil.show("请输入正确的手机号");
                    return;
				}
				countDownTimer.start();
				requestSmsCode();
				break;
			case R.id.positiveButton:
				// The branch below uses the carrier stored by the last request or listen call, not
				// one recomputed from the current text.
				phoneNumber = phoneEdit.getText().toString();
				if(!PhoneUtil.isValidPhone(phoneNumber)) {
					ToastUtil.show("请输入正确的手机号");
                    return;
				}

				inputCode = codeEdit.getText().toString();
				if(carrier.equals(Carrier.ct)) {
					// Example: a code requested for number A while the field now holds B gives
					// phoneNumber ≠ codePhone, so the toast shows even when the digits match.
					if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(expectedCode) || !inputCode.equals(expectedCode) || !phoneNumber.equals(codePhone)) {
						ToastUtil.show("请输入正确的验证码");
                        break;
					}
					Message msg = handler.obtainMessage();
					msg.obj = phoneNumber;
					handler.sendMessage(msg);
					PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
					HttpRequestUtil.sendLogEvent(getStatTag(), "success", "&phone=" + phoneNumber);
					dismiss();
				}
				else if (carrier.equals(Carrier.cu)) {
					// For cu only emptiness is checked locally; the server judges the code, and
					// MessageResult.text is stored as the token for this number.
					if (TextUtils.isEmpty(inputCode)) {
						ToastUtil.show("请输入正确的验证码");
						break;
					}

					Logger.i(TAG, "已获得手机号，发起获取用户token请求");
					showProgress("请稍候...");
					CucRingService.getInstance().verifyCode(phoneNumber, inputCode, new AsyncResultHandler() {
						@Override
						public void onResult(BaseResult result) {
							super.onResult(result);
							hideProgress();
							// Any result that is null or not a MessageResult is reported as a
							// wrong code.
							if (result != null && result instanceof MessageResult) {
								MessageResult messageResult = (MessageResult) result;
								Logger.i(TAG, "token received");
								CucRingService.getInstance().saveToken(phoneNumber, messageResult.text);
								Message msg = handler.obtainMessage();
								msg.obj = phoneNumber;
								handler.sendMessage(msg);
								PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
								HttpRequestUtil.sendLogEvent(getStatTag(), "success", "&phone=" + phoneNumber);
								dismiss();
							} else {
								new CustomDialog.AlertDialogBuilder(context)
										.setMessage("输入验证码不对，请重试！")
										.setPositiveButton("确定", null)
										.create().show();
							}
						}

						@Override
						public void onError(BaseResult errorResult) {
							super.onError(errorResult);
							hideProgress();
							new CustomDialog.AlertDialogBuilder(context)
									.setMessage("输入验证码不对，请重试！")
									.setPositiveButton("确定", null)
									.create().show();
							Logger.e(TAG, "获取token失败");
						}
					});
				}
				else if (carrier.equals(Carrier.cm)) {
					// For cm the input must also be exactly six characters, the length
					// requestSmsCode generates.
					if (TextUtils.isEmpty(inputCode) || inputCode.length() != 6 || !inputCode.equals(expectedCode) || !phoneNumber.equals(codePhone)) {
						ToastUtil.show("请输入正确的验证码", Toast.LENGTH_SHORT);
						break;
					}
					Message msg = handler.obtainMessage();
					msg.obj = phoneNumber;
					handler.sendMessage(msg);
					PrefsUtils.putStringApply(RingDDApp.getContext(), "pref_phone_num", phoneNumber);
					HttpRequestUtil.sendLogEvent(getStatTag(), "success", "&phone=" + phoneNumber);
					dismiss();
				}
				else {
					// Reached when carrier is still none, for example when confirm is pressed
					// before any code request for a known carrier.
					ToastUtil.show("不支持的运营商类型");
				}
				break;
		}
	}

	private void requestSmsCode() {
		phoneNumber = phoneEdit.getText().toString();
		if(!PhoneUtil.isValidPhone(phoneNumber)) {
			ToastUtil.show("请输入正确的手机号");
			return;
		}
		carrier = PhoneUtil.getCarrier(phoneNumber);
		if(carrier == Carrier.none) {
			ToastUtil.show("非常抱歉，当前手机号段暂不支持铃声多多的彩铃业务");
			Logger.e(TAG,"unknown phone type :" + phoneNumber);
			return;
		}
		startSmsListening(phoneNumber);
		if(carrier.equals(Carrier.ct)) {
			// expectedCode is set before sending, so a confirm can succeed before the send
			// callback returns.
			expectedCode = PhoneUtil.generateRandomCode(6);
			codePhone = phoneNumber;
			Logger.i(TAG, "random key generated");
			CailingManager.getInstance().sendRandomKey(phoneNumber, expectedCode, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.i(TAG, "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult errorResult) {
					super.onError(errorResult);
					Logger.i(TAG, "onfailure  " + errorResult.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}
			});
		} else if (carrier.equals(Carrier.cu)) {
			CucRingService.getInstance().requestCode(phoneNumber, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.i(TAG, "onSuccess   " + result.toString());
					ToastUtil.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult errorResult) {
					super.onError(errorResult);
					Logger.i(TAG, "onfailure  " + errorResult.toString());
					ToastUtil.show("发送验证码失败，请重试发送");
				}
			});
		} else if(carrier.equals(Carrier.cm)) {
			// Code generation and the HTTP call run on a background thread. The reply is parsed as
			// a JSON object and its "Message" field is compared case-insensitively with "OK".
			ThreadUtils.runInBackground(new Runnable() {
				@Override
				public void run() {
					expectedCode = PhoneUtil.generateRandomCode(6);
					codePhone = phoneNumber;
					String res = HttpRequestUtil.sendCmdRequest("send", "&phone=" + codePhone + "&code=" + expectedCode);
					Logger.i(TAG, "res:" + res);
					// An empty reply shows the failure toast; malformed JSON only prints a stack
					// trace and shows no toast.
					if(!StringUtils.isEmpty(res)){
						JSONTokener jsonTokener = new JSONTokener(res);
						try {
							JSONObject json = (JSONObject) jsonTokener.nextValue();
							String status = json.optString("Message");
							if("OK".equalsIgnoreCase(status)) {
								ToastUtil.show("已成功发送验证码，请注意查收");
							} else {
								ToastUtil.show("发送验证码失败，请重试发送");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.show("发送验证码失败，请重试发送");
					}
				}
			});
		} else {
			Logger.e(TAG, "unsupport phone type");
		}

	}

	public interface OnPhoneResultListener{
		void onPhoneResult(String phoneNumber);
	}

	/**
	 * Locks the resend button while counting. Example: 59500 ms remaining shows "59秒", because the
	 * integer division drops the fraction.
	 */
	private class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			regetButton.setClickable(false);
			regetButton.setText((millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			// The button becomes clickable again only when the countdown ends, unless cancel is
			// called first on dismiss.
			regetButton.setClickable(true);
			regetButton.setText("重新获取");
		}
	}

	/**
	 * Builds a dialog only when none is showing, so nested calls do not stack and a later message
	 * is ignored. Back cancels it but an outside touch does not.
	 */
	private void showProgress(String message){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the reference lets the next showProgress build a fresh dialog.
	 */
	private void hideProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
