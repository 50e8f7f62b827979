/*
 * Handles the result of the China Unicom service-status query started after a bind. A
 * ServiceStatus with the switch on maps the vip type to 3, and one with the switch off maps it to
 * 0. Only a real change posts a save of the info and notifies VIP observers.
 */
package com.soldaren.ui.user;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;

class VipUpdateCallback extends AsyncResultHandler {
    final UserInfoEditActivity2 activity;
    final UserInfo info;
    VipUpdateCallback(UserInfoEditActivity2 activity, UserInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onResult(final RequestResults.BaseResult result) {
        super.onResult(result);

        // instanceof is false for null, so null results and other types are ignored.
        if (result instanceof RequestResults.ServiceStatus) {
            boolean needNotify = false;
            // The old type is kept to detect a change; for example, old 0 with the switch off sets
            // 0 again and sends no notification.
            int oldVipType = info.getVipType();
            RequestResults.ServiceStatus r = (RequestResults.ServiceStatus) result;
            if (r.isSwitchOn()) {
                info.setVipType(3);
                if (oldVipType != 3) {
                    needNotify = true;
                }
            } else {
                info.setVipType(0);
                if (oldVipType != 0) {
                    needNotify = true;
                }
            }
            if (needNotify) {
                // The save runs as a posted event, and observers are notified separately.
                EventCenter.getInstance().post(new SaveUserInfoAfterVipUpdate(this));
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new NotifyVip3Observer(this));
            }
        }
    }

    @Override
    public void onError(RequestResults.BaseResult result) {
        // Only delegates to the superclass; the vip type keeps its previous value.
        super.onError(result);
    }
}
