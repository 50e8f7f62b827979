/*
 * Event task that stores the UserInfo held by its VipUpdateCallback as the current user info, once
 * that callback changed it.
 */
package com.soldaren.ui.user;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.ModMgr;

class SaveUserInfoAfterVipUpdate extends EventCenter.EventRunnable {
    final VipUpdateCallback callback;
    SaveUserInfoAfterVipUpdate(VipUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call() {
        ModMgr.getUserInfoMgr().setUserInfo(callback.info);
    }
}
