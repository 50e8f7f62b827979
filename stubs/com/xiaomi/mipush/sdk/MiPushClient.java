// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient, not served by Maven
// Central): registration goes to the push service's stand-in, com.soldaren.stub.push.PushServer.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.soldaren.stub.push.PushServer;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        PushServer.register(context.getApplicationContext(), appId, appKey);
    }
}
