/*
 * Observer callback with a single argument-free onClear event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface ClearListener extends BaseListener {
    void onClear();
}
