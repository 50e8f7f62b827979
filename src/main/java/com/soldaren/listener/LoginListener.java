/*
 * Observer callback with a single argument-free onLogin event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface LoginListener extends BaseListener {
    public void onLogin();
}
