/*
 * Base class for posting one app notification, with subclasses supplying the content and the rules
 * for when it may appear. sendNotification asks canShow first and then makes sure the notification
 * channel and group exist on Android 8.0 and later. It then builds the notification, posts it
 * under getNotificationId, and calls onShown only after posting. The tap target is picked from
 * getAction: "webview" and "search" open a page with the home activity stacked beneath it, and any
 * other value opens the launcher entry activity. Every branch passes getParam, getType and getFrom
 * as extras.
 */
package com.soldaren.ringtone.show.notifer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.soldaren.ringtone.phonecall.ResourceIds;
import com.soldaren.ringtone.util.LogUtil;

/**
 * 发布消息通知的基类
 */

public abstract class BaseNotifier {
    private static final String TAG = "BaseNotifier";

    /**
     * The builder in buildNotification reuses this id, so it must stay equal to the channel
     * created in sendNotification, or the notification has no channel on Android 8.0 and later.
     */
    private final String channelId = "duoshow_push_channel_id";
    private final String groupId = "duoshow_push_group_id";

    /**
     * 发送通知
     */
    public void sendNotification(Context context) {
        // When the check fails, nothing is posted and onShown is never called.
        if(!canShow(context)){
            LogUtil.debug(TAG, "sendNotification : can`t show");
            return;
        }
        LogUtil.debug(TAG, "sendNotification : start");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing service ends the call silently, also without calling onShown.
        if(manager == null){
            return;
        }
        // These calls repeat on every send; the platform treats an already created channel or
        // group id as existing rather than adding a duplicate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, "推送通知"));
            NotificationChannel mChannel = new NotificationChannel(channelId, "视频更新通知", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setGroup(groupId);
            manager.createNotificationChannel(mChannel);
        }

        // Build, post and then report, in this order, so that onShown can rely on the notification
        // having been handed to the manager.
        Notification notification = buildNotification(context);
        manager.notify(getNotificationId(), notification);
        onShown(context);
    }

    // 通知展示后回调
    protected void onShown(Context context){

    }

    // 判断当前是否需要展示通知
    protected abstract boolean canShow(Context context);
    // 通知来源，定时唤醒还是拉新推送
    protected abstract int getFrom();
    // 通知类型
    protected abstract int getType();
    // 通知的id
    protected int getNotificationId(){
        // Notifiers that keep this default all post under id 0, so each one replaces the
        // notification shown before it.
        return 0;
    }
    // 操作内容
    protected String getAction(){
        return "list";
    }
    // 操作参数
    protected String getParam(){
        return "call_show";
    }
    // 通知内容
    protected abstract CharSequence getContentText();


    /**
     * Auto-cancel removes the notification once it is tapped; the title is fixed, and only the
     * text and the tap target come from the subclass.
     */
    private Notification buildNotification(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentText(getContentText())
                .setAutoCancel(true)
                .setSmallIcon(ResourceIds.DrawableIds.notification_icon)
                .setContentIntent(buildPendingIntent(context))
                .setContentTitle("来电嗨嗨");

        return mBuilder.build();
    }

    /**
     * The extras go under the keys "url" or "notify_param", "type", "from", "notification_id" and
     * "open_from_notification". The receiving activities read these names, so a change here must
     * be matched there.
     */
    private PendingIntent buildPendingIntent(Context context) {
        String action = getAction();
        String param = getParam();
        int type = getType();
        int notiFrom = getFrom();
        int notiId = getNotificationId();

        PendingIntent pendingIntent;
        if("webview".equals(action)){
            Intent launchIntentHome = new Intent();
            launchIntentHome.setComponent(new ComponentName(context.getPackageName(), "com.soldaren.ringtone.activity.RingToneMelnodexActivity"));

            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(context.getPackageName(), "com.soldaren.ringtone.activity.CommonWebActivity"));
            launchIntent.putExtra("url", param);
            launchIntent.putExtra("type", type);
            // The notification id is only attached for push notifications; for wake notifications
            // the key is absent.
            if(type == NotifierBroadcastReceiver.TYPE_PUSH){
                launchIntent.putExtra("notification_id", notiId);
            }
            launchIntent.putExtra("from", notiFrom);
            launchIntent.putExtra("open_from_notification", true);

            // Request code 0 with FLAG_UPDATE_CURRENT means a later notification aimed at the same
            // activities reuses this PendingIntent and overwrites its extras, because extras are
            // ignored when intents are matched.
            pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntentHome, launchIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        }else if("search".equals(action)){
            Intent launchIntentHome = new Intent();
            launchIntentHome.setComponent(new ComponentName(context.getPackageName(), "com.soldaren.ringtone.activity.RingToneMelnodexActivity"));

            Intent launchIntent = new Intent();
            launchIntent.setComponent(new ComponentName(context.getPackageName(), "com.soldaren.ui.search.SearchActivity"));
            launchIntent.putExtra("notify_param", param);
            launchIntent.putExtra("open_from_notification", true);
            launchIntent.putExtra("type", type);
            if(type == NotifierBroadcastReceiver.TYPE_PUSH){
                launchIntent.putExtra("notification_id", notiId);
            }
            launchIntent.putExtra("from", notiFrom);

            pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntentHome, launchIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            // MAIN with LAUNCHER makes the intent match the app's launch entry, so the app starts
            // the way it does from the home screen.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName(context.getPackageName(), "com.soldaren.ringtone.activity.WelcomeActivity"));
            launchIntent.putExtra("open_from_notification", true);
            launchIntent.putExtra("notify_param", param);
            launchIntent.putExtra("type", type);
            if(type == NotifierBroadcastReceiver.TYPE_PUSH){
                launchIntent.putExtra("notification_id", notiId);
            }
            launchIntent.putExtra("from", notiFrom);

            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }
}
