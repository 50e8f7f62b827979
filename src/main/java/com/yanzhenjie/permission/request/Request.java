/*
 * Fluent request contract: the setters return a Request for chaining, and start begins the flow.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;

public interface Request {

    Request setRationale(Rationale<Void> rationale);

    Request onGranted(Action<Void> callback);

    Request onDenied(Action<Void> callback);

    void start();
}
