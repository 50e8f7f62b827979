/*
 * Handles the result of a request to set a default ring-back tone for one RingData entry shown by
 * a RingListAdapter. On success it closes the adapter's loading dialog, shows a confirmation
 * alert, stores the ring's ctcid under DEFAULT_CAILING_ID and registers a ring-change observer
 * callback. On error it closes the dialog, logs the result and shows the failure message. Both
 * paths then pass the result on to AsyncResultHandler.
 */
package com.soldaren.ui.utils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.widget.CustomDialog;

/**
 * 设置默认电信彩铃的请求回调。
 */
class DefaultCtCailingCallback extends AsyncResultHandler {
    final RingListAdapter adapter;
    final RingData ringData;

    DefaultCtCailingCallback(RingListAdapter adapter1, RingData ringData1) {
        adapter = adapter1;
        ringData = ringData1;
    }

    @Override
    public void onResult(RequestResults.BaseResult reqResult) {
        adapter.dismissLoadingDialog();
        CustomDialog dialog = new CustomDialog.AlertDialogBuilder(adapter.context)
                .setTitle("设置彩铃")
                .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                .setPositiveButton("确定", null).create();
        dialog.show();
        PrefsUtils.putStringApply(adapter.context, "DEFAULT_CAILING_ID", ringData.ctcid);

        // OnRingChangeCallback keeps a reference to this handler only so that, when it is invoked,
        // it can reach ringData and pass it to the observer.
        EventCenter.getInstance().register(ObserverType.OBSERVER_RING_CHANGE, new OnRingChangeCallback(this));
        super.onResult(reqResult);
    }

    @Override
    public void onError(RequestResults.BaseResult reqResult) {
        adapter.dismissLoadingDialog();
        Logger.debug("RingListAdapter", "setDefaultCtccCailing, onFailure, " + reqResult.toString());
        CustomDialog dialog = new CustomDialog.AlertDialogBuilder(adapter.context)
                .setTitle("设置彩铃")
                .setMessage("设置未成功, 原因:" + reqResult.getMessage())
                .setPositiveButton("确定", null).create();
        dialog.show();
        super.onError(reqResult);
    }
}
