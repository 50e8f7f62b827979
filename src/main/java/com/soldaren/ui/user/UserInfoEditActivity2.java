/*
 * Lets the signed-in user see and change the phone number bound to their account. The screen shows
 * the head picture, nickname and phone from the user info manager, and redraws when the
 * user-center observer reports a removal. Bind requests run on worker threads: a query3rd lookup
 * decides whether to bind at once or to ask first, through the main-thread handler, about clearing
 * an existing binding. A successful bind saves the phone through an EventCenter event and starts
 * an operator-specific VIP check. The progress dialog is touched only in runnables posted to the
 * handler, so worker threads may call showProgress and dismissProgress.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;

public class UserInfoEditActivity2 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoEditActivity2";
	/**
	 * Message code sent by the query worker when the phone is already bound for the current login
	 * type; msg.obj carries the phone string.
	 */
	private static final int MSG_BIND_CONFIRM = 1;

	private TextView nicknameText, phoneText;
	private ImageView headImage;
	private Button bindButton;
	/**
	 * Only onRemove acts; it re-reads the user info so the screen follows changes made elsewhere.
	 */
	private SelectListener userCenterObserver = new SelectListener() {
		@Override
		public void onSelect(int index) {
		}

		@Override
		public void onSelectDetailed(int index, boolean success, String info1, String info2) {
		}

		@Override
		public void onRemove(int index) {
			refreshUserInfo();
		}

		@Override
		public void onNameChanged(String name) {

		}

		@Override
		public void onNameChangedFlag(String name, boolean success) {

		}
	};

	/**
	 * At most one dialog at a time; null means none is showing. It is read and written only inside
	 * runnables posted to the handler.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Built in onCreate on the main thread, so its messages and posted runnables run there even
	 * when a worker thread sends them.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);

		nicknameText = findViewById(R.id.user_nickname);
		phoneText = findViewById(R.id.phone);
		bindButton = findViewById(R.id.btn_bind);
		headImage = findViewById(R.id.user_head);

		findViewById(R.id.back).setOnClickListener(this);
		bindButton.setOnClickListener(this);

		// Created before the observer is registered and before any click can start a worker that
		// posts to it.
		handler = new BindConflictHandler();

		refreshUserInfo();
		// Paired with the removeObserver call in onDestroy, so the callback cannot outlive the
		// activity.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	private void refreshUserInfo() {
		UserInfo latest = ModMgr.getUserInfoMgr().getUserInfo();
		ImageLoader.getInstance().displayImage(latest.getHeadPic(), headImage, ImageOptions.getInstance().getHeadOptions());
		// Falls back to the user name when the nickname is empty; the button label then shows
		// which action a tap will take.
		nicknameText.setText(!TextUtils.isEmpty(latest.getNickName()) ? latest.getNickName() : latest.getUserName());
		if (!TextUtils.isEmpty(latest.getPhoneNum())) {
			phoneText.setText(latest.getPhoneNum());
			bindButton.setText("解除绑定");
		} else {
			phoneText.setText("无");
			bindButton.setText("绑定手机");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending confirm messages and progress runnables, so no dialog is built after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_bind: {
			// Captured here because the unbind worker later reads its phone and login type.
			final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
			if (!TextUtils.isEmpty(info.getPhoneNum())) {
				new CustomDialog.AlertDialogBuilder(this)
						.setMessage("确定要解除与当前手机号的绑定吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The labels switch at once, before the clear3rd request has run
								// on the worker.
								bindButton.setText("绑定手机");
								phoneText.setText("(无)");
								dialog.dismiss();

								// The network request must stay off the main thread.
								ThreadUtils.runAsync(new Runnable() {
									@Override
									public void run() {
										unbindPhone(info.getPhoneNum(), info.getLoginTypeStr(), info);
									}
								});
							}
						})
						.setNegativeButton("取消", null).create().show();
			} else { // 绑定手机号
				showPhoneBindDialog();
			}

		}
		break;

		default:
			break;
		}
	}

	private void showPhoneBindDialog() {
		new InputPhoneNumDialog(UserInfoEditActivity2.this, "", new InputPhoneNumDialog.OnPhoneResultListener() {
			@Override
			public void onPhoneResult(final String phone) {
				// The progress dialog is shown and the login type is read on the main thread,
				// before the worker starts.
				showProgress("请稍候...");
				final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
				final String loginType = info.getLoginTypeStr();
				ThreadUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						// 查询该手机号已绑定的第三方平台
						StringBuilder sb = new StringBuilder();
						// The phone is URL-encoded; the IMSI is appended as returned by PhoneUtil.
						sb.append("&newimsi=")
								.append(PhoneUtil.getImsi())
								.append("&phone=")
								.append(encodeParam(phone));
						String bindedType = HttpRequestUtil.userRequest("query3rd", sb.toString());
						// A null reply falls through to a direct bind, the same as a reply that
						// lacks the current type.
						if (null != bindedType) {
							Logger.log(TAG, "curLoginType:" + loginType + ", bindedType:" + bindedType);
							// 已经与当前平台绑定, 交给用户确认
							if (bindedType.contains(loginType)) {
								Logger.log(TAG, "已经与当前平台绑定");
								// The dismiss runnable is posted before the message, so the
								// progress dialog is gone before the handler builds the confirm
								// dialog; return skips bindPhone.
								dismissProgress();
								handler.sendMessage(handler.obtainMessage(MSG_BIND_CONFIRM, phone));
								return;
							} else {
								Logger.log(TAG, "没有与当前平台绑定");
							}
						}
						bindPhone(phone, loginType, info);
					}
				});
			}
		}).show();
	}

	// 绑定手机号
	private void bindPhone(String phone, String loginType, UserInfo info) {
		// Runs on a worker thread; callers reach it from showPhoneBindDialog or from the conflict
		// confirm dialog.
		String bindResult = HttpRequestUtil.userRequest("connect3rd", "&newimsi=" + PhoneUtil.getImsi() + "&phone=" + encodeParam(phone) + "&3rd=" + loginType);
		// A null or empty reply counts as failure: the progress dialog closes and no user info
		// changes.
		if (TextUtils.isEmpty(bindResult)) {
			dismissProgress();
			ToastUtil.showToast("手机号绑定失败");
			return;
		}

		// Re-reads the current UserInfo inside the event and sets only its phone, then stores it
		// back.
		EventCenter.getInstance().post(new EventCenter.EventRunnable() {
			@Override
			public void call() {
				// 重新取一次最新的 UserInfo 并更新
				UserInfo latest = ModMgr.getUserInfoMgr().getUserInfo();
				latest.setPhoneNum(phone);
				ModMgr.getUserInfoMgr().setUserInfo(latest);
			}
		});

		String fromStr = "&from=user_info_edit&phone=" + info.getPhoneNum();
		// China Unicom numbers get a service-status query whose callback may set vip type 3; China
		// Telecom numbers get a status check that may set vip type 2; other operators get no VIP
		// check.
		switch (PhoneUtil.getOperatorType(phone)) {
		case cu:
			CucRingService.getInstance().queryServiceStatus(new VipUpdateCallback(this, info));
			break;
		case ct:
			CailingManager.getInstance().checkStatus(
					phone,
					new VipStatusCallback(this, info));
			break;
		default:
			break;
		}

		// The progress dialog closes and success is reported without waiting for the VIP check to
		// answer.
		dismissProgress();
		ToastUtil.showToast("手机号已经成功绑定");
	}

	// 解除手机号
	private void unbindPhone(String phone, String loginType, UserInfo info) {
		// Runs on a worker thread; the reply is not read, and the local state is cleared
		// afterwards in any case.
		HttpRequestUtil.userRequest("clear3rd", "&phone=" + encodeParam(phone)
				+ "&newimsi=" + PhoneUtil.getImsi()
				+ "&3rd=" + loginType);

		EventCenter.getInstance().post(new EventCenter.EventRunnable() {
			@Override
			public void call() {
				// Clears the phone and resets the vip type to 0 on the captured info, saves it,
				// then tells VIP observers the index is 0.
				info.setPhoneNum("");
				info.setVipType(0);
				ModMgr.getUserInfoMgr().setUserInfo(info);
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
					@Override
					public void call() {
						observer.onIndexChanged(0);
					}
				});
			}
		});

		ToastUtil.showToast("已为您解除与当前手机号的绑定");
	}

	/**
	 * Returns null for null input. UTF-8 is always supported, so the empty-string branch is not
	 * reached in practice; for example "a b" becomes "a+b".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Handles the confirm message on the main thread, where dialogs may be built.
	 */
	private class BindConflictHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_BIND_CONFIRM) {
				final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
				final String phone = (String) msg.obj;
				// Maps login type 1, 2, 3 and 5 to account labels for the prompt; any other value
				// uses the generic label.
				int loginType = info.getLoginType();
				String bindThirdUser;
				switch (loginType) {
				case 1:
					bindThirdUser = "手机账号";
					break;
				case 2:
					bindThirdUser = "QQ号码";
					break;
				case 3:
					bindThirdUser = "微博账号";
					break;
				case 5:
					bindThirdUser = "微信账号";
					break;
				default:
					bindThirdUser = "账号";
				}
				new CustomDialog.AlertDialogBuilder(UserInfoEditActivity2.this)
						.setMessage("当前输入的手机号已经与另一个" +
								bindThirdUser + "绑定, 是否要取消之前的绑定状态并与当前账号绑定？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On confirm, the old binding is cleared with clear3rd and the
								// phone is then bound for this account; bindPhone closes the
								// progress dialog on both success and failure.
								showProgress("请稍候...");
								dialog.dismiss();
								ThreadUtils.runAsync(new Runnable() {
									@Override
									public void run() {
										HttpRequestUtil.userRequest("clear3rd", "&phone=" + encodeParam(phone)
												+ "&newimsi=" + PhoneUtil.getImsi()
												+ "&3rd=" + info.getLoginTypeStr());
										// 再绑定
										bindPhone(phone, info.getLoginTypeStr(), info);
									}
								});
							}
						})
						.setNegativeButton("取消", null).create().show();
			}
		}

	}

	/**
	 * Safe to call from any thread because the work is posted to the handler; if a dialog already
	 * exists, the new message is ignored.
	 */
	void showProgress(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				//创建ProgressDialog对象
				if (null == progressDialog) {
					progressDialog = new ProgressDialog(UserInfoEditActivity2.this);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					// No dialog is shown while the activity is finishing, but it is still kept, so
					// a later dismissProgress resets it.
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Clears the field so the next showProgress creates a new dialog.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != progressDialog) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
