/*
 * Shared base for requests. It holds the Source, the rationale and the granted and denied
 * callbacks, and gives subclasses showRationale, notifyGranted and notifyDenied to call at each
 * step of their flow.
 */
package com.yanzhenjie.permission.request;

import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.source.Source;

abstract class BaseRequest implements Request {

    private Source source;
    /**
     * The default rationale shows nothing and calls execute at once, so without setRationale the
     * request goes straight to its executor.
     */
    private Rationale<Void> rationale = new Rationale<Void>() {
        @Override
        public void showRationale(Context context, Void data, RequestExecutor executor) {
            executor.execute();
        }
    };

    private Action<Void> successCallback;
    private Action<Void> failureCallback;

    BaseRequest(Source source) {
        this.source = source;
    }

    @Override
    public final Request setRationale(Rationale<Void> rationale) {
        this.rationale = rationale;
        return this;
    }

    @Override
    public Request onGranted(Action<Void> callback) {
        this.successCallback = callback;
        return this;
    }

    @Override
    public Request onDenied(Action<Void> callback) {
        this.failureCallback = callback;
        return this;
    }

    final void showRationale(RequestExecutor executor) {
        rationale.showRationale(source.getContext(), null, executor);
    }

    /**
     * Each outcome has one callback slot: a later onGranted or onDenied call replaces the earlier
     * Action, and an unset slot is skipped here, so nothing is reported.
     */
    final void notifyGranted() {
        if (successCallback != null) {
            successCallback.onAction(null);
        }
    }

    final void notifyDenied() {
        if (failureCallback != null) {
            failureCallback.onAction(null);
        }
    }
}
