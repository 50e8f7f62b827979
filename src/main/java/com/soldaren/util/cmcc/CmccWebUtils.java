/*
 * Drives a hidden WebView that loads a carrier web page and trades JSON action messages with it so
 * the user can order ringback tones and VIP. Native code calls the page by loading
 * "javascript:callWebMethod(...)" URLs. The page answers through the JsBridge object registered as
 * "app", and its answers are sent through EventCenter to handleMessage. Handlers that wait for an
 * answer are kept in the callbacks map under a fixed key, and the ready flag, the default ring,
 * the selected ring and weak references to the current screens are shared by every caller. loadAd
 * has to finish with an init message before setListener or a confirmed applyRing will send
 * anything.
 */
package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.cailing.CailingSetActivity;
import com.soldaren.ui.cailing.SetCailingDialog;
import com.soldaren.ui.cailing.SetCailingSuccessDialog;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, so one WebView and one set of pending handlers are shared by every screen that uses
 * the RingWebHost interface.
 */
public class CmccWebUtils implements RingWebHost {
    private static final String TAG = "CmccWebUtils";
    /**
     * These two keys only index the callbacks map and are never sent to the page: initAction holds
     * the loadAd handler until an init message arrives, and queryRingAction holds the setListener
     * handler until a defaultRing message arrives.
     */
    private final String initAction = "init_web_sdk";
    private final String queryRingAction = "query_default_ring";
    private WebView webView;
    private WeakReference<Context> contextRef;
    private WeakReference<CailingSetActivity> cailingActivityRef;
    /**
     * Holds the uid passed to the latest applyRing or applyRingWithUrl call.
     */
    private String orderParam = "";
    private String phoneNum;
    /**
     * Ring from the latest order: the success dialog reads its name, and openVipOrder reads its
     * rid, sending "0" when no ring was chosen.
     */
    private RingData selectedRing;
    /**
     * One shared failure result, given for a number that is not on the cm carrier, for a page that
     * is not ready, for a failed init and for a failed default-ring query.
     */
    private final RequestResults.BaseResult errorResult = new RequestResults.BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");
    /**
     * Reset to false at the start of every loadAd and set to true only in handleInitSuccess after
     * a successful init, so calls made while a page is loading are refused.
     */
    private boolean ready = false; //标志js代码是否加载好可以运行了
    /**
     * Application context, used both to build the WebView and to start activities, which is why
     * those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context appContext = RingDDApp.getContext();
    /**
     * Starts as an empty RingData and is replaced only by a successful defaultRing message, so
     * getRingData and the init message text show empty fields until then.
     */
    private RingData defaultRing = new RingData();
    /**
     * Holds at most one handler per key, so a second request under the same key replaces the
     * first, and only the newer caller ever hears back.
     */
    private HashMap<String, AsyncResultHandler> callbacks = new HashMap<>();

    /**
     * Holder idiom: the instance, and with it the WebView setup, is built only on the first
     * getInstance call, and the JVM's class initialization keeps it single even when threads race.
     */
    private static class SingletonHolder {
        private static final CmccWebUtils instance = new CmccWebUtils();
    }

    /**
     * When this runs off the main thread, the WebView is only posted for creation, so webView can
     * still be null for a short time after getInstance returns.
     */
    private CmccWebUtils() {
        initWebViewOnMainThread();
    }

    public static CmccWebUtils getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public boolean isLoaded() {
        return ready;
    }

    /**
     * A WebView has to be created on the main thread. Comparing the main looper's thread id with
     * the current one runs the setup at once on the main thread, so webView is set before the
     * constructor returns, and posts it in all other cases.
     */
    private void initWebViewOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (mainHandler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            configureWebView();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    configureWebView();
                }
            });
        }
    }

    /**
     * Builds the single WebView from the application context. It turns on JavaScript and DOM
     * storage for the page, and with LOAD_NO_CACHE every loadAd fetches the page fresh.
     */
    private void configureWebView() {
        webView = new WebView(appContext);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(appContext.getApplicationContext().getDir("database", 0).getPath());
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        settings.setBlockNetworkLoads(false); // 不阻止载入网页资源
        settings.setBlockNetworkImage(false); // 允许载入图片
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
        settings.setDomStorageEnabled(true); // 开启DOM storage API 功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.log(TAG, "set mix content");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDefaultTextEncodingName("UTF-8"); // 设置默认编码格式
        // The page reaches JsBridge.callNativeMethod under the name "app", so this name has to
        // match the one the page's script uses.
        webView.addJavascriptInterface(new JsBridge(), "app");
        // Plain clients keep navigation inside this WebView instead of handing links to an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Both lookup helpers return nothing or do nothing when the map is null.
     */
    private AsyncResultHandler getCallback(String action) {
        if (callbacks != null) {
            return callbacks.get(action);
        }
        return null;
    }

    private void removeCallback(String action) {
        if (callbacks != null) {
            callbacks.remove(action);
        }
    }

    /**
     * A null handler is not stored, so any earlier handler under the same key stays in place.
     */
    private void putCallback(String action, AsyncResultHandler handler) {
        if (callbacks != null && handler != null) {
            callbacks.put(action, handler);
        }
    }

    /**
     * Only CailingSetActivity gets the shared WebView; every other activity gets null. That
     * activity is remembered weakly so that JsBridge can finish it when a message asks to close
     * the window. Since a view can have only one parent, resume must detach the view before the
     * next activity adds it.
     */
    @Override
    public WebView createWebView(Activity activity) {
        if (activity instanceof CailingSetActivity) {
            cailingActivityRef = new WeakReference<>((CailingSetActivity) activity);
            return webView;
        }
        return null;
    }

    @Override
    public RingData getRingData() {
        return defaultRing;
    }

    @Override
    public void loadAd(AsyncResultHandler handler, String phone, boolean getState) {
        // With no phone given, the stored user's number is used. An empty number skips the carrier
        // check and goes on to load the page.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        String userPhone = phone;
        if (phone == null && userInfo != null) {
            userPhone = userInfo.getPhoneNum();
        }
        PhoneUtil.Carrier carrier = PhoneUtil.getCarrier(userPhone);
        // Only a non-empty number whose carrier is not cm is rejected here, and the handler gets
        // errorResult at once without the page being loaded.
        if (!StringUtils.isEmpty(userPhone) && carrier != PhoneUtil.Carrier.cm) {
            Logger.log(TAG, phone + ": 不是移动用户");
            if (handler != null) {
                handler.onError(errorResult);
            }
            return;
        }
        // The handler waits under initAction until handleInitSuccess answers it after an
        // initSuccess or initAndCheckState message.
        putCallback(initAction, handler);
        phoneNum = userPhone;
        // The page URL is the configured base followed by "?data=" and the JSON string from
        // buildBaseUrlParams.
        String url = AppConfig.getInstance().getString("cmcc_web_new_order_url") + "?data=" + buildBaseUrlParams(userInfo, userPhone, getState);
        Logger.log(TAG, "initWebSDK: " + url + ", startTime: " + System.currentTimeMillis());
        // Cleared before the load, so setListener and confirmed orders are refused until the new
        // page reports that it has started.
        ready = false;
        webView.loadUrl(url);
    }

    private String buildBaseUrlParams(UserInfo userInfo, String phone, boolean getState) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            if (getState && userInfo != null) {
                jsonObject.put("vipState", userInfo.isVip() ? 1 : 0);
                jsonObject.put("cailingState", getCailingState(userInfo));
            }
            jsonObject.put("from", "ringDD_ar");
            jsonObject.put("version", "1.0.5.0");
            Logger.log(TAG, "getBaseUrlParams: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            if (getState && userInfo != null) {
                int cailingState = getCailingState(userInfo);
                sb.append("{\"phone\":\"")
                        .append(phone)
                        .append("\",\"vipState\":")
                        .append(userInfo.isVip() ? 1 : 0)
                        .append(",\"cailingState\":")
                        .append(cailingState);
            } else {
                sb.append("{\"+phone\":\"").append(phone).append("\"");
            }
            sb.append(",\"from\":").append("\"ringDD_ar\"")
                    .append(",\"version\":").append("\"1.0.5.0\"")
                    .append("}");
            Logger.log(TAG, "getBaseUrlParams: " + sb.toString());
            return sb.toString();
        }
    }

    /**
     * Maps the user to three states: 1 when isCailingUser is true, 0 when the type is known (not
     * -1) but the tone is not active, and -1 when the type is still -1 and unknown.
     */
    private int getCailingState(UserInfo userInfo) {
        int cailingState;
        if (userInfo.isCailingUser()) {
            cailingState = 1;
        } else if (userInfo.getCailingType() != -1) {
            cailingState = 0;
        } else {
            cailingState = -1;
        }
        return cailingState;
    }

    @Override
    public void setListener(AsyncResultHandler handler) {
        // Refused at once before init, because the page's script cannot run callWebMethod yet.
        if (!ready) {
            if (handler != null) {
                handler.onError(errorResult);
            }
            return;
        }
        String data = CmccJsonUtils.buildActionJson("queryDefaultRing", null);
        // When buildActionJson returns an empty value, nothing is stored or sent and the handler
        // is never called.
        if (!StringUtils.isEmpty(data)) {
            putCallback(queryRingAction, handler);
            callWebMethod2(data);
        }
    }

    @Override
    public void applyRing(final Context context, RingData ringData, final String uid) {
        // The confirm dialog needs a live Activity, so any other context, or an Activity that is
        // finishing, is ignored with no feedback.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        SetCailingDialog dialog;
        dialog = new SetCailingDialog(context, ringData, R.style.MelnoDexDialog, new SetCailingDialog.ConfirmListener() {
            @Override
            public void onConfirm(RingData ringData) {
                // Checked again at confirm time, because the page may have been reloaded while the
                // dialog was open.
                if (!ready) {
                    ToastUtil.show("彩铃设置失败，请稍后再试");
                    return;
                }
                orderParam = uid;
                selectedRing = ringData;
                if (contextRef != null) {
                    contextRef = null;
                }
                // Weak, so a pending order does not keep the calling Activity alive.
                // showCailingSuccessDialog reads it when updateUserState arrives.
                contextRef = new WeakReference<>(context);
                orderRing(ringData);
                // The order is sent first and the activity is opened afterwards; that activity
                // takes the shared WebView in createWebView so the page's order flow shows on
                // screen.
                openCailingSetActivity();
            }
        });
        dialog.show();
    }

    /**
     * Only a null result is skipped here, while setListener also skips an empty one.
     */
    private void orderRing(RingData ringData) {
        String data = CmccJsonUtils.buildActionJson("orderRing", ringData);
        if (data != null) {
            callWebMethod2(data);
        }
    }

    /**
     * Does not check ready, because checkUserAndOrder reloads the page first. The url argument is
     * passed on as the phone number for loadAd, and CailingSetActivity opens right away while the
     * page loads.
     */
    @Override
    public void applyRingWithUrl(Context context, String url, RingData data, String uid) {
        orderParam = uid;
        selectedRing = data;
        if (contextRef != null) {
            contextRef = null;
        }
        contextRef = new WeakReference<>(context);
        checkUserAndOrder(url, data);
        openCailingSetActivity();
    }

    /**
     * Reloads the page through loadAd with getState false. When the init result arrives, it copies
     * the returned VIP and ringback states into the user record and only then sends orderRing.
     * handleInitSuccess calls this handler before it sets ready, but orderRing does not check
     * ready. On onError the order is never sent.
     */
    private void checkUserAndOrder(String phone, final RingData ringData) {
        // 1. 检查彩铃、vip状态；2. 更新用户状态；3. 订制彩铃
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        loadAd(new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult baseResult) {
                // In the DualResult, first carries the ringback-tone status and second carries the
                // VIP status.
                if (baseResult instanceof RequestResults.DualResult) {
                    RequestResults.DualResult dualResult = (RequestResults.DualResult) baseResult;
                    if (dualResult.second.isSuccess()) {
                        updateVipState(true);
                    } else {
                        updateVipState(false);
                    }
                    if (dualResult.first.isSuccess()) {
                        userInfo.setCailingType(1);
                    } else {
                        userInfo.setCailingType(0);
                    }
                    // Login type 1 is the one openVipOrder later reports as "phone".
                    userInfo.setLoginType(1);
                    ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                    EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                        @Override
                        public void call() {
                            listener.onSelectDetailed(1, true, "", "");
                        }
                    });
                }
                orderRing(ringData); // 订制彩铃
            }

            @Override
            public void onError(RequestResults.BaseResult baseResult) {
                // On failure, VIP is set to 0 locally, and VIP observers get index 0, so the
                // screens show a non-VIP state.
                ToastUtil.show("检查用户信息失败");
                userInfo.setVipType(0);
                ModMgr.getUserInfoMgr().setUserInfo(userInfo);
                EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
                    @Override
                    public void call() {
                        listener.onIndexChanged(0);
                    }
                });
            }
        }, phone, false);
    }

    /**
     * Writes the VIP type, and when the user is not logged in it also creates a phone-based
     * identity: the uid is "phone_" plus the stored number, and the login status is set to 1.
     * User-center observers are told about the login. VIP observers are always told 1 or 0.
     */
    private void updateVipState(boolean vipState) {
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (vipState) {
            userInfo.setVipType(1);
        } else {
            userInfo.setVipType(0);
        }
        if (!userInfo.isLogin()) {
            if (StringUtils.isEmpty(userInfo.getPhoneNum())) {
                userInfo.setUserName("多多VIP");
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            } else {
                userInfo.setUserName(userInfo.getPhoneNum());
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            }
            userInfo.setLoginStatus(1);
            ModMgr.getUserInfoMgr().setUserInfo(userInfo);
            //通知用户登陆状态改变
            EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                @Override
                public void call() {
                    listener.onSelectDetailed(1, true, "", "");
                }
            });
        } else {
            ModMgr.getUserInfoMgr().setUserInfo(userInfo);
        }
        EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
            @Override
            public void call() {
                listener.onIndexChanged(vipState ? 1 : 0);
            }
        });
    }

    /**
     * Opens the ring management page in CommonWebActivity, for example base +
     * "ringmgr.php?ddsrc=ring_ar&sp=cm&vipstate=1&crbt=0&pn=" + phone for a VIP user with no
     * active ringback tone.
     */
    @Override
    public void refresh() {
        if (appContext != null) {
            Intent intent = new Intent(appContext, CommonWebActivity.class);
            intent.putExtra("url", buildWebUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    private String buildWebUrl() {
        return AppConfig.getInstance().getString("cmccweb_url") + "ringmgr.php?ddsrc=ring_ar&sp=cm" + buildUserQuery();
    }

    /**
     * Each flag is sent as 1 or 0 from the cached user record.
     */
    private String buildUserQuery() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        return "&vipstate=" + (userInfo.isVip() ? 1 : 0) + "&crbt=" + (userInfo.isCailingUser() ? 1 : 0) + "&pn=" + userInfo.getPhoneNum();
    }

    /**
     * Sends the orderCailingAndVip action with no ready check and then opens the activity that
     * shows the page.
     */
    @Override
    public void pause() {
        orderCailingOnly();
        openCailingSetActivity();
    }

    private void orderCailingOnly() {
        String data = CmccJsonUtils.buildActionJson("orderCailingAndVip", null);
        if (data != null) {
            callWebMethod2(data);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, not
     * from an Activity.
     */
    private void openCailingSetActivity() {
        if (appContext != null) {
            Intent intent = new Intent(appContext, CailingSetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * Detaches the shared WebView from the activity that held it, so that createWebView can hand
     * it to the next one, and drops the weak reference to that activity.
     */
    @Override
    public void resume() {
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
        }
        if (cailingActivityRef != null) {
            cailingActivityRef.clear();
            cailingActivityRef = null;
        }
    }

    @Override
    public void destroy() {
        // Detaches the WebView and finishes the Activity that hosted it. The WebView itself is
        // kept, so the singleton can reuse it.
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(webView);
                Context context = ((ViewGroup) viewParent).getContext();
                if (context != null && context instanceof Activity) {
                    // 关闭当前activity
                    ((Activity) context).finish();
                }
            }
        }
    }

    /**
     * 无返回值的调用，无需处理返回值
     *
     * @param data 参数
     */
    private void callWebMethod2(String data) {
        // webView is null only while its creation is still posted to the main thread, and then the
        // call is dropped without a word. Backslashes are escaped before quotes so the backslashes
        // added before quotes are not doubled again: a'b\c becomes a\'b\\c, which fits inside the
        // single-quoted JS argument.
        if (webView != null) {
            // 转义反斜杠和单引号，防止破坏JS字符串
            String escaped = data.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:callWebMethod('" + escaped + "')");
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void callNativeMethod(String data) {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            EventCenter.getInstance().post(new EventCenter.EventRunnable() {
                @Override
                public void call() {
                    handleMessage(data);
                }
            });
        }

        /**
         * Dispatches on the action field and returns early when it is missing. Then, for every
         * action except initSuccess (initAndCheckState included), it finishes the live
         * CailingSetActivity when the message sets closeWindow.
         */
        private void handleMessage(String data) {
            Logger.log(TAG, "endTime : " + System.currentTimeMillis() + ", data = " + data);
            ActionResponse response = new ActionResponse(data);
            if (StringUtils.isEmpty(response.action)) {
                return;
            }
            if (response.action.equals(ActionResponse.ACTION_ORDER_VIP_SUCCESS)) {
                ToastUtil.show("开通多多VIP成功");
                openVipOrder();
            } else if (response.action.equals(ActionResponse.ACTION_INIT_SUCCESS)) {
                handleInitSuccess(response.data, false);
            } else if (response.action.equals(ActionResponse.ACTION_INIT_AND_CHECK)) {
                handleInitSuccess(response.data, true);
            } else if (response.action.equals(ActionResponse.ACTION_DEFAULT_RING)) {
                handleDefaultRing(response.data);
            } else if (response.action.equals(ActionResponse.ACTION_UPDATE_USER_STATE)) {
                // A successful updateUserState shows the success dialog. A failure clears
                // contextRef and shows the page's message, or a fixed text when data is missing.
                // The user record is synced in both cases.
                if (response.data != null && response.data.actionResult) {
                    showCailingSuccessDialog();
                } else {
                    contextRef = null;
                    if (response.data != null) {
                        ToastUtil.show(response.data.message);
                    } else {
                        ToastUtil.show("彩铃设置失败");
                    }
                }
                syncUserState(response.data);
            }
            if (!response.action.equals(ActionResponse.ACTION_INIT_SUCCESS)) {
                //结束界面
                if (response.data != null && response.data.closeWindow) {
                    if (cailingActivityRef != null && cailingActivityRef.get() != null && !cailingActivityRef.get().isFinishing()) {
                        cailingActivityRef.get().finish();
                    }
                }
            }
        }

        /**
         * The dialog shows only when the ordering Activity is still alive and a ring was selected;
         * otherwise a toast is shown. contextRef is cleared after the toast, or once the dialog is
         * cancelled.
         */
        private void showCailingSuccessDialog() {
            if (contextRef != null && selectedRing != null) {
                Context context = contextRef.get();
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    SetCailingSuccessDialog dialog = new SetCailingSuccessDialog(context, selectedRing.name, new SetCailingSuccessDialog.CancelListener() {
                        @Override
                        public void onCancelled() {
                            Logger.log(TAG, "onDismiss: ");
                            contextRef = null;
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtil.show("彩铃设置成功");
                    contextRef = null;
                }
            } else {
                ToastUtil.show("彩铃设置成功");
                contextRef = null;
            }
        }

        /**
         * Builds a query string with IMSI, phone, session state, uid, login source, ring id and
         * the VIP type, and sends it to the "openvip" user request. The response is only logged.
         */
        private void openVipOrder() {
            final StringBuffer buffer = new StringBuffer();
            UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
            String imsi = PhoneUtil.getImsi();
            String sessionState = PhoneUtil.getSessionState().toString();
            String tpUid = "";
            // Login types map as 1 phone, 2 qq, 3 weibo and 5 weixin, and any other value sends an
            // empty source.
            switch (info.getLoginType()) {
                case 1:
                    tpUid = "phone";
                    break;
                case 2:
                    tpUid = "qq";
                    break;
                case 5:
                    tpUid = "weixin";
                    break;
                case 3:
                    tpUid = "weibo";
                    break;
            }
            String rid = selectedRing == null ? "0" : selectedRing.rid;
            buffer.append("&newimsi=").append(imsi)
                    .append("&phone=").append(info.getPhoneNum())
                    .append("&st=").append(sessionState)
                    .append("&uid=").append(info.getUid())
                    .append("&3rd=").append(tpUid)
                    .append("&rid=").append(rid)
                    .append("&viptype=").append("cm_open_vip");

            buffer.append("&cm_uid=").append(PhoneUtil.getCmUid());

            // The HTTP call runs through ThreadUtils.runAsync so it stays off the thread that
            // handles page messages.
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    String response = HttpRequestUtil.userRequest("openvip", buffer.toString());
                    Logger.log(TAG, "res:" + response);
                }
            });
        }

        /**
         * Answers the pending loadAd handler with a DualResult in which "0" means active and "1"
         * means not. initAndCheckState uses the flags the page sent, and initSuccess uses the
         * locally cached flags. For example, page flags cailingState 1 and vipState 0 give first
         * "0" and second "1". On failure the handler gets errorResult but stays registered, and
         * ready stays false.
         */
        private void handleInitSuccess(ActionResponse.ResponseData data, boolean initAndGetState) {
            AsyncResultHandler handler = getCallback(initAction);
            if (data != null && data.actionResult) {
                if (handler != null) {
                    String cailingCodes = "1";
                    String vipcode = "1";
                    if (initAndGetState) {
                        cailingCodes = data.cailingState ? "0" : "1";
                        vipcode = data.vipState ? "0" : "1";
                    } else {
                        cailingCodes = ModMgr.getUserInfoMgr().isCailingUser() ? "0" : "1";
                        vipcode = ModMgr.getUserInfoMgr().isVip() ? "0" : "1";
                    }
                    RequestResults.DualResult dualResult = new RequestResults.DualResult();
                    dualResult.setCode("0");
                    // The message text reads defaultRing, so its fields are empty unless a
                    // defaultRing message came earlier.
                    dualResult.setMessage("caling: " + cailingCodes + "\nvip: " + vipcode + "\n默认彩铃：\ncid：" + defaultRing.cid + "\nname：" + defaultRing.name
                            + "\nsinger：" + defaultRing.artist);
                    dualResult.second = new RequestResults.BaseResult(vipcode, "查询vip状态成功");
                    dualResult.first = new RequestResults.BaseResult(cailingCodes, "查询彩铃状态成功");
                    handler.onResult(dualResult);
                }
                // ready is set only after the handler has run, so a handler that sends an action
                // at once, as checkUserAndOrder does, does so while ready is still false.
                ready = true;
                removeCallback(initAction);
            } else { //初始化失败
                if (handler != null) {
                    handler.onError(errorResult);
                }
            }
        }

        /**
         * Does nothing when both page flags match the cached user. Otherwise it rewrites both
         * values, tells VIP observers the new index and saves. For example, a cached VIP
         * non-ringback user who gets vipState 1 and cailingState 1 is saved with VIP type 1 and
         * ringback type 1, and observers get 1.
         */
        private void syncUserState(ActionResponse.ResponseData data) {
            if (data == null) {
                return;
            }
            final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
            if (data.vipState == info.isVip() && data.cailingState == info.isCailingUser()) { //用户vip或彩铃状态未改变
                return;
            }
            if (data.vipState) {
                info.setVipType(1);
                EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
                    @Override
                    public void call() {
                        listener.onIndexChanged(1);
                    }
                });
            } else {
                info.setVipType(0);
                EventCenter.getInstance().notifyObserver(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
                    @Override
                    public void call() {
                        listener.onIndexChanged(0);
                    }
                });
            }
            if (data.cailingState) { //开通彩铃
                info.setCailingType(1);
            } else { //关闭彩铃
                info.setCailingType(0);
            }
            //保存开通信息至userinfo中
            ModMgr.getUserInfoMgr().setUserInfo(info);
        }

        /**
         * On any failure, defaultRing is left as it was and the handler, if any, gets errorResult.
         * On success the ring replaces defaultRing, and the handler is removed only when one was
         * waiting.
         */
        private void handleDefaultRing(ActionResponse.ResponseData data) {
            AsyncResultHandler handler = callbacks.get(queryRingAction);
            if (data == null || !data.actionResult || data.ringInfo == null) {
                if (handler != null) {
                    handler.onError(errorResult);
                }
                removeCallback(queryRingAction);
                return;
            }
            defaultRing = data.ringInfo;
            if (handler != null) {
                RequestResults.RingDataResult result = new RequestResults.RingDataResult();
                result.ring = defaultRing;
                result.code = "0";
                result.message = "获取默认彩铃成功";
                handler.onResult(result);
                removeCallback(queryRingAction);
            }
        }
    }

    /**
     * Parses a message of the form {"action":…,"data":{…}}. When the JSON is not valid, action
     * stays null; when it has no data object, data stays null. handleMessage checks for both
     * cases.
     */
    private class ActionResponse {
        public static final String ACTION_INIT_AND_CHECK = "initAndCheckState"; //初始化成功
        public static final String ACTION_INIT_SUCCESS = "initSuccess"; //初始化成功
        public static final String ACTION_DEFAULT_RING = "defaultRing"; //查询默认铃成功
        public static final String ACTION_UPDATE_USER_STATE = "updateUserState"; //更新用户状态
        public static final String ACTION_ORDER_VIP_SUCCESS = "orderVipSuccess"; //vip开通
        private String action;
        private ResponseData data;

        private ActionResponse(String msg) {
            parse(msg);
        }

        private void parse(String msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // optString gives an empty string when action is missing, so such a message is
                // dropped without reading data.
                action = jsonObject.optString("action");
                if (StringUtils.isEmpty(action)) {
                    return;
                }
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    data = new ResponseData();

                    JSONObject ringJson = dataJson.optJSONObject("ringInfo");
                    if (ringJson != null) {
                        RingData ringData = new RingData();
                        ringData.name = ringJson.optString("name", "");
                        ringData.artist = ringJson.optString("singer", "");
                        ringData.cid = ringJson.optString("id", "");
                        // The rid comes from the cid's hash, so the same cid always gives the same
                        // rid, which may be negative; for example cid "abc" gives rid "96354".
                        ringData.rid = ringData.cid.hashCode() + "";
                        Logger.log(TAG, "getDefaultRing: " + ringData.cid);
                        ringData.hasmedia = 0;
                        ringData.duration = 48;
                        data.ringInfo = ringData;
                    }
                    // Numeric flags count as true only when they equal 1, and a missing key reads
                    // as 0. Missing closeWindow and actionResult keys read as false, so an
                    // incomplete message counts as a failure that does not close the window.
                    data.cailingState = dataJson.optInt("cailingState") == 1;
                    data.vipState = dataJson.optInt("vipState") == 1;
                    data.closeWindow = dataJson.optBoolean("closeWindow");
                    data.actionResult = dataJson.optBoolean("actionResult");
                    data.message = dataJson.optString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the fields of one data object. ringInfo stays null unless the message carries a
         * ringInfo object.
         */
        private class ResponseData {
            private RingData ringInfo;
            private boolean cailingState;
            private boolean vipState;
            private boolean closeWindow;
            private boolean actionResult;
            private String message;
        }
    }
}
