/*
 * Follows the same flow as ActivityRequest. start either reports a result or shows the rationale
 * with itself as executor, and execute opens PermissionActivity.requestSetting. onRequestCallback
 * checks again after 100 ms, and cancel reports denied.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedExecutor;

public class FallbackActivityRequest extends BaseRequest implements PermissionActivity.RequestListener, RequestExecutor {

    /**
     * Static, so all FallbackActivityRequest instances share one delayed executor.
     */
    private static final DelayedExecutor handler = new DelayedExecutor();

    private Source source;

    FallbackActivityRequest(Source source) {
        super(source);
        this.source = source;
    }

    @Override
    public void start() {
        if (source.hasWriteSettingsPermission()) {
            // Unlike ActivityRequest, an already-true check goes through notifyResult, which calls
            // source.hasWriteSettingsPermission() a second time before it chooses granted or
            // denied.
            notifyResult();
        } else {
            showRationale(this);
        }
    }

    @Override
    public void onRequestCallback() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyResult();
            }
        }, 100);
    }

    private void notifyResult() {
        if (source.hasWriteSettingsPermission()) {
            notifyGranted();
        } else {
            notifyDenied();
        }
    }

    @Override
    public void execute() {
        PermissionActivity.requestSetting(source.getContext(), this);
    }

    @Override
    public void cancel() {
        notifyDenied();
    }
}
