/*
 * Wakes the app's WakeReceiver with an explicit broadcast carrying a fixed action, optionally
 * adding the incoming number. Naming the component sends the broadcast only to that receiver in
 * this package, and explicit broadcasts are exempt from the platform's limits on implicit ones.
 */
package com.soldaren.ringtone.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.show.receiver.WakeReceiver;

public class WakeUtil {

    private static final String TAG = "WakeUtil";

    private static final String WAKE_ACTION = "com.soldaren.incallhh.wakeme";

    public static void wakeCallShowService(Context context) {
        LogUtil.debug(TAG, "wakeupCallShowService 1");
        Intent intent = new Intent(WAKE_ACTION);
        intent.setComponent(new ComponentName(context.getPackageName(), WakeReceiver.class.getName()));
        context.sendBroadcast(intent);
    }

    public static void wakeCallShowServiceWithNumber(Context context, String incomingNumber) {
        LogUtil.debug(TAG, "wakeupCallShowService 2");
        Intent intent = new Intent(WAKE_ACTION);
        // The receiver reads the number under TelephonyManager.EXTRA_INCOMING_NUMBER, and a null
        // number is stored as a null extra.
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
        intent.setComponent(new ComponentName(context.getPackageName(), WakeReceiver.class.getName()));
        context.sendBroadcast(intent);
    }
}
