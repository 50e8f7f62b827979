/*
 * Shows a membership purchase dialog that lists three benefits and runs an ordering flow chosen by
 * the Carrier passed in. For ct, an EMPHelper set up with resultHandler asks for a trade id or
 * random key for the phone number. The user then types the SMS code, and confirmPayment submits
 * it; results come back as Message codes that ResultHandler routes to onPaySuccess, onPayFailure
 * or onOneKeyFailure. For cu, a confirmation prompt leads to subscribeCucc, which either orders
 * directly or opens a web page. Success paths call updateUserVip and reportOpenVip before closing
 * through PayResultListener, and the SMS timer and observer live from onCreate until dismiss.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ffcs.inapppaylib.EMPHelper;
import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.ffcs.inapppaylib.bean.response.EmpRandomKeyResponse;
import com.ffcs.inapppaylib.bean.response.EmpResponse;
import com.ffcs.inapppaylib.bean.response.IValidatableResponse;
import com.ffcs.inapppaylib.bean.response.VerifyResponse;
import com.ffcs.inapppaylib.impl.OnRandomKeyListener;
import com.ffcs.inapppaylib.impl.OnVCodeListener;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多多vip弹出框，能够支持移动、联通、电信的开通流程
 */
public class VipDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "MelnodexVipDialog";
	/**
	 * Private what codes posted by this class itself. They share ResultHandler's switch with the
	 * numeric codes EMPHelper sends (292-294, 900-972), so new values must not collide with those.
	 */
	private static final int MSG_SUCCESS_CLOSE = 10;
	private static final int MSG_FAILURE_CLOSE = 11;
	private static final int MSG_RETRY = 12;
	private Context context;
	private RingData ringData;
	private String fromSource;
	private String phoneNum;
	/**
	 * Built once in the constructor and read only by RightsAdapter; each map holds an Integer
	 * drawable under "icon" and Strings under "title" and "description".
	 */
	private ArrayList<Map<String,Object>> rightsData;
	private ListView rightsList;
	/**
	 * Taken from the constructor, but onCreate forces it to true for ct, so ct always shows the
	 * code input and the resend button.
	 */
	private boolean showVerifyInput;
	private RelativeLayout phoneAuthLayout;
	private EditText phoneInput;
	private EditText randomKeyInput;
	private Button getSmsButton;
	private TextView openTipsView;
	private TextView bottomTipsView;
	private TextView costHintView;
	/**
	 * A 60-second countdown that drives the resend button text. Refresh callbacks replace it with
	 * a new instance instead of restarting the old one.
	 */
	private SmsCountDownTimer smsTimer;
	private ContentObserver smsObserver;
	/**
	 * Created only when operator is ct; for other carriers it stays null, so every use sits behind
	 * a ct check.
	 */
	private EMPHelper empHelper;
	private PayResultListener payListener;
	private CustomDialog freeDialog;
	/**
	 * Whether the first-month-free offer applies. It is read from the app-wide "ctfree" extra in
	 * onCreate or set when the user accepts the retention prompt, and it adds "&ctfree=1" and one
	 * retry in reportOpenVip.
	 */
	private boolean ctFree;

	private ResultHandler resultHandler;//结果处理
	/**
	 * Set from the code-900 result; the monthly (not one-key) path passes it to confirmPayment and
	 * refreshVCode.
	 */
	private String tradeId = "";//每次开通会话号
	private boolean lowTariff = false;//标记该tradeid所处的资费状态，true为低资费，false为高资费
	/**
	 * Lets the resend button tell whether the typed number is the one already in progress (refresh
	 * the code) or a new one (request a new trade id).
	 */
	private String tradePhoneNum;//交易id所对应的手机号码
	private ProgressDialog progressDialog = null;
	/**
	 * Not final: the resend button re-derives it from the typed number, so later clicks, event
	 * tags and the vip type all follow the new value.
	 */
	private PhoneUtil.Carrier operator;//运营商类别

	private boolean oneKeyOrder;//是否需要联动彩铃，需要做一键开通CP配合

	/**
	 * operator must be non-null, because equals is called on it right away. A null RingData is
	 * swapped for an empty one so later reads of rid, ctcid and cucid need no null checks.
	 */
	public VipDialog(Context context, PhoneUtil.Carrier operator, RingData data,
					 String fromSource, boolean showVerifyInput, boolean oneKeyOrder,
					 PayResultListener l) {
		super(context, R.style.melnodex_dialog_theme);
		this.context = context;
		this.fromSource = fromSource;
		ringData = data;
		if (ringData == null) {
			ringData = new RingData();
		}
		this.showVerifyInput = showVerifyInput;
		// Only created here; onCreate starts it for ct when a phone number is already known.
		smsTimer = new SmsCountDownTimer(60000, 1000);
		this.oneKeyOrder = oneKeyOrder;
		this.operator = operator;
		// Created before empHelper.init, since EMPHelper delivers every ct result as a Message to
		// this handler.
		resultHandler = new ResultHandler(this);

		if (this.operator.equals(PhoneUtil.Carrier.ct)) {
			Logger.i(TAG, "init ctcc emp helper");
			empHelper = EMPHelper.getInstance(this.context);
			empHelper.init("YOUR_APP_ID", "YOUR_CLIENT_ID", "YOUR_APP_SECRET", resultHandler, 30000);
		}

		// Must come after operator is assigned, because buildRightsList picks the first benefit
		// title from operator.
		rightsData = buildRightsList();

		payListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_melnodex_vip);

		rightsList = findViewById(R.id.vip_right_list);
		phoneAuthLayout = findViewById(R.id.phone_auth_layout);
		// Made visible for every carrier, then hidden again below for cm, which has no phone or
		// code entry.
		phoneAuthLayout.setVisibility(View.VISIBLE);
		phoneInput = phoneAuthLayout.findViewById(R.id.et_phone_no);
		randomKeyInput = phoneAuthLayout.findViewById(R.id.et_random_key);
		getSmsButton = phoneAuthLayout.findViewById(R.id.reget_sms_code);
		getSmsButton.setOnClickListener(this);
		openTipsView = findViewById(R.id.open_tips);
		bottomTipsView = findViewById(R.id.bottom_tips);
		costHintView = findViewById(R.id.cost_hint);
		TextView titleTxt = findViewById(R.id.title);

		// One-key ordering also orders the ring service, so both tip texts change for it.
		if (oneKeyOrder) {
			openTipsView.setText(R.string.open_cailing_and_update_vip);
			bottomTipsView.setText(R.string.open_cailing_hint);
		}

		if (operator.equals(PhoneUtil.Carrier.cu)) {
			final String bottomTips1 = "<p>1.<font color=#ff0000>“铃声多多”</font>炫铃包月为包月计费，资费为<font color=#ff0000>5元/月</font>，用户订购即扣费。<br/>";
			final String bottomTips2 = "2.订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。<br/>";
			final String bottomTips3 = "3.若您取消炫铃功能，将不能正常使用炫铃包月业务<br/>";
			final String bottomTips4 = "4.联通沃3G预付费20元卡不支持开通此业务<br/>";
			final String bottomTips5 = "5.使用炫铃过程中产生流量费按照您手机套餐内资费标准收取<br/>";
			bottomTipsView.setText(Html.fromHtml(bottomTips1 + bottomTips2 + bottomTips3 +
					bottomTips4 + bottomTips5));
			phoneInput.setHint(R.string.cucc_num);
		} else if (operator.equals(PhoneUtil.Carrier.ct)) {
			phoneInput.setHint(R.string.ctcc_num);
			// Title and offer text for ct come from remote config. The "ctcc_free" flag gates
			// reading the "ctfree" extra, which a retention prompt accepted earlier in the same
			// process may have stored.
			String vipName = AppConfig.getInstance().getString("ctcc_package_name");
			titleTxt.setText("开通" + vipName);
			boolean isFree = AppConfig.getInstance().getBoolean("ctcc_free");
			if (isFree) {
				Boolean temp = (Boolean) RingDDApp.getInstance().getExtra("ctfree");
				if (temp != null) {
					ctFree = temp;
					if (ctFree) {
						String openTips = openTipsView.getText().toString();
						// The contains check keeps the suffix from being added twice, since the
						// retention prompt adds it too.
						if (!openTips.contains("首月免费")) {
							openTips = openTips + "(首月免费)";
							openTipsView.setText(openTips);
						}
					}
				}
			}

		} else if (operator.equals(PhoneUtil.Carrier.cm)) {
			phoneInput.setHint("中国移动号码");
			phoneAuthLayout.setVisibility(View.GONE);
		}

		// Prefills the input from the stored user. phoneNum is also what buildLogParams and
		// updateUserVip use until the resend button overwrites it.
		phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		phoneInput.setText(phoneNum);

		// For ct with a known number, the code request starts as soon as the dialog opens, so the
		// user only has to type the SMS code. tradePhoneNum is recorded so a later resend for the
		// same number refreshes the code instead of starting a new trade.
		if (operator.equals(PhoneUtil.Carrier.ct)) {
			costHintView.setText(R.string.six_yuan_per_month);
			showVerifyInput = true;
			if (!StringUtils.isEmpty(phoneNum)) {
				smsTimer.start();
				Logger.i(TAG, "start to get feed id，也就是获取验证码");
				tradePhoneNum = phoneNum;
				if (oneKeyOrder) {
					Logger.i(TAG, "一键开通接口");
					// A null listener here means the outcome comes back only through
					// resultHandler, as code 960 or 962.
					empHelper.colorRing_empRandomKey(phoneNum, "135000000000000214309", "", "", "", null);
				} else {
					Logger.i(TAG, "单独开通包月");
					empHelper.getTradeId(phoneNum, "90213829", "135000000000000214309");
				}
			}
		} else if (operator.equals(PhoneUtil.Carrier.cu)) {
		} else if (operator.equals(PhoneUtil.Carrier.cm)) {
			costHintView.setText(R.string.six_yuan_per_month);
		}

		setVerifyInputVisible(showVerifyInput);
		rightsList.setAdapter(new RightsAdapter());
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.open).setOnClickListener(this);

		// Cancel (back key) logs "close_back" using the number currently typed, which may differ
		// from the phoneNum field.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String phoneNum = phoneInput.getText().toString();
				StringBuilder sb = new StringBuilder();
				sb.append("&ctcid=").append(ringData.ctcid)
						.append("&rid=").append(ringData.rid)
						.append("&from=").append(fromSource)
						.append("&phone=").append(phoneNum);
				HttpRequestUtil.sendLogEvent(getEventTag(), "close_back", sb.toString());
			}
		});
		// Cancelling the timer stops onTick from writing to the button of a dismissed dialog.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				context.getContentResolver().unregisterContentObserver(smsObserver);
				if (smsTimer != null) {
					smsTimer.cancel();
				}
			}
		});

		smsObserver = new SmsCodeObserver(context, new Handler(), randomKeyInput, "1065987320001");
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * Shows or hides the code input and the resend button together; onCreate calls it once, after
	 * showVerifyInput is final for the carrier.
	 */
	private void setVerifyInputVisible(boolean visible) {
		if (visible) {
			randomKeyInput.setVisibility(View.VISIBLE);
			getSmsButton.setVisibility(View.VISIBLE);
		} else {
			randomKeyInput.setVisibility(View.GONE);
			getSmsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached from codes 970 and 292. The user is marked vip and reported before the UI reacts.
	 * With a ring id the caller gets onResult(true); without one (a plain membership purchase) a
	 * success alert is shown and the listener is not called. The dialog is dismissed either way.
	 */
	private void onPaySuccess() {
		Logger.i(TAG, "pay success");
		HttpRequestUtil.sendLogEvent(getEventTag(), "success", buildLogParams());
		updateUserVip();
		reportOpenVip();
		dismissProgress();
		if (!TextUtils.isEmpty(ringData.rid)) {
			// 正常开通彩铃
			if (payListener != null) {
				payListener.onResult(true);
			}
		} else {
			// 开通会员
			final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
			builder.setMessage(R.string.open_vip_success)
					.setTitle(R.string.hint)

					.setPositiveButton(R.string.ok, null).create().show();
		}

		dismiss();
	}

	/**
	 * msg.obj is expected to be a BaseResponse. When it is null the reason is empty, so the log
	 * tag becomes "fail,". With code X and message Y it becomes "fail,X:Y". The listener always
	 * gets false, and the dialog always closes.
	 */
	private void onPayFailure(Message msg) {
		BaseResponse response = (BaseResponse)msg.obj;
		String errorMessage = "";
		if (response != null) {
			errorMessage = response.getRes_code() + ":" + response.getRes_message();
		}
		dismissProgress();
		HttpRequestUtil.sendLogEvent(getEventTag(), "fail," + errorMessage, buildLogParams());
		Logger.i(TAG, "pay failure," + errorMessage);

		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setMessage("未成功开通会员. 原因:" + errorMessage)
				.setTitle(R.string.hint)

				.setPositiveButton(R.string.ok, null).create().show();
		if (payListener != null) {
			payListener.onResult(false);
		}
		dismiss();
	}

	/**
	 * 一键开通异常 处理
	 */
	private void onOneKeyFailure(Message msg) {
		EmpResponse response = (EmpResponse)msg.obj;
		String errorMessage = "";
		if (response != null) {
			errorMessage = response.getRes_code() + ":" + response.getRes_message();
		}
		dismissProgress();
		HttpRequestUtil.sendLogEvent(getEventTag(), "fail," + errorMessage, buildLogParams());
		Logger.i(TAG, "ctcc, 一键订购返回失败，" + errorMessage);

		if (!(response.getRes_code().equals("c0002")
				|| response.getRes_code().equals("c9028")
				|| response.getRes_code().equals("c0764")
				|| response.getRes_code().equals("c02000000"))) {
			if (response.getRes_code().equals("c0501")) {
				updateUserVip();
				reportOpenVip();

				resultHandler.sendMessage(resultHandler.obtainMessage(MSG_SUCCESS_CLOSE));
			} else {//表示订购失败
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
				builder.setMessage("未成功开通会员. 原因:" + response.getRes_message())
						.setTitle(R.string.hint)

						.setPositiveButton(R.string.ok, null).create().show();
				resultHandler.sendMessage(resultHandler.obtainMessage(MSG_FAILURE_CLOSE));
			}
		} else {
			dismiss();
			updateUserVip();
			reportOpenVip();

			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
			builder.setTitle("开通会员").setMessage("正在为您开通会员业务，稍候会短信通知结果")
					.setPositiveButton("确认", null).create().show();
		}
	}

	/**
	 * Plain string concatenation, so a null field shows up as the text "null", e.g.
	 * "&ctcid=null&rid=..." for an empty RingData.
	 */
	private String buildLogParams() {
		return "&ctcid=" + ringData.ctcid + "&rid=" + ringData.rid + "&cucid=" + ringData.cucid +
				"&from=" + fromSource + "&phone=" + phoneNum;
	}

	/**
	 * Sends the purchase record on a background thread, so it never blocks the caller. Login types
	 * 1, 2, 3 and 5 map to labels and any other type sends an empty "3rd". The carrier maps to a
	 * viptype, with "unknown" as the fallback.
	 */
	private void reportOpenVip() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		String imsi = PhoneUtil.getImsi();
		String token = PhoneUtil.getToken().toString();
		int userType = userInfo.getLoginType();
		String utype = "";
		switch (userType) {
			case 1:
				utype = "phone";
				break;
			case 2:
				utype = "qq";
				break;
			case 3:
				utype = "weibo";
				break;
			case 5:
				utype = "weixin";
				break;
			default:
				break;
		}

		String viptype = "unknown";
		switch (operator) {
			case ct:
				viptype = "ct_open_diy_sdk";
				break;
			case cm:
				viptype = "cm_open_vip";
				break;
			case cu:
				viptype = "cu_open_vip";
				break;
			default:
				break;
		}

		final StringBuilder b = new StringBuilder();
		b.append("&newimsi=").append(imsi)
				.append("&phone=").append(phoneNum)
				.append("&st=").append(token)
				.append("&3rd=").append(utype)
				.append("&rid=").append(ringData.rid)
				.append("&viptype=").append(viptype);
		if (operator == PhoneUtil.Carrier.ct && ctFree) {
			b.append("&ctfree=1");
		}
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {

				String res = HttpRequestUtil.userRequest("openvip", b.toString());
				// A non-"ok" reply is retried once, and only when ctFree is set; otherwise the
				// result is only logged.
				if (!"ok".equalsIgnoreCase(res)) {
					if (ctFree) {
						res = HttpRequestUtil.userRequest("openvip", b.toString());
					}
				}
				Logger.i(TAG, "open vip report res:" + res);
			}
		});
	}

	/**
	 * Three fixed benefit rows. Only the first title depends on operator, with cm getting
	 * different wording.
	 */
	private ArrayList<Map<String,Object>> buildRightsList(){
		ArrayList<Map<String,Object>> datas=new ArrayList<>();

		Map<String,Object> temp;
		temp=new HashMap<>();
		temp.put("icon", R.drawable.vip_free_s);
		String title = operator == PhoneUtil.Carrier.cm ? "百万彩铃免费用" : "所有彩铃免费用";
		temp.put("title", title);
		temp.put("description", "换彩铃不用花钱啦");
		datas.add(temp);

		temp=new HashMap<>();
		temp.put("icon", R.drawable.vip_noad_s);
		temp.put("title","永久去除应用内广告");
		temp.put("description", "无广告，真干净");
		datas.add(temp);

		temp=new HashMap<>();
		temp.put("icon", R.drawable.vip_personal_s);
		temp.put("title", "私人定制炫酷启动画面");
		temp.put("description", "小清新、文艺范、女汉子...");
		datas.add(temp);

		return datas;
	}

	/**
	 * Posted to resultHandler so callers on any thread run the dialog work on the handler's
	 * looper. A second call while one is showing does nothing, so its message is ignored.
	 */
	void showProgress(final String msg) {
		resultHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

			}
		});
	}

	/**
	 * Posted through the same handler as showProgress, so a show followed by a dismiss run in that
	 * order even when called from different threads.
	 */
	void dismissProgress() {
		resultHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * 订购包月，首先判断是否支持开通二次确认，其次根据判断结果订购包月业务
	 */
	private void subscribeCucc() {
		// Remote config flag; true sends the order through the web confirmation page, false orders
		// at once.
		boolean needSecondConfirm = AppConfig.getInstance().getBoolean("cucc_second_confirm");
		if (needSecondConfirm) {
			subscribeCuccConfirmed();
		} else {
			subscribeCuccDirect();
		}
	}

	/**
	 * 无二次确认时，直接订购包月
	 */
	private void subscribeCuccDirect() {
		// Any onResult counts as success: the user is marked vip, the order is reported, and the
		// dialog closes with onResult(true).
		CucRingService.getInstance().order(buildLogParams(), new AsyncResultHandler() {
			@Override
			public void onResult(RequestResults.BaseResult res) {
				super.onResult(res);
				updateUserVip();
				reportOpenVip();
				dismissProgress();
				resultHandler.sendMessage(resultHandler.obtainMessage(MSG_SUCCESS_CLOSE));
			}

			@Override
			public void onError(RequestResults.BaseResult res) {
				super.onError(res);
				dismissProgress();

				// Code "2100" gets a message saying the area is not yet served and nothing was
				// charged; any other code shows the service's own message.
				String message = res.getCode().equals("2100") ?
						"当前区域尚未开通包月业务，请耐心等待，本次开通不扣费." : "未成功开通会员. 原因:" + res.getMessage();
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
				builder.setMessage(message)
						.setTitle(R.string.hint)
						.setPositiveButton(R.string.ok, null).create().show();
				resultHandler.sendMessage(resultHandler.obtainMessage(MSG_FAILURE_CLOSE));
			}
		});
	}

	/**
	 * 如果二次确认页面支持开通的话，那么去调用联通的二次确认页面
	 */
	private void subscribeCuccConfirmed() {
		CucRingService.getInstance().confirmOrder(buildLogParams(), new AsyncResultHandler() {
			@Override
			public void onResult(RequestResults.BaseResult result) {
				super.onResult(result);
				dismissProgress();
				// Only an AreaResult with both fields non-empty opens the web page. Any other
				// result just hides the progress and leaves the dialog open, with no listener
				// call.
				if (result instanceof RequestResults.AreaResult) {
					RequestResults.AreaResult res = (RequestResults.AreaResult)result;
					if (!StringUtils.isEmpty(res.areaCode) && !StringUtils.isEmpty(res.areaName)) {
						// 调用联通的二次确认页面，开通包月业务
						openSecondConfirmPage(res);
					}
				}
			}

			@Override
			public void onError(RequestResults.BaseResult res) {
				super.onError(res);
				dismissProgress();
				String message = res.getCode().equals("2100") ?
						"当前区域尚未开通包月业务，请耐心等待，本次开通不扣费." : "未成功开通会员. 原因:" + res.getMessage();
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
				builder.setMessage(message)
						.setTitle(R.string.hint)
						.setPositiveButton(R.string.ok, null).create().show();
				resultHandler.sendMessage(resultHandler.obtainMessage(MSG_FAILURE_CLOSE));
			}
		});
	}

	/**
	 * 打开联通的二次订购页面
	 */
	private void openSecondConfirmPage(RequestResults.AreaResult response) {
		// areaCode is passed as the page URL and areaName as the order id, plus as ring_id when a
		// ring id exists.
		Intent intent = new Intent(context, CommonWebActivity.class);
		Logger.i(TAG, "openSecondConfirmPage: " + response.areaCode);
		intent.putExtra("url", response.areaCode);
		intent.putExtra("order_id", response.areaName);
		if (ringData != null && !StringUtils.isEmpty(ringData.rid)) {
			intent.putExtra("ring_id", response.areaName);
		}
		intent.putExtra("log_params", buildLogParams());
		//orderType默认为包月设置为1
		intent.putExtra("order_type", 1);
		context.startActivity(intent);

		// Reports success and closes as soon as the page is launched; the outcome on that page is
		// not waited for here.
		resultHandler.sendMessage(resultHandler.obtainMessage(MSG_SUCCESS_CLOSE));
	}

	/**电信，最后一步，确认支付*/
	private void confirmPayment(String code) {
		// The one-key path needs only tradePhoneNum and the code. The monthly path needs tradeId
		// and lowTariff from an earlier code-900 result. Exceptions from EMPHelper are printed and
		// not rethrown.
		try {
			Logger.i(TAG, "confirmPayment, tradeId:" + tradeId +
					", lowTariff:" + lowTariff);
			if (oneKeyOrder) {
				Logger.i(TAG, "一键订购");
				empHelper.colorRing_subscribebyemp(tradePhoneNum, code, "", 2);
			} else {
				Logger.i(TAG, "只开通包月");
				empHelper.confirmPayment(tradeId, code, lowTariff);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//注意更新viptype
	private void updateUserVip(){
		UserInfo user=ModMgr.getUserInfoMgr().getUserInfo();
		// Vip type per carrier: ct 2, cm 1, cu 3, anything else 0.
		int type = 0;
		switch (operator) {
			case ct:
				type = 2;
				break;
			case cm:
				type = 1;
				break;
			case cu:
				type = 3;
				break;
			default:
				break;
		}
		user.setVipType(type);
		user.setPhoneNum(phoneNum);
		// A guest is turned into a phone login: the name becomes the number, the uid becomes
		// "phone_" plus the number, and user-center observers get onSelectDetailed(1, true, "",
		// ""). A logged-in user only has the vip type and phone updated.
		if (!user.isLogin()) {
			user.setUserName(phoneNum);
			user.setUid("phone_" + phoneNum);
			user.setLoginStatus(1);
			ModMgr.getUserInfoMgr().setUserInfo(user);
			EventCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER ,
					new EventCenter.ObserverCallback<SelectListener>() {
						@Override
						public void call() {
							observer.onSelectDetailed(1,true,"","");
						}
					});
		} else {
			ModMgr.getUserInfoMgr().setUserInfo(user);
		}

		// Copied into a final local so the anonymous callback can capture it; vip observers then
		// get onIndexChanged with the same type.
		final int vipType = type;
		EventCenter.getInstance().register(ObserverType.OBSERVER_VIP,
				new EventCenter.ObserverCallback<IndexListener>() {
					@Override
					public void call() {
						observer.onIndexChanged(vipType);
					}
				});
	}

	/**
	 * Analytics tag per carrier. ct has separate tags for one-key and monthly ordering, and an
	 * unknown carrier gets "".
	 */
	private String getEventTag() {
		if (operator.equals(PhoneUtil.Carrier.ct)) {
			return oneKeyOrder ? "ct:ct_open_cailing_and_diy_sdk" : "ct:ct_open_diy_sdk";
		} else if (operator.equals(PhoneUtil.Carrier.cu)) {
			return "cu:cu_open_vip";
		} else if (operator.equals(PhoneUtil.Carrier.cm)) {
			return "cm:cm_open_vip";
		} else {
			return "";
		}
	}

	private void reportCtFreeClick(String arg) {
		HashMap<String, String> map = new HashMap<>();
		map.put("act", arg);
		// Sends analytics event "ctfree_user_click" whose "act" value records the retention-prompt
		// choice.
		MobclickAgent.onEvent(RingDDApp.getContext(), "ctfree_user_click", map);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				// Close logs "close" with the typed number. For ct with "ctcc_free" on, a
				// retention prompt replaces the immediate dismiss.
				String phoneNum = phoneInput.getText().toString();
				StringBuilder sb = new StringBuilder();
				sb.append("&ctcid=").append(ringData.ctcid)
						.append("&rid=").append(ringData.rid)
						.append("&from=").append(fromSource)
						.append("&phone=").append(phoneNum);
				HttpRequestUtil.sendLogEvent(getEventTag(), "close", sb.toString());

				if (AppConfig.getInstance().getBoolean("ctcc_free") && operator.equals(PhoneUtil.Carrier.ct)) {
					View view = LayoutInflater.from(context).inflate(R.layout.ct_free_dialog_layout,
							null, false);
					final TextView textView = view.findViewById(R.id.message);
					String text = "现在开通可享<font color=#ff7c2f>首月免费优惠</font>(正常6元/月)，首月费用以话费形式于次月月末返还.";
					textView.setText(Html.fromHtml(text));
					// Accepting the offer keeps this dialog open, sets ctFree and stores it
					// app-wide, so dialogs opened later in the process show the free-month suffix
					// too.
					view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (freeDialog != null) {
								freeDialog.dismiss();
							}

							reportCtFreeClick("think");
							ctFree = true;
							RingDDApp.getInstance().putExtra("ctfree", ctFree);
							String openTips = openTipsView.getText().toString();
							if (!openTips.contains("首月免费")) {
								openTips = openTips + "(首月免费)";
								openTipsView.setText(openTips);
							}
						}
					});

					// Declining or closing the prompt also closes the purchase dialog.
					view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (freeDialog != null) {
								freeDialog.dismiss();
							}

							reportCtFreeClick("quit");
							dismiss();
						}
					});

					view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (freeDialog != null) {
								freeDialog.dismiss();
							}

							reportCtFreeClick("close");
							dismiss();
						}
					});

					// Behaves exactly like the positive button.
					view.findViewById(R.id.get_money).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (freeDialog != null) {
								freeDialog.dismiss();
							}

							reportCtFreeClick("think");
							ctFree = true;
							RingDDApp.getInstance().putExtra("ctfree", ctFree);
							String openTips = openTipsView.getText().toString();
							if (!openTips.contains("首月免费")) {
								openTips = openTips + "(首月免费)";
								openTipsView.setText(openTips);
							}
						}
					});

					// A new prompt is built on every close click, and freeDialog always points to
					// the latest one.
					freeDialog = new CustomDialog.AlertDialogBuilder(context).setView(view).create();
					freeDialog.show();
				} else {
					dismiss();
				}

				break;
			case R.id.reget_sms_code:
				//重新获取交易id
				this.phoneNum = phoneInput.getText().toString();

				//检查输入手机号码是否合法
				if (!PhoneUtil.isValidPhoneNumber(this.phoneNum)) {
					ToastUtil.show("请输入正确的手机号", 0);
					return;
				}

				//运营商类别
				operator = PhoneUtil.getCarrier(this.phoneNum);
				if(operator == PhoneUtil.Carrier.none) {
					ToastUtil.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
					Logger.w(TAG, "unknown phone type :" + this.phoneNum);
					return;
				}

				// Disabled before the request; a refresh callback or the timer's onFinish makes it
				// clickable again.
				getSmsButton.setClickable(false);//重新获取时设置为不可点击状态
				if(operator.equals(PhoneUtil.Carrier.ct)){
					// Same number: refresh the code of the current trade. New number: start over
					// and record it as tradePhoneNum.
					if (this.phoneNum.equals(tradePhoneNum)) {//跟原来的电话号一样，只需要刷新原来的授权码过程
						Logger.i(TAG, "refresh vcode id from btn");
						if(oneKeyOrder) {//一键调用接口
							empHelper.colorRing_empRandomKey(tradePhoneNum,
									"135000000000000214309", "", "", "",
									new OnRandomKeyListener() {
										@Override
										public void onRefreshVcoBtnSuccess(EmpResponse response) {
											onRandomKeyRefreshed((EmpRandomKeyResponse)response, true);
										}

										@Override
										public void onRefreshVcoBtnFailure(EmpResponse response) {
											onRandomKeyRefreshed((EmpRandomKeyResponse)response, false);
										}
									});

						} else {
							empHelper.refreshVCode(tradeId, "90213829", new OnVCodeListener() {
								@Override
								public void onRefreshVcoBtnSuccess(VerifyResponse response) {
									Logger.i(TAG, "refresh code success");
									onVerifyRefreshed(response, true);
								}

								@Override
								public void onRefreshVcoBtnFailure(VerifyResponse response) {
									Logger.i(TAG, "refresh code fail");
									onVerifyRefreshed(response, false);
								}
							});
						}

					} else {
						Logger.i(TAG, "get trade id from btn");
						tradePhoneNum = this.phoneNum;
						if(oneKeyOrder) { //一键调用接口
							empHelper.colorRing_empRandomKey(this.phoneNum, "135000000000000214309",
									"", "", "", null);

						} else {
							empHelper.getTradeId(this.phoneNum, "90213829", "135000000000000214309");
							// Only the new monthly trade starts the countdown here; refresh paths
							// restart it from their callbacks.
							smsTimer.start();
						}
					}

				}else if(operator.equals(PhoneUtil.Carrier.cu)){
				}else if(operator.equals(PhoneUtil.Carrier.cm)){
				}
				break;

			case R.id.open:
				//开通炫铃包月业务
				Logger.i(TAG, "click open vip button");
				// cu asks for a second confirmation of the 5-yuan monthly charge before
				// subscribeCucc runs.
				if(operator.equals(PhoneUtil.Carrier.cu)){
					Logger.i(TAG, "operator type : cu");
					TextView view;
					{//二次订购确认
						view = new TextView(context);
						view.setLineSpacing(10,1.0f);
						view.setText(Html.fromHtml("即将为您开通铃声多多包月，标准资费<font color=#ff0000>5元/月</font>，资费由运营商收取"));
					}
					final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
					builder.setTitle("开通铃声多多包月").setView(view)
							.setNegativeButton("取消", null)
							.setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showProgress("请稍候...");
									//开始确认订购流程。
									subscribeCucc();
								}
							}).create().show();

				}else if(operator.equals(PhoneUtil.Carrier.ct)){
					Logger.i(TAG, "operator type : ct");
					String vCode = randomKeyInput.getText().toString();
					// ct needs the SMS code; the submission result arrives later through
					// resultHandler.
					if (TextUtils.isEmpty(vCode)) {
						ToastUtil.show("请输入正确的验证码");
						return;
					}

					showProgress("请稍候...");
					confirmPayment(vCode);//确认支付

				}else if(operator.equals(PhoneUtil.Carrier.cm)){
					// cm only logs the click; no order is placed.
					Logger.i(TAG, "operator type : cm");

				}else{
					Logger.e(TAG, "不支持的运营商类型");
					ToastUtil.show("不支持的运营商类型!");
				}
				break;
		}
	}

	/**
	 * Re-enables the resend button first. On success, fee_type "1" means charged, so only a toast
	 * is shown, while "2" means a code was sent, so a fresh 60-second countdown starts. Failures
	 * show a toast only for codes "-1" and "-3".
	 */
	private void onRandomKeyRefreshed(EmpRandomKeyResponse response, boolean success) {
		getSmsButton.setClickable(true);
		if(success){
			if(response.getFee_type()!=null && response.getFee_type().equals("1")){
				ToastUtil.show("扣费成功");
			}else if(response.getFee_type() !=null&&response.getFee_type().equals("2")){
				//重新启动倒计时
				smsTimer = new SmsCountDownTimer(60000, 1000);
				smsTimer.start();

			}
		} else if(response.getRes_code() !=null && response.getRes_code().equals("-1")
				|| response.getRes_code()!=null && response.getRes_code().equals("-3")){
			ToastUtil.show("网络异常, 验证码刷新失败");
		}
	}

	/**
	 * Same as the one-key refresh, but the monthly response carries an int code; any success
	 * restarts the countdown.
	 */
	private void onVerifyRefreshed(VerifyResponse response, boolean success) {
		getSmsButton.setClickable(true);
		if(success){
			//重新启动倒计时
			smsTimer = new SmsCountDownTimer(60000, 1000);
			smsTimer.start();
		} else if(response.getRes_code() == -1
				|| response.getRes_code() == -3){
			ToastUtil.show("网络异常, 验证码刷新失败");
		}
	}

	/**
	 * Holds the dialog weakly, so queued EMPHelper messages do not keep a closed dialog in memory;
	 * once it is collected, messages are dropped.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<VipDialog> dialogRef;

		public ResultHandler(VipDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			VipDialog dialog = dialogRef.get();
			if (dialog != null) {
				switch (msg.what) {
					// Stores the trade id and tariff flag that confirmPayment needs. The success
					// toast is shown even when the response is null.
					case 900://获取交易id成功
						Logger.i(TAG, "get trade id success");
						IValidatableResponse response = (IValidatableResponse)msg.obj;
						if (response != null) {
							dialog.tradeId = response.getTrade_id();
							dialog.lowTariff = response.getLowTariff();
							Logger.i(TAG, "tradeid:" + dialog.tradeId + ", lowTariff:" + dialog.lowTariff);
							Logger.i(TAG, response.getRes_code() + ":" + response.getRes_message());
						} else {
							Logger.i(TAG, "get trade id, response is null");
						}

						ToastUtil.show("成功获取验证码");
						break;
					case 962://获取验证码失败
						ToastUtil.show("获取验证码失败");

						if (msg.obj != null) {
							EmpResponse errorResponse = (EmpResponse)msg.obj;
							Logger.i(TAG, "获取一键订购验证码失败，" + errorResponse.getRes_code() + ":" + errorResponse.getRes_message());
							HttpRequestUtil.sendLogEvent(dialog.getEventTag(), "validate fail," + errorResponse.getRes_code() + ":" + errorResponse.getRes_message(), dialog.buildLogParams());
						}

						break;
					case 970://一键开通成功
						Logger.i(TAG, "ctcc, 一键开通成功");
						dialog.onPaySuccess();
						break;
					case 972://一键开通失败
						dialog.onOneKeyFailure(msg);
						break;
					// A wrong code only shows a toast and logs it; the dialog stays open so the
					// user can type again.
					case 294://验证失败
						BaseResponse response1 = (BaseResponse)msg.obj;
						if (response1 != null) {
							String errorStr = response1.getRes_code() + ":" + response1.getRes_message();
							Logger.i(TAG, "RESULT_VALIDATE_FAILURE, " + response1.getRes_code() + ":" + response1.getRes_message());
							ToastUtil.show(errorStr);
							HttpRequestUtil.sendLogEvent(dialog.getEventTag(), "validate fail," + errorStr, dialog.buildLogParams());
						}
						break;
					case 292://开通包月成功
						Logger.i(TAG, "ctcc, 开通包月成功");
						dialog.onPaySuccess();
						break;
					case 293://开通包月失败
						Logger.i(TAG, "ctcc, 开通包月失败");
						dialog.onPayFailure(msg);
						break;
					// Unlike code 970, fee_type "1" here only shows a toast; the dialog does not
					// close.
					case 960:
						//一键开通获取验证码 成功
						if(msg.obj != null) {
							EmpRandomKeyResponse emp = (EmpRandomKeyResponse)msg.obj;
							Logger.i(TAG, "获取一键订购验证码成功，"+emp.getRes_code()+":"+emp.getRes_message());
							if (emp.getFee_type() != null && emp.getFee_type().equals("1")) {//成功扣费(操作成功)
								ToastUtil.show("扣费成功！");

							} else if(emp.getFee_type() != null && emp.getFee_type().equals("2")) {//需要用户输入验证码
								ToastUtil.show("成功获取验证码");
							}
						}
						break;
					// Used by the cu flows and one-key results to report and close from the
					// handler thread.
					case MSG_SUCCESS_CLOSE:
						if (dialog.payListener != null) {
							dialog.payListener.onResult(true);
						}
						dialog.dismiss();
						break;
					case MSG_FAILURE_CLOSE:
						if (dialog.payListener != null) {
							dialog.payListener.onResult(false);
						}
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Backed by rightsData. The first row's title is shown in orange.
	 */
	private class RightsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return rightsData != null ? rightsData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return rightsData != null ? rightsData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView= LayoutInflater.from(context).inflate(R.layout.listitem_vip_rights_small,parent,false);
			}

			Map<String, Object> data = rightsData.get(position);
			ImageView icon=convertView.findViewById(R.id.icon);
			TextView title=convertView.findViewById(R.id.title);
			TextView description=convertView.findViewById(R.id.description);
			// The icon is stored boxed in the map, so it is cast back to Integer for the resource
			// id.
			icon.setImageResource((Integer) data.get("icon"));
			title.setText((String)data.get("title"));
			description.setText((String)data.get("description"));
			if (position == 0) {
				title.setTextColor(context.getResources().getColor(R.color.text_orange));
			}
			return convertView;
		}
	}

	/**
	 * Inner (non-static) so it can update getSmsButton. Each tick shows whole seconds left, e.g.
	 * 59999 ms gives "59秒", and the button stays unclickable until onFinish.
	 */
	private class SmsCountDownTimer extends CountDownTimer{

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getSmsButton.setClickable(false);
			getSmsButton.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			getSmsButton.setClickable(true);
			getSmsButton.setText("重新获取");
		}
	}

	/**
	 * Gets true on onPaySuccess with a ring id and on MSG_SUCCESS_CLOSE, and false on failures. It
	 * is not called for a plain membership success, the pending one-key codes, or a close by the
	 * user.
	 */
	public interface  PayResultListener {
		void onResult(boolean paySuccess);
	}
}
