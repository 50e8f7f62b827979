/*
 * Receives a broadcast, starts CallShowService and passes it the intent's incoming_number extra,
 * which is null when the extra is absent.
 */
package com.soldaren.ringtone.show.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.show.CallShowService;
import com.soldaren.ringtone.util.LogUtil;

public class WakeReceiver extends BroadcastReceiver {
    private final String tag = "WakeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug(tag, intent.getAction());
        String phoneNumber = intent.getStringExtra("incoming_number");
        CallShowService.start(context);
        // If no service instance exists yet, the number is not handed over here.
        CallShowService service = CallShowService.getInstance();
        if (service != null) {
            service.setIncomingNumber(phoneNumber);
        }
    }
}
