// Stand-in for the Xiaomi push service (its server and the SDK's part on the device that passes a
// message on): keeps the apps registered through MiPushClient.registerPush, and passes a message
// through to the app registered under an app id as the SDK does, as the pass-through broadcast sent
// to the receiver that the app's manifest declares for it. A run hands it the messages to push.
package com.soldaren.stub.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

public class PushServer {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KEY_MESSAGE = "key_message";

    private static final Map<String, Context> apps = new HashMap<>();   // by app id

    public static synchronized void register(Context app, String appId, String appKey) {
        apps.put(appId, app);
    }

    /** Pushes a pass-through message to the app registered under appId; false when none is. */
    public static synchronized boolean passThrough(String appId, String content) {
        Context app = apps.get(appId);
        if (app == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName()).putExtra(KEY_MESSAGE, message);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setComponent(new ComponentName(app, receiver.activityInfo.name)));
        }
        return true;
    }
}
