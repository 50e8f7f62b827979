/*
 * Dispatches three broadcast actions for the notification feature. One asks the configuration to
 * refresh its remote file, one tries to post both the wake notification and the push notification,
 * and one records the app's open time. Unknown actions are logged and ignored.
 */
package com.soldaren.ringtone.show.notifer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.util.LogUtil;

/**
 * 接收消息通知广播
 */

public class NotifierBroadcastReceiver extends BroadcastReceiver {

    // 下载配置
    public static final String ACTION_DOWNLOAD_CONFIG = "com.soldaren.callshow.ACTION_DOWNLOAD_CONFIG";
    // 发送通知
    public static final String ACTION_SEND_NOTIFIER = "com.soldaren.callshow.ACTION_SEND_NOTIFIER";
    // 记录启动时间
    public static final String ACTION_OPEN_APP = "com.soldaren.callshow.ACTION_OPEN_APP";

    // 通知类型、来源
    public static final String EXTRA_NOTIFIER_TYPE = "extra_notifier_type";
    /**
     * The trigger source, read with FROM_WAKE as default; it is separate from the type extra,
     * although both use values 0 and 1.
     */
    public static final String EXTRA_NOTIFIER_FROM = "extra_notifier_from";

    // 唤醒
    public static final int TYPE_WAKE = 0;
    // 推送
    public static final int TYPE_PUSH = 1;

    public static final int FROM_WAKE = 0;
    public static final int FROM_PUSH = 1;

    private static final String TAG = "NotifierBroadcastReceiv";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a context or intent is dropped without logging.
        if(context == null || intent == null){
            return;
        }
        String action = intent.getAction();
        LogUtil.debug(TAG, "action : " + action);
        if(ACTION_DOWNLOAD_CONFIG.equals(action)){          // 下载配置文件
            NotifierConfiguration.getInstance().loadConfig(context);
        }else if(ACTION_SEND_NOTIFIER.equals(action)){      // 发送消息通知
            // Both notifiers are constructed and tried in turn with the same source; each applies
            // its own check, so zero, one or both may post.
            int from = intent.getIntExtra(EXTRA_NOTIFIER_FROM, FROM_WAKE);
            DailyNotifyTask dailyNotifyTask = new DailyNotifyTask(NotifierConfiguration.getInstance().getWakeConfig(context), from);
            dailyNotifyTask.sendNotification(context);
            // The push config may be null when the file or its push_config section is missing;
            // PushNotifier's canShow then returns false.
            PushNotifier pushNotifier = new PushNotifier(NotifierConfiguration.getInstance().getPushConfig(context), from);
            pushNotifier.sendNotification(context);
        }else if(ACTION_OPEN_APP.equals(action)){
            NotifierActionRecord.saveEnableTime(context);
        }
    }
}
