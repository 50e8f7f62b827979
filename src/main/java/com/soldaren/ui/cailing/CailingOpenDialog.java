/*
 * Shows a carrier-specific dialog for opening the ring-back service and reports the outcome
 * through OpenResultListener. onCreate sets the icon, texts and the code-input row from the
 * Carrier given to the constructor. It pre-fills the phone number and starts watching the SMS
 * content provider so that a received code can be filled into phoneCodeEdit. The open button sends
 * Carrier.ct to openWithSmsCode and Carrier.cu to openByPhone, and the code button requests an SMS
 * code only for Carrier.ct. Every open callback closes the progress dialog, shows an alert,
 * notifies the listener and dismisses this dialog, which unregisters the SMS observer.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CustomDialog.AlertDialogBuilder;
import com.soldaren.util.widget.ToastUtil;

/**
 * 开通彩铃对话框。
 */
public class CailingOpenDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView memberIcon;
	private ImageButton closeButton;
	private ImageButton getCodeButton;
	private TextView descriptionView;
	private TextView titleView;
	private Button openButton;
	private RelativeLayout authLayout;
	private EditText phoneCodeEdit;
	private EditText phoneNumEdit;
	/**
	 * Fixed at construction; onCreate and onClick both branch on it, and a value other than cm, ct
	 * or cu gets no layout changes and sends no request.
	 */
	private Carrier carrier;
	private OpenResultListener resultListener;
	/**
	 * Null until onCreate runs, which is why the dismiss listener checks it before unregistering.
	 */
	private ContentObserver smsObserver;

	private ProgressDialog progressDialog = null;

	public CailingOpenDialog(Context context, int theme, Carrier carrier, OpenResultListener listener) {
		super(context, theme);
		this.context = context;
		this.carrier = carrier;
		this.resultListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_open_member);
		descriptionView = (TextView) this.findViewById(R.id.cailing_des);
		closeButton = (ImageButton) this.findViewById(R.id.open_migu_close);
		closeButton.setOnClickListener(this);
		// Ties the observer's lifetime to the dialog: the close button, an outside touch (cancel
		// leads to dismiss) and every open callback all end in dismiss, so each path stops
		// watching SMS.
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (smsObserver != null)
				{
					context.getContentResolver().unregisterContentObserver(smsObserver);
				}
			}
		});
		openButton = (Button) this.findViewById(R.id.open_migu_member);
		openButton.setOnClickListener(this);
		memberIcon = (ImageView) this.findViewById(R.id.member_icon);
		authLayout = (RelativeLayout) this.findViewById(R.id.random_key_auth_layout);
		titleView = (TextView) this.findViewById(R.id.title);
		phoneCodeEdit = (EditText) this.findViewById(R.id.et_phone_code);
		phoneNumEdit = (EditText) this.findViewById(R.id.et_phone_no);
		// The cached number wins; the account's number is used only when no cached one exists, and
		// if both are empty the field stays blank.
		String cachedPhone = PhoneUtil.getCachedPhoneNum();
		if (!TextUtils.isEmpty(cachedPhone)) {
			phoneNumEdit.setText(cachedPhone);
		} else {
			if (!TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum())) {
				phoneNumEdit.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
			}
		}
		// cm and cu hide the code-input row and only ct shows it, which matches onClick, where
		// only ct requests an SMS code.
		if (carrier == Carrier.cm) {
			memberIcon.setImageResource(R.drawable.icon_cmcc);
			authLayout.setVisibility(View.GONE); // 没有随机码的输入框
			descriptionView.setText(R.string.cmcc_member_open_des);
			phoneNumEdit.setHint(R.string.cmcc_num);
		} else if (carrier == Carrier.ct) {
			memberIcon.setImageResource(R.drawable.icon_ctcc);
			authLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.ctcc_member_open_des);
			phoneNumEdit.setHint(R.string.ctcc_num);
		} else if (carrier == Carrier.cu) {
			// 联通直接按手机号开通
			titleView.setText("开通炫铃业务");
			memberIcon.setImageResource(R.drawable.icon_cucc);
			descriptionView.setText(R.string.cucc_open_cailing_hint);
			authLayout.setVisibility(View.GONE);
		}
		getCodeButton = (ImageButton) this.findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(this);

		// 监听电信发送的验证短信，自动填充到输入框
		Handler handler = new Handler();
		smsObserver = new SmsCodeObserver(context, handler, phoneCodeEdit, "118100");
		// Registered for every carrier, with descendant URIs included, so any change under the SMS
		// provider reaches the observer until dismiss.
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

		setCanceledOnTouchOutside(true);
	}

	/**
	 * 根据手机号开通彩铃服务，无需短信验证码
	 */
	private void openByPhone() {
		showProgress("请稍候...");
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		// The query sends the logged-in account's number from UserInfo as an "&phone=" parameter,
		// not the text in phoneNumEdit.
		CucRingService.getInstance().queryUserInfo("&phone="+userInfo.getPhoneNum(), new AsyncResultHandler() {
			@Override
			public void onResult(BaseResult result) {
				super.onResult(result);
				// Any successful reply to this query is reported as accepted, with
				// OpenStatus.open.
				hideProgress();
				// 开通成功。
				new AlertDialogBuilder(context).setTitle("开通彩铃")
						.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
						.setPositiveButton("确认", null).create().show();
				if (resultListener != null) {
					resultListener.onResult(OpenResultListener.OpenStatus.open);
				}
				dismiss();
			}

			@Override
			public void onError(BaseResult result) {
				super.onError(result);
				hideProgress();

				// 这两个错误码按已受理处理
				if (result.getCode().equals("000001")
						|| result.getCode().equals("301000")) {
					new AlertDialogBuilder(context).setTitle("开通彩铃")
							.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
							.setPositiveButton("确认", null).create().show();
					if (resultListener != null) {
						resultListener.onResult(OpenResultListener.OpenStatus.open);
					}
				} else {
					// Any other code shows the server's message and reports OpenStatus.close;
					// dismiss runs after either branch.
					new AlertDialogBuilder(context).setTitle("开通彩铃")
							.setMessage(result.getMessage())
							.setPositiveButton("确认", null).create().show();
					if (resultListener != null) {
						resultListener.onResult(OpenResultListener.OpenStatus.close);
					}
				}
				dismiss();
			}
		});
	}

	/**
	 * 使用短信验证码开通彩铃。
	 */
	private void openWithSmsCode() {
		final String phoneNum = phoneNumEdit.getText().toString();
		final String code = phoneCodeEdit.getText().toString();
		// Only the phone number is validated, not the code; an invalid number marks the field with
		// an error, sends nothing and leaves the dialog open.
		if (!PhoneUtil.isValidPhoneNum(phoneNum)) {
			phoneNumEdit.setError("请输入正确的手机号");
		} else {
			showProgress("请稍候...");
			CailingManager.getInstance()
					.verifyAndOpen(phoneNum, code, new AsyncResultHandler() {
						@Override
						public void onResult(BaseResult result) {
							super.onResult(result);
							hideProgress();
							new AlertDialogBuilder(context).setTitle("开通彩铃")
									.setMessage("开通彩铃业务已成功受理，正在为您开通，稍候会短信通知结果")
									.setPositiveButton("确认", null).create().show();
							if (resultListener != null) {
								resultListener.onResult(OpenResultListener.OpenStatus.open);
							}
							dismiss();
						}

						@Override
						public void onError(BaseResult result) {
							super.onError(result);
							hideProgress();

							// 这些错误码表示基础业务已受理，等待开通结果
							if (result.getCode().equals("0002")
									|| result.getCode().equals("9028")
									|| result.getCode().equals("0764")
									|| result.getCode().equals("02000000")) {
								// These codes report OpenStatus.waiting, not open.
								new AlertDialogBuilder(context).setTitle("开通彩铃")
										.setMessage("开通彩铃基础业务已成功受理，正在为您开通，稍候会短信通知结果")
										.setPositiveButton("确认", null).create().show();
								if (resultListener != null) {
									resultListener.onResult(OpenResultListener.OpenStatus.waiting);
								}
							} else if (result.getCode().equals("0501")) {// 手机号已经开通彩铃
								new AlertDialogBuilder(context).setTitle("开通彩铃")
										.setMessage("该手机号的彩铃业务已经是开通状态")
										.setPositiveButton("确认", null).create()
										.show();
								if (resultListener != null) {
									resultListener.onResult(OpenResultListener.OpenStatus.open);
								}
							} else {
								new AlertDialogBuilder(context).setTitle("开通彩铃")
										.setMessage(result.getMessage())
										.setPositiveButton("确认", null).create().show();
								if (resultListener != null) {
									resultListener.onResult(OpenResultListener.OpenStatus.close);
								}
							}
							// Reached after every error branch, so the dialog closes whatever code
							// came back.
							dismiss();
						}
					});
		}
	}

	/**
	 * 请求短信验证码。
	 * @param phoneNum 手机号。
	 */
	private void requestSmsCode(String phoneNum) {
		// Neither callback dismisses this dialog, so it stays open for the code to be typed; each
		// callback only shows a toast and closes the progress dialog.
		showProgress("请稍候...");
		CailingManager.getInstance().requestCode(phoneNum, new AsyncResultHandler() {
			@Override
			public void onResult(BaseResult result) {
				super.onResult(result);
				ToastUtil.showToast("验证码短信已发出，请注意查收");
				hideProgress();
			}

			@Override
			public void onError(BaseResult result) {
				super.onError(result);
				ToastUtil.showToast("获取短信验证码失败，请重试");
				hideProgress();
			}
		});
	}

	/**
	 * A dialog is built only when none is showing, so a second call keeps the first message; it is
	 * cancelable, so the back key can close it before the request returns.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * With nothing shown this does nothing; clearing the field lets the next showProgress build a
	 * fresh dialog.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.open_migu_close:
				dismiss();
				break;
			case R.id.open_migu_member:
				// 发起开通彩铃会员请求
				if (carrier == Carrier.cm) {
					// 移动号码在此不做处理
				} else if (carrier == Carrier.ct) {
					openWithSmsCode();
				} else if (carrier == Carrier.cu) {
					openByPhone();
				}
				break;
			case R.id.btn_get_code:
				// 获取短信验证码
				String phoneNum = phoneNumEdit.getText().toString();
				// A valid number with cm or cu does nothing at all, while an invalid number shows
				// the toast for every carrier.
				if(phoneNum != null && PhoneUtil.isValidPhoneNum(phoneNumEdit.getText().toString())) {
					if (carrier == Carrier.ct) {
						requestSmsCode(phoneNum);
					}
				} else {
					Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_LONG)
							.show();
				}

				break;
		}
	}

	/**
	 * open covers success and the "already opened" code, waiting the pending codes in
	 * openWithSmsCode, and close any other error.
	 */
	public interface OpenResultListener {
		enum OpenStatus {
			open,
			waiting,
			close
		}

		void onResult(OpenStatus status);
	}
}
