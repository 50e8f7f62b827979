package com.melnodex.duonewslib.http;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.bean.BaseBean;
import com.melnodex.duonewslib.utils.json.JsonParser;
import com.soldaren.base.log.Logger;
import com.melnodex.duonewslib.manager.TokenMgr;

public class JsonHttpListener<T extends BaseBean> implements StringCallback {

    private static final String TAG = "JsonHttpListener";

    private Handler handler;
    private BeanCallback<T> callback;
    private boolean cancelled = false;
    Class<T> beanClass;

    public JsonHttpListener(BeanCallback<T> callback, Class<T> beanClass) {
        this.callback = callback;
        this.beanClass = beanClass;
        handler = DuoNewsLib.getMainHandler();
        // Falls back to a new main-thread handler if the shared one is absent.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 从服务端收到JSON文本信息，将其转换为数据对象
     */
    @Override
    public void onSuccess(final String result) {
        // Without a callback the response is dropped before parsing.
        if (callback == null) {
            return;
        }

        // Parsing runs on the worker thread; a parse exception is logged and ends as onFailure.
        T parsed = null;
        try {
            parsed = JsonParser.getInstance().fromJson(result, beanClass);
        } catch (Exception e) {
            Logger.log(TAG, "exception json parse fail: " + e.getMessage());
        }
        final T parsed2 = parsed;

        // The result goes to the main thread, where callback runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set by onCancel; a result posted before the cancel is dropped here.
                if (cancelled) {
                    return;
                }
                //解析成功
                if (parsed2 != null) {
                    // ret 1 clears the stored token and is reported as a failure, not a success.
                    if (parsed2.getRet() == 1) {
                        TokenMgr.getInstance().clearToken();
                        callback.onFailure();
                    } else {
                        callback.onSuccess(parsed2);
                    }
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 接收错误状态码
     */
    @Override
    public void onFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // Set before posting, so any onSuccess runnable still queued is skipped.
        cancelled = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
