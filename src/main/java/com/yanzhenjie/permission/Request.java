package com.yanzhenjie.permission;

import com.yanzhenjie.permission.d.a.Listener;

/**
 * Opens the app's permission settings page.
 */
public interface Request {

    void executeDefault();

    void executeRequest(int requestCode);

    Request setListener(Listener listener);

    void startActivity();

    void cancel();
}
