/*
 * Event task that stores the UserInfo held by its VipStatusCallback as the current user info, once
 * that callback changed it.
 */
package com.soldaren.ui.user;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.ModMgr;

class SaveUserInfoAfterVipStatus extends EventCenter.EventRunnable {
    final VipStatusCallback callback;
    SaveUserInfoAfterVipStatus(VipStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call() {
        ModMgr.getUserInfoMgr().setUserInfo(callback.info);
    }
}
