/*
 * Handles the result of the China Telecom status check started after a bind. A CheckResult with
 * either flag set maps the vip type to 2, and any other CheckResult maps it to 0. Only when the
 * type actually changes does it post a save of the info and notify VIP observers.
 */
package com.soldaren.ui.user;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;

class VipStatusCallback extends AsyncResultHandler {
    final UserInfoEditActivity2 activity;
    final UserInfo info;

    VipStatusCallback(UserInfoEditActivity2 activity, UserInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onResult(final RequestResults.BaseResult result) {
        super.onResult(result);

        // Null results and any other result type are ignored.
        if (null != result && result instanceof RequestResults.CheckResult) {
            boolean needNotify = false;
            // The old type is read before it is overwritten, so a change can be detected; for
            // example, old 2 with a flag set gives no notification.
            int oldVipType = info.getVipType();
            RequestResults.CheckResult r = (RequestResults.CheckResult) result;
            if (r.isFirstFlag() || r.isSecondFlag()) {
                info.setVipType(2);
                if (oldVipType != 2) {
                    needNotify = true;
                }
            } else {
                info.setVipType(0);
                if (oldVipType != 0) {
                    needNotify = true;
                }
            }
            if (needNotify) {
                // update user info
                EventCenter.getInstance().post(new SaveUserInfoAfterVipStatus(this));
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new NotifyVip2Observer(this));
            }
        }
    }

    @Override
    public void onError(RequestResults.BaseResult result) {
        // Only delegates to the superclass; an error leaves the vip type untouched.
        super.onError(result);
    }
}
