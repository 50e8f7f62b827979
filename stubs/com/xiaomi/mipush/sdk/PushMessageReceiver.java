// Stand-in for the Xiaomi push SDK's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver):
// hands a pass-through message broadcast to onReceivePassThroughMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.stub.push.PushServer;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PushServer.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(PushServer.KEY_MESSAGE));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
