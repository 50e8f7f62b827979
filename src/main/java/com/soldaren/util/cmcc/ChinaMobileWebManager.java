/*
 * A single shared manager forwards ring-back-tone web operations to a provider, chosen once from
 * the "cmcc_web_switch" config flag when the instance is built. It also runs SMS verification
 * itself. getValidateCode makes a six-character code, sends it through an HTTP request on a
 * background thread, and on an "OK" reply stores it per phone number with a timestamp.
 * verifySmsCode later checks input against that stored entry. It only succeeds after a successful
 * send for the same number and within 600 seconds of it.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.webkit.WebView;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CailingSetActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 使用单例模式，做一些初始化的工作
 */
public class ChinaMobileWebManager {
    private static final String TAG = "ChinaMobileWebMgr"; // 用于查看 log

    private RingWebHost webProvider;
    private Context context;
    /**
     * Lifetime of a sent code: 600 seconds, checked in milliseconds as 600000.
     */
    private final int timeoutSeconds = 600;

    /**
     * Overwritten by initProvider in the constructor, so this default is never what callers see.
     */
    private boolean cmccWebEnabled = true;

    /**
     * One shared object, returned for an empty response, a parse failure and any reply whose
     * Message is not "OK".
     */
    private static final BaseResult FAILURE_RESULT = new BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");


    /**
     * 短信认证
     */
    private HashMap<String, ValidateCodeEntry> validateCodes;

    private ChinaMobileWebManager() {
        context = RingDDApp.getContext();


        // Keyed by phone number; a new successful send replaces the earlier entry for that number.
        validateCodes = new HashMap<String, ValidateCodeEntry>();

        initProvider();
    }

    public void release() {
        webProvider.resume();
    }

    public static ChinaMobileWebManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isCmccWebEnabled() {
        return cmccWebEnabled;
    }

    /**
     * Read only once, while the single instance is built; the chosen provider stays for the life
     * of that instance.
     */
    private void initProvider() {
        cmccWebEnabled = AppConfig.getInstance().getBoolean("cmcc_web_switch");
        if (cmccWebEnabled) {
            webProvider = CmccWebUtils.getInstance();
        } else {
            webProvider = ChinaMobileWebUtils.getInstance();
        }
    }

    public boolean isReady() {
        return webProvider.isLoaded();
    }

    public WebView createWebView(CailingSetActivity activity) {
        return webProvider.createWebView(activity);
    }

    public RingData getCurrentRing() {
        return webProvider.getRingData();
    }

    public void loadPage(AsyncResultHandler handler, String url, boolean hasPassport) {
        webProvider.loadAd(handler, url, hasPassport);
    }

    public void cancelRequest(AsyncResultHandler handler) {
        webProvider.setListener(handler);
    }

    public void orderRing(Context context, RingData ring, String url) {
        webProvider.applyRing(context, ring, url);
    }

    public void orderRingWithPhone(Context context, String number, RingData ringData, String button) {
        webProvider.applyRingWithUrl(context, number, ringData, button);
    }

    public void pause() {
        webProvider.refresh();
    }

    public void resume() {
        webProvider.pause();
    }

    public void destroy() {
        webProvider.destroy();
    }

    public String createNonce() {
        return PhoneUtil.createNonce();
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber 用户的手机号码
     * @param handler     获取验证码的结果处理程序
     */
    public void getValidateCode(final String phoneNumber, final AsyncResultHandler handler) {
        // Made before the background task starts, so the value sent to the server is the same one
        // stored on success.
        final String code = PhoneUtil.randomCode(6);
        Logger.debug(TAG, "getValidateCode");

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                BaseResult result = new BaseResult();
                final String path = "send";
                final String body = "&phone=" + phoneNumber + "&code=" + code + "&type=send";
                String resultString = HttpRequestUtil.userRequest(path, body);
                if (StringUtils.isEmpty(resultString)) {
                    handler.dispatchResult(FAILURE_RESULT);
                } else {
                    JSONTokener jsonParser = new JSONTokener(resultString);
                    try {
                        // A reply that is not a JSON object fails the cast; the catch blocks below
                        // turn that into FAILURE_RESULT.
                        JSONObject resultJson = (JSONObject) jsonParser.nextValue();
                        String message = resultJson.optString("Message");
                        // The check ignores case. A missing Message key gives an empty string from
                        // optString, which fails it.
                        if ("OK".equalsIgnoreCase(message)) {
                            result.setCode("0000");
                            result.setMessage("发送验证码成功");
                            // The timestamp is taken when the OK reply arrives, so the 600-second
                            // window starts then. The entry is stored before dispatchResult, so a
                            // verify started from the callback finds it.
                            ValidateCodeEntry entry = new ValidateCodeEntry(code, System.currentTimeMillis());
                            validateCodes.put(phoneNumber, entry);
                            handler.dispatchResult(result);
                            Logger.debug(TAG, "getValidateCode, success");
                            return;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reached after a non-OK message or a caught exception; both report the same
                    // failure result.
                    handler.dispatchResult(FAILURE_RESULT);
                    Logger.debug(TAG, "getValidateCode, failed");
                }
            }
        });
    }

    /**
     * 校验短信验证码
     *
     * @param phoneNumber 用户手机号码
     * @param inputCode   用户输入验证码
     */
    public boolean verifySmsCode(String phoneNumber, String inputCode) {
        Logger.debug(TAG, "smsLoginAuth");

        // No entry exists unless a send for this exact phone string succeeded.
        ValidateCodeEntry entry = validateCodes.get(phoneNumber);
        if (entry == null) {
            return false;
        }

        if (!entry.isValid()) {
            return false;
        }

        String validateCode = entry.code;

        // An empty input never matches; otherwise the input must equal the stored code exactly,
        // and each outcome is logged as an analytics event.
        if (!StringUtils.isEmpty(inputCode) && inputCode.equals(validateCode)) {
            MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_SUC");
            Logger.debug(TAG, "smsLoginAuth, success");
            return true;
        } else {
            Logger.debug(TAG, "smsLoginAuth failed");
            MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
            Logger.debug(TAG, "smsLoginAuth, failed");
            return false;
        }
    }

    private class ValidateCodeEntry {
        String code;
        long timestamp;

        ValidateCodeEntry(String code, long timestamp) {
            this.code = code;
            this.timestamp = timestamp;
        }

        public boolean isValid() {
            long current = System.currentTimeMillis();
            // A code stored at time t is still valid at t + 599999 ms and expired at t + 600000
            // ms.
            return current - timestamp < timeoutSeconds * 1000;
        }
    }

    /**
     * 单例模式的 hoder
     *
     */
    private static class SingletonHolder {
        /**
         * Built the first time getInstance() touches this holder class, which also runs
         * initProvider at that moment.
         */
        private static ChinaMobileWebManager INSTANCE = new ChinaMobileWebManager();
    }
}
