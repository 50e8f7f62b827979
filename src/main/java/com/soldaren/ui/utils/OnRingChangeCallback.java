/*
 * Observer callback for EventCenter. When call() runs, it passes the ringData of the
 * DefaultCtCailingCallback it was built with to the observer's onItemUpdated, with code 16.
 */
package com.soldaren.ui.utils;

import com.soldaren.core.event.EventCenter;
import com.soldaren.listener.ItemListener;

class OnRingChangeCallback extends EventCenter.ObserverCallback<ItemListener> {
    final DefaultCtCailingCallback callback;

    OnRingChangeCallback(DefaultCtCailingCallback defaultCtCailingCallback) {
        callback = defaultCtCailingCallback;
    }

    @Override
    public void call() {
        observer.onItemUpdated(16, callback.ringData);
    }
}
