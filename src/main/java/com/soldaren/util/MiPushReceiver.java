package com.soldaren.util;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 接收小米推送的透传消息，交给PushMessageParser转发给APP
 */
public class MiPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushMessageParser.create(context).handleMessage(message.getContent());
    }
}
