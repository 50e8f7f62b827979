/*
 * Tells each IndexListener it is given that the index is now 3, for use after VipUpdateCallback
 * changes the vip type.
 */
package com.soldaren.ui.user;

import com.soldaren.core.event.EventCenter;
import com.soldaren.listener.IndexListener;

class NotifyVip3Observer extends EventCenter.ObserverCallback<IndexListener> {
    final VipUpdateCallback callback;
    NotifyVip3Observer(VipUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call() {
        observer.onIndexChanged(3);
    }
}
