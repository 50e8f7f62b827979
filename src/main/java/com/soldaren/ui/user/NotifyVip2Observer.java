/*
 * Tells each IndexListener it is given that the index is now 2, for use after VipStatusCallback
 * changes the vip type.
 */
package com.soldaren.ui.user;

import com.soldaren.core.event.EventCenter;
import com.soldaren.listener.IndexListener;

class NotifyVip2Observer extends EventCenter.ObserverCallback<IndexListener> {
    final VipStatusCallback callback;
    NotifyVip2Observer(VipStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call() {
        observer.onIndexChanged(2);
    }
}
