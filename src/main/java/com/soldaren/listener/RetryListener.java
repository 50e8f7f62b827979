/*
 * Observer callback with a single argument-free onRetry event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface RetryListener extends BaseListener {
    void onRetry();
}
