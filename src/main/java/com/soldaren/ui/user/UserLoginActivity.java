/*
 * Runs the login screen, offering either authorization through a social platform (QQ, SINA, WEIXIN
 * through the share SDK) or phone login with an SMS code. onClick handles every button. The phone
 * path goes get_sms_code, then requestSmsCode (carrier-specific sending plus an SMS observer),
 * then login, which checks the code for that carrier and calls saveLoginInfo and checkVipStatus.
 * Social login reports through authListener, which stores a UserInfo and notifies
 * OBSERVER_USER_CENTER. loginObserver is registered in onCreate and removed in onDestroy; it
 * closes the screen on success or toasts the failure. Login depends on carrier, phoneNumber and
 * randomCode having been set by an earlier code request.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.ClearEditText;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户登录界面
 */

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginActivity";
	RelativeLayout phoneAuthLayout, getAuthCodeLayout, codeLoginLayout;
	ClearEditText phoneInput;
	EditText authCodeInput;
	Button regetButton;
	TextView phoneNumText;
	/**
	 * One timer is built in onCreate and reused for every send and resend; calling start() again
	 * restarts the 60 second countdown that locks the resend button.
	 */
	CodeCountDownTimer countDownTimer;
	/**
	 * uid and unionId are stored with the lowercased platform name as a prefix; userName holds the
	 * platform name or the phone number.
	 */
	private String phoneNumber, uid, unionId, userName;
	Carrier carrier;
	/**
	 * Only the ct and cm paths set this value, and login compares the typed code with it. Each
	 * resend replaces it, so only the newest code matches.
	 */
	private String randomCode;// 随机发送的6位数字验证码
	private ContentObserver smsObserver; // 短信监听
	/**
	 * codeSent decides whether back returns to number entry or closes the screen.
	 * smsObserverRegistered ensures only a registered observer is ever unregistered.
	 */
	private boolean codeSent, smsObserverRegistered;
	private UMShareAPI shareApi = null;
	/**
	 * The handler is created on the main thread in onCreate, so showProgress and hideProgress
	 * always touch the dialog on the UI thread, whichever thread calls them.
	 */
	private Handler handler;
	/**
	 * Null means no dialog exists. showProgress does nothing while one exists, so the first
	 * message stays until hideProgress clears the field.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.duoshow_colorPrimary), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary)); //设置底部导航栏颜色
		}

		shareApi = UMShareAPI.get(this);
		handler = new Handler();

		phoneInput = (com.soldaren.util.widget.ClearEditText) UserLoginActivity.this.findViewById(R.id.et_phone_no);
		getAuthCodeLayout = (RelativeLayout) findViewById(R.id.get_auth_code_layout);
		codeLoginLayout = (RelativeLayout) findViewById(R.id.code_login_layout);
		// The starting state shows only the number-entry layout. The phone-auth layout appears
		// later when phone_login is tapped, and the code layout appears once a code is sent.
		findViewById(R.id.phone_login_contain).setVisibility(View.GONE);
		phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);
		phoneAuthLayout.setVisibility(View.INVISIBLE);
		getAuthCodeLayout.setVisibility(View.VISIBLE);
		codeLoginLayout.setVisibility(View.INVISIBLE);
		regetButton = (Button) UserLoginActivity.this.findViewById(R.id.reget_sms_code);
		phoneNumText = (TextView) UserLoginActivity.this.findViewById(R.id.phone_num);
		// The timer runs 60 * 1000 = 60000 ms in total and ticks every 1000 ms; onTick turns the
		// remaining time into whole seconds for the resend label.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		authCodeInput = (EditText) UserLoginActivity.this.findViewById(R.id.et_auth_code);
		phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);

		findViewById(R.id.sina_weibo_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.phone_login).setOnClickListener(this);
		findViewById(R.id.user_center_back).setOnClickListener(this);
		findViewById(R.id.get_sms_code).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.reget_sms_code).setOnClickListener(this);

		// This must stay paired with the removeObserver call in onDestroy, otherwise a finished
		// activity would keep receiving login results.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears any spinner left by a social login once this screen is in front again.
		hideProgress();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the timer stops onTick and onFinish from changing the resend button after the
		// activity is gone.
		countDownTimer.cancel();
		hideProgress();
		// Each register is matched by an unregister here, and only when the observer was actually
		// registered.
		if (null != smsObserver && smsObserverRegistered) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}

		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);
		UMShareAPI.get(this).release();
	}

	private void registerSmsObserver(String senderPhoneNum) {
		if (smsObserver != null && smsObserverRegistered) {
			Logger.debug(TAG, "unregisterContentObserver");
			getContentResolver().unregisterContentObserver(smsObserver);
		}

		Logger.debug(TAG, "registerContentObserver");
		smsObserver = new SmsCodeObserver(this, new Handler(), authCodeInput,
				senderPhoneNum);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		smsObserverRegistered = true;
	}

	/**
	 * Receives platform profile results from getPlatformInfo. On success it stores the user and
	 * notifies user-center observers. On error or cancel it only notifies, so the screen stays
	 * open for another try.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				Logger.debug(TAG, "get info start");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// When data is null nothing is stored or notified, but the activity still finishes
				// below.
				if (data != null) {
					Logger.debug(TAG, "[GetInfoListener]:onComplete");

					// 微信使用openid，其他平台使用uid
					if (platform.equals(SHARE_MEDIA.WEIXIN)) {
						// For example, if the platform's toString lowercases to "qq" and data
						// holds uid "123", uid becomes "qq_123". WEIXIN takes its id from "openid"
						// instead.
						uid = platform.toString().toLowerCase() + "_"
								+ data.get("openid");
					} else {
						uid = platform.toString().toLowerCase()
								+ "_" + data.get("uid");
					}
					// unionId is only replaced when the platform returns one; otherwise it keeps
					// its previous value, which is null on a first login.
					if (!StringUtils.isEmpty(data.get("unionid"))) {
						unionId = platform.toString().toLowerCase()
								+ "_" + data.get("unionid");
					}

					final String iconUrl = data.get("iconurl");
					userName = data.get("name");
					final int loginType = getLoginType(platform);
					// The UserInfo is built inside the posted runnable from the captured fields
					// and locals; login status 1 marks the user as logged in.
					EventCenter.getInstance().post(new EventCenter.EventRunnable() {
						@Override
						public void call() {
							UserInfo userInfo = new UserInfo();
							userInfo.setUid(uid);
							userInfo.setUnionId(unionId);
							userInfo.setUserName(userName);
							userInfo.setHeadPic(iconUrl);
							userInfo.setLoginStatus(1);
							userInfo.setLoginType(loginType);
							ModMgr.getUserInfoMgr().setUserInfo(userInfo);
						}
					});

					// loginObserver is among the receivers, so it hides the spinner, toasts
					// success and also calls finish.
					EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
							new EventCenter.ObserverCallback<SelectListener>() {
								@Override
								public void call() {
									listener.onSelectDetailed(loginType, true, "", "");
								}
							});
					//授权登录都是直接返回主界面
				}
				UserLoginActivity.this.finish(); //登录成功，关闭当前activity
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Logger.debug(TAG, "[GetInfoListener]:onError:" + t.getMessage());
				final int loginType = getLoginType(platform);
				// The action number, turned into a string, is passed on as the error code.
				final String errCode = action + "";
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
					@Override
					public void call() {
						listener.onSelectDetailed(loginType, false, "登录错误", errCode);
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Logger.debug(TAG, "[GetInfoListener]:onCancel");
				final int loginType = getLoginType(platform);
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
					@Override
					public void call() {
						listener.onSelectDetailed(loginType, false, "授权取消", "0");
					}
				});
			}
		};

	/**
	 * Maps a platform to the numeric login type: QQ 2, SINA 3, RENREN 4, WEIXIN 5, anything else
	 * 0. Phone login uses 1 in saveLoginInfo.
	 */
	private int getLoginType(SHARE_MEDIA share_media) {
		if (share_media.equals(SHARE_MEDIA.QQ)) {
			return 2;
		} else if (share_media.equals(SHARE_MEDIA.SINA)) {
			return 3;
		} else if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
			return 5;
		} else if (share_media.equals(SHARE_MEDIA.RENREN)) {
			return 4;
		}

		return 0;
	}

	// 通过分享sdk授权登录、qq、sina的登录、授权
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the share API finish the platform authorization and then call
		// authListener.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	void showProgress(final String msg) {
		// Posting through the main-thread handler keeps show and hide in call order, even when
		// they come from background callbacks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserLoginActivity.this);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					// Does not show the dialog while the activity is finishing; the field is still
					// set, so hideProgress can clear it.
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	void hideProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Used only for the analytics event, which records which platform the user chose.
		Map<String, String> extraParams = new HashMap<>();
		switch (v.getId()) {
			case R.id.phone_login: //显示手机登录界面
				phoneAuthLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.qq_login:
				extraParams.put("platform", "qq");
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.QQ, authListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", extraParams);
				showProgress("正在登录...");
				break;
			case R.id.sina_weibo_login:
				extraParams.put("platform", "sina");
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.SINA, authListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", extraParams);
				showProgress("正在登录...");
				break;
			case R.id.weixin_login:
				extraParams.put("platform", "weixin");
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", extraParams);
				showProgress("正在登录...");
				break;
			case R.id.get_sms_code:
				// The number is captured here and reused by login, saveLoginInfo and the VIP
				// checks.
				phoneNumber = phoneInput.getText().toString();
				if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
					ToastUtil.showToast("请输入正确的手机号", Toast.LENGTH_SHORT);
					return;
				}
				carrier = PhoneUtil.getCarrier(phoneNumber);
				// When the carrier cannot be determined, the screen stays on number entry and no
				// code is requested.
				if (carrier == Carrier.none) {
					ToastUtil.showToast("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
					Logger.error(TAG, "unknown phone type :" + phoneNumber);
				} else {
					// The code is requested first, then the view switches to the code layout, the
					// resend timer starts, and codeSent is set so back returns here.
					requestSmsCode();
					getAuthCodeLayout.setVisibility(View.INVISIBLE);
					codeLoginLayout.setVisibility(View.VISIBLE);
					countDownTimer.start();
					phoneNumText.setText(phoneNumber);
					codeSent = true;
				}
				break;
			case R.id.reget_sms_code:
				// The resend button stays unclickable while the timer ticks, so this case is only
				// reached after onFinish has re-enabled it.
				countDownTimer.start();//开始计时
				requestSmsCode();
				break;
			case R.id.login:
				String code = authCodeInput.getText().toString();
				// ct compares the typed code with the one generated locally. cu sends the typed
				// code to CucRingService to get a token. cm also requires exactly 6 characters
				// before comparing with randomCode.
				if (carrier.equals(Carrier.ct)) {
					if (!TextUtils.isEmpty(code) && code.equals(randomCode)) {
						saveLoginInfo();
						finish();
					} else {
						ToastUtil.showToast("请输入正确的验证码", Toast.LENGTH_SHORT);
					}
				} else if (carrier.equals(Carrier.cu)) {
					if (TextUtils.isEmpty(code)) {
						ToastUtil.showToast("请输入正确的验证码", Toast.LENGTH_SHORT);
					} else {
						showProgress("请稍候...");
						CucRingService.getInstance().requestToken(phoneNumber, code,
								new AsyncResultHandler() {
									@Override
									public void onResult(BaseResult result) {
										super.onResult(result);
										hideProgress();
										// Only a MessageResult counts as success; its text is
										// saved as the token for this number, and queryVipByToken
										// later relies on it.
										if (result instanceof RequestResults.MessageResult) {
											RequestResults.MessageResult messageResult = (RequestResults.MessageResult) result;
											Logger.debug(TAG, "token received");
											CucRingService.getInstance().saveToken(phoneNumber, messageResult.text);
											saveLoginInfo();
											finish();
										} else {
											ToastUtil.showToast("登录失败，验证码不对或失效，请重新获取验证码",
													Toast.LENGTH_LONG);
										}
									}

									@Override
									public void onError(BaseResult result) {
										super.onError(result);
										hideProgress();
										ToastUtil.showToast("登录失败，验证码不对或失效，请重新获取验证码",
												Toast.LENGTH_LONG);
									}
								});
					}
				} else if (carrier.equals(Carrier.cm)) {
					if (!TextUtils.isEmpty(code) && code.length() == 6 && code.equals(randomCode)) {
						saveLoginInfo();
						finish();
					} else {
						ToastUtil.showToast("请输入正确的验证码", Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtil.showToast("登录失败，未识别的运营商类型", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.user_center_back:
				// From the code layout, back only returns to number entry. The timer and SMS
				// observer keep running until the next request or onDestroy.
				if (codeSent) {
					getAuthCodeLayout.setVisibility(View.VISIBLE);
					codeLoginLayout.setVisibility(View.INVISIBLE);
					codeSent = false;
				} else {
					finish();
				}
				break;
		}
	}

	/**
	 * Updates the UserInfo already held by the manager rather than a new one, so fields not set
	 * here, such as the VIP type, keep their old values until checkVipStatus changes them. The uid
	 * becomes "phone_" followed by the number.
	 */
	private void saveLoginInfo() {
		ToastUtil.showToast("登录成功", Toast.LENGTH_SHORT);
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		userInfo.setUid("phone_" + phoneNumber);
		userInfo.setUserName(phoneNumber);
		userInfo.setPhoneNum(phoneNumber);
		userInfo.setLoginStatus(1);
		userInfo.setLoginType(1);
		ModMgr.getUserInfoMgr().setUserInfo(userInfo);
		EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new EventCenter.ObserverCallback<SelectListener>() {
					@Override
					public void call() {
						// loginObserver reacts to this as well, so finish can be reached twice on
						// phone login: once here and once in the login case.
						listener.onSelectDetailed(1, true, "成功", "0");
					}
				});
		// 检查用户vip服务使用状态
		checkVipStatus();
	}

	/**
	 * Only onSelectDetailed acts; it closes the screen on a successful login of any type and
	 * otherwise shows the message it received.
	 */
	private SelectListener loginObserver = new SelectListener() {

		@Override
		public void onSelect(int index) {

		}

		@Override
		public void onSelectDetailed(int logInType, boolean status, final String msg, String error_code) {
			hideProgress();
			if (status) {
				ToastUtil.showToast("登录成功", Toast.LENGTH_SHORT);
				UserLoginActivity.this.finish(); //登录成功，关闭当前activity
			} else {
				ToastUtil.showToast("登录失败 " + msg, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onNameChanged(String uid) {

		}

		@Override
		public void onNameChangedFlag(String userid, boolean is_vip) {

		}

		@Override
		public void onRemove(int position) {

		}
	};

	/**
	 * 检查用户的vip服务使用状态
	 */
	private void checkVipStatus() {
		// Sets the VIP type according to the carrier: ct gives 2 when either check flag is true,
		// cu gives 3 when the switch is on, and cm gives 1 when the second result succeeds;
		// otherwise the type is 0. Each query runs only when PhoneUtil reports that carrier's
		// service as enabled.
		if (carrier.equals(Carrier.ct)) {
			// 当前运营商是电信，则检查包月业务是否开通
			if (PhoneUtil.isCtServiceEnabled()) {
				CailingManager.getInstance().queryVipStatus(phoneNumber, new AsyncResultHandler() {
					@Override
					public void onResult(BaseResult result) {
						super.onResult(result);
						if (null != result && result instanceof RequestResults.CheckResult) {
							RequestResults.CheckResult checkResult = (RequestResults.CheckResult) result;
							UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
							if (checkResult.isFirstFlag() || checkResult.isSecondFlag()) {
								// 有一个是true，就说明可以使用服务的功能
								userInfo.setVipType(2);
							} else {
								userInfo.setVipType(0);
							}
							ModMgr.getUserInfoMgr().setUserInfo(userInfo);
							EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
									new EventCenter.ObserverCallback<IndexListener>() {
										@Override
										public void call() {
											listener.onIndexChanged(2);
										}
									});
						}
					}

					@Override
					public void onError(BaseResult result) {
						// On ct errors the stored VIP type is left unchanged, unlike the cm path,
						// which resets it to 0.
						super.onError(result);
					}
				});
			}
		} else if (carrier.equals(Carrier.cu)) {
			// 当前运营商是联通，则检查炫铃业务是否开通
			if (PhoneUtil.isCuServiceEnabled()) {
				queryVipByToken(phoneNumber);
			}
		} else if (carrier.equals(Carrier.cm)) {
			// 当前运营商是移动，则检查用户的vip服务使用状态
			if (PhoneUtil.isCmServiceEnabled()) {
				Logger.debug(TAG, "登录成功，查询移动包月开通状态");
				ChinaMobileWebManager.getInstance().loadPage(new AsyncResultHandler() {
					@Override
					public void onResult(BaseResult result) {
						super.onResult(result);
						// The second result of the pair decides the VIP type, and the first
						// decides the cailing type; both are saved together.
						if (result instanceof RequestResults.DualResult) {
							RequestResults.DualResult dualResult = (RequestResults.DualResult) result;
							UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
							if (dualResult.second.isSuccess()) {
								userInfo.setVipType(1);
								EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
										new EventCenter.ObserverCallback<IndexListener>() {
											@Override
											public void call() {
												listener.onIndexChanged(1);
											}
										});
							} else {
								userInfo.setVipType(0);
								EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
										new EventCenter.ObserverCallback<IndexListener>() {
											@Override
											public void call() {
												listener.onIndexChanged(0);
											}
										});
							}
							if (dualResult.first.isSuccess()) {
								userInfo.setCailingType(1);
							} else {
								userInfo.setCailingType(0);
							}
							ModMgr.getUserInfoMgr().setUserInfo(userInfo);
						}
					}

					@Override
					public void onError(BaseResult result) {
						super.onError(result);
						UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
						userInfo.setVipType(0);
						ModMgr.getUserInfoMgr().setUserInfo(userInfo);
						EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
								new EventCenter.ObserverCallback<IndexListener>() {
									@Override
									public void call() {
										listener.onIndexChanged(0);
									}
								});
					}
				}, phoneNumber, false);
			}
		} else {
			// 运营商检测失败
			Logger.debug(TAG, "not support service type");
		}
	}

	/**
	 * 根据手机号码查询vip开通状态
	 *
	 * @param phone 手机号
	 */
	private void queryVipByToken(final String phone) {
		// Queries only when a token is stored for this number, which is normally the one saved
		// during a cu login.
		if (CucRingService.getInstance().hasToken(phone)) {
			// 此时本地已经有token，可以查询宽铃服务开通状态
			Logger.debug(TAG, "当前手机号有token， phone:" + phone);
			CucRingService.getInstance().queryServiceStatus(new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					if (result instanceof RequestResults.ServiceStatus) {
						RequestResults.ServiceStatus serviceStatus = (RequestResults.ServiceStatus) result;

						UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
						if (serviceStatus.isSwitchOn()) {
							userInfo.setVipType(3);
						} else {
							userInfo.setVipType(0);
						}
						ModMgr.getUserInfoMgr().setUserInfo(userInfo);

						EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
								new EventCenter.ObserverCallback<IndexListener>() {
									@Override
									public void call() {
										listener.onIndexChanged(3);
									}
								});

						// 如果检查的结果验证码无效或过期，需要清除token
						if (serviceStatus.openStatus.getCode().equals("40307") ||
								serviceStatus.openStatus.getCode().equals("40308")) {
							Logger.debug(TAG, "token 失效");
							CucRingService.getInstance().saveToken(phone, "");
						}
					}
				}

				@Override
				public void onError(BaseResult result) {
					// The code is checked before super.onError, so the stored token is cleared by
					// saving an empty string, whether or not the base handler acts further.
					if (result.getCode().equals("40307") ||
							result.getCode().equals("40308")) {
						// 如果检查的结果验证码无效或过期，需要清除token
						Logger.debug(TAG, "token 失效");
						CucRingService.getInstance().saveToken(phone, "");
					}

					super.onError(result);
				}
			});
		} else {
			Logger.debug(TAG, "当前手机号没有token， 不做vip查询");
		}
	}

	// 发送验证码部分
	private void requestSmsCode() {
		// ct and cm generate the 6-digit code on the device and send it out. cu asks
		// CucRingService to send a code, so for cu no randomCode is set and the typed code is
		// checked by the token request. Each branch first points the SMS observer at that
		// carrier's sender number.
		if (carrier.equals(Carrier.ct)) {
			registerSmsObserver("118100");
			this.randomCode = PhoneUtil.randomDigits(6);
			Logger.debug(TAG, "random key generated");
			CailingManager.getInstance().sendVerifyCode(phoneNumber, randomCode, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.debug(TAG, "onSuccess   " + result.toString());
					ToastUtil.showToast("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult result) {
					super.onError(result);
					Logger.debug(TAG, "onfailure  " + result.toString());
					ToastUtil.showToast("发送验证码失败，请重试发送");
				}
			});
		} else if (carrier.equals(Carrier.cu)) {
			registerSmsObserver("1065515888");
			CucRingService.getInstance().sendSmsCode(phoneNumber, new AsyncResultHandler() {
				@Override
				public void onResult(BaseResult result) {
					super.onResult(result);
					Logger.debug(TAG, "onSuccess   " + result.toString());
					ToastUtil.showToast("已成功发送验证码，请注意查收");
				}

				@Override
				public void onError(BaseResult result) {
					super.onError(result);
					Logger.debug(TAG, "onfailure  " + result.toString());
					ToastUtil.showToast("发送验证码失败，请重试发送");
				}
			});
		} else if (carrier.equals(Carrier.cm)) {
			registerSmsObserver("106573010261954101");
			// The HTTP request runs on a background thread. randomCode is assigned there as well,
			// so it is only set once this runnable runs.
			ThreadUtils.runInBackground(new Runnable() {
				@Override
				public void run() {
					randomCode = PhoneUtil.randomDigits(6);
					String res = HttpRequestUtil.userRequest("send", "&phone=" + phoneNumber + "&code=" + randomCode);
					Logger.debug(TAG, "res:" + res);
					// An empty response or a Message other than "OK" shows the failure toast. A
					// response that fails to parse only logs a stack trace, and no toast is shown.
					if (!StringUtils.isEmpty(res)) {
						JSONTokener jsonTokener = new JSONTokener(res);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							if ("OK".equalsIgnoreCase(jsonObject.optString("Message"))) {
								ToastUtil.showToast("已成功发送验证码，请注意查收");
							} else {
								ToastUtil.showToast("发送验证码失败，请重试发送");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showToast("发送验证码失败，请重试发送");
					}
				}
			});
		} else {
			Logger.error(TAG, "unknown service type");
		}
	}

	/**
	 * Locks the resend button and shows the remaining seconds on each tick; for example, 45300 ms
	 * left is shown as "45秒". onFinish re-enables the button and restores its label.
	 */
	private class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			regetButton.setClickable(false);
			regetButton.setText((millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			regetButton.setClickable(true);
			regetButton.setText("重新获取");
		}
	}

}
