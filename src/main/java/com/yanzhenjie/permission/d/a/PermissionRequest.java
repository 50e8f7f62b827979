/*
 * Runs a permission request for a Source and serves as the callback that PermissionActivity calls
 * back into. Both execute methods build a new RequestExecutor over the same Source, executeDefault
 * passing -1 as the request code. startActivity hands this object to PermissionActivity, and
 * deliverCallback later reports to the listener through one static DelayedExecutor shared by every
 * instance.
 */
package com.yanzhenjie.permission.d.a;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedExecutor;

public class PermissionRequest implements PermissionActivity.Callback, Request {

    private static final DelayedExecutor handler = new DelayedExecutor();

    private Source source;
    private Listener listener;

    public PermissionRequest(Source source) {
        this.source = source;
    }

    @Override
    public void executeDefault() {
        new RequestExecutor(source).execute(-1);
    }

    @Override
    public void executeRequest(int requestCode) {
        new RequestExecutor(source).execute(requestCode);
    }

    @Override
    public Request setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void startActivity() {
        PermissionActivity.start(source.getContext(), this);
    }

    @Override
    public void deliverCallback() {
        // The listener field is read only when the task runs, 100 ms later, so a listener set
        // after this call but before then is the one notified, and a null listener means nothing
        // happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResult();
            }
        }, 100L);
    }

    @Override
    public void cancel() {
    }
}
