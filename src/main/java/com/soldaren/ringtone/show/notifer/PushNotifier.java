/*
 * Posts a one-time push notification described by a PushConfig. canShow allows it only if the
 * config's version is newer than the last one shown, its date contains today, and the current hour
 * lies near the configured hour. After posting, onShown stores the version so the same config is
 * not shown again, and it sends a show log.
 */
package com.soldaren.ringtone.show.notifer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 发布拉新通知
 */

public class PushNotifier extends BaseNotifier {
    private static final String TAG = "PushNotifier";

    private PushConfig config;
    private final int notifyFrom;

    public PushNotifier(PushConfig pushConfig, int notifyFrom){
        this.config = pushConfig;
        this.notifyFrom = notifyFrom;
    }

    @Override
    protected boolean canShow(Context context) {
        if(config == null){
            return false;
        }

        // 如果已经展示过了
        int version = NotifierActionRecord.getPushVersion(context);
        // Example: with stored version 2, a config with version 3 passes, while version 3 or lower
        // is rejected.
        if(config.getVersion() <= version){
            return false;
        }

        String date = config.getDate();
        if(TextUtils.isEmpty(date)){
            return false;
        }

        long current = System.currentTimeMillis();
        String currentFormat = new SimpleDateFormat("yyyyMMdd").format(new Date(current));
        Log.d(TAG, "canShowNotification: cur date format - " + currentFormat);

        // This is a substring test, so the date must contain today's "yyyyMMdd" somewhere, for
        // example "20190808" inside "2019080808".
        if(!date.contains(currentFormat)){
            return false;
        }
        try{
            // The last two digits are taken as the hour, so "2019080808" gives 8. A non-numeric
            // date throws, which is caught and leads to false.
            long todayDate = Long.valueOf(date) % 100;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(current);
            long curHour = calendar.get(Calendar.HOUR_OF_DAY);

            // The window runs from two hours before to one hour after. For hour 8 it shows during
            // hours 6, 7, 8 and 9, and for hour 0 only during 0 and 1, because curHour is never
            // negative.
            if(curHour == todayDate - 2 || curHour == todayDate - 1   // 当前小时在配置小时的前两小时到后一小时之间
                    || curHour == todayDate || curHour == todayDate + 1){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onShown(Context context) {
        super.onShown(context);
        if(config != null){
            // Saving the version makes later canShow calls reject this config until one with a
            // higher version arrives.
            NotifierActionRecord.savePushVersion(context, config.getVersion());
            NotifierActionRecord.sendShowLog(notifyFrom, NotifierBroadcastReceiver.TYPE_PUSH, config.getVersion());
        }
    }

    @Override
    protected CharSequence getContentText() {
        // This getter and those below dereference config without a check; they are only reached
        // after canShow has confirmed config is non-null.
        return config.getDesc();
    }

    @Override
    protected int getType() {
        return NotifierBroadcastReceiver.TYPE_PUSH;
    }

    @Override
    protected String getAction() {
        return config.getAction();
    }

    @Override
    protected String getParam() {
        return config.getParam();
    }

    @Override
    protected int getFrom() {
        return notifyFrom;
    }

    @Override
    protected int getNotificationId() {
        // Each version posts under its own id, so a newer push does not replace an older one that
        // is still visible.
        return config.getVersion();
    }
}
