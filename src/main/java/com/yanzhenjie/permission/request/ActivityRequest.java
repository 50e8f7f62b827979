/*
 * Drives a request through a Source. start reports granted at once when
 * source.hasWriteSettingsPermission() is true; otherwise it shows the rationale and passes itself
 * as the executor. execute opens PermissionActivity.requestSetting with itself as listener.
 * onRequestCallback checks again after 100 ms and reports granted or denied, and cancel reports
 * denied.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedExecutor;

public class ActivityRequest extends BaseRequest implements PermissionActivity.RequestListener, RequestExecutor {

    /**
     * Static, so every ActivityRequest posts its delayed re-check through one shared executor.
     */
    private static final DelayedExecutor handler = new DelayedExecutor();

    private Source source;

    ActivityRequest(Source source) {
        super(source);
        this.source = source;
    }

    @Override
    public void start() {
        if (source.hasWriteSettingsPermission()) {
            notifyGranted();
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
