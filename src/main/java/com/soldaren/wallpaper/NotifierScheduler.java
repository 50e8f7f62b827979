/*
 * Drives a repeating notification cycle. The constructor sends one notification broadcast at once
 * and queues the first tick. Each tick sends a download-config broadcast, but only in certain
 * hours, then a notification broadcast, and then queues the next tick after a random delay of 60
 * to 180 minutes. The handler and the context are the shared state, and stop() clears both, after
 * which every send and schedule call returns without doing anything. Both broadcasts are explicit
 * and go to one receiver class inside the app's own package.
 */
package com.soldaren.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.camera.WallpaperLog;

import java.util.Calendar;
import java.util.Random;

/**
 * 周期性定时器，根据随机时间周期性地发送show通知
 */
class NotifierScheduler {
    private static final String TAG = "TimeLooper";

    private Context context;

    /**
     * Bound to the looper of the thread that builds the scheduler. Message 0 is the only message
     * used, and each delivery runs one tick and arms the next, so the cycle keeps going until
     * stop() is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            sendDownloadConfigBroadcast();

            sendNotificationBroadcast();

            scheduleNextTick();
        }
    };

    /**
     * 立即发送一条通知消息，然后周期性地发送通知消息
     * @param context 应用的context
     */
    NotifierScheduler(Context context) {
        this.context = context;
        // The first tick is queued here and fires 60 to 180 minutes from now; the broadcast on the
        // next line is the immediate one.
        scheduleNextTick();
        sendNotificationBroadcast();
    }

    /**
     * 停止周期性地发送show消息
     */
    void stop() {
        if (handler != null) {
            // A null token removes every pending tick. Nulling the handler afterwards makes
            // scheduleNextTick do nothing, and nulling the context makes both send methods return
            // early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        context = null;
    }

    /**
     * 在指定的时段发送下载配置的广播
     */
    private void sendDownloadConfigBroadcast() {
        if (context == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Hours come from the local 24-hour clock, 0 to 23, so the check below covers 07:00 to
        // 08:59 and 14:00 to 15:59. Ticks are one to three hours apart, so one of these windows
        // may see no download, one, or more than one.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        WallpaperLog.debug(TAG, "sendDownloadConfigBroadcast: current time - " + hour);
        // 只在7、8、14、15点发送广播
        if (hour == 7 || hour == 8 || hour == 14 || hour == 15) {
            Intent show = new Intent("com.soldaren.callshow.ACTION_DOWNLOAD_CONFIG");
            show.putExtra("extra_notifier_from", 1);
            show.setComponent(new ComponentName(context.getPackageName(),
                    "com.soldaren.ringtone.show.notifer.NotifierBroadcastReceiver"));
            context.sendBroadcast(show);
        }
    }

    /**
     * 发送广播给App，由App触发通知的展现
     */
    private void sendNotificationBroadcast() {
        if (context == null) {
            return;
        }
        WallpaperLog.debug(TAG, "sendNotificationBroadcast: ");
        Intent show = new Intent("com.soldaren.callshow.ACTION_SEND_NOTIFIER");
        show.putExtra("extra_notifier_from", 1);
        show.setComponent(new ComponentName(context.getPackageName(),
                "com.soldaren.ringtone.show.notifer.NotifierBroadcastReceiver"));
        context.sendBroadcast(show);
    }

    /**
     * 请求下一次发送show消息的调度
     */
    private void scheduleNextTick() {
        if (handler != null) {
            // nextRandomDelay draws a value in [0, 10800000) and maps it with value % 7200001 +
            // 3600000. For example, 9000000 gives 1799999 + 3600000 = 5399999 ms, about 90
            // minutes. The result always lies between 3600000 and 10800000 ms.
            handler.sendEmptyMessageDelayed(0, nextRandomDelay());
        }
    }

    /**
     * 获得随机的下一次周期性地请求show的调度时间间隔
     * @return 随机的下一次的时间间隔
     */
    private long nextRandomDelay() {
        //60分钟
        int minPeriod = 3600000;
        //最大的时间间隔，180分钟
        int maxPeriod = 10800000;
        //创建随机数生成器
        Random random = new Random();
        //获得随机数
        int value = random.nextInt(maxPeriod);
        //60-180分钟
        int period = value % (maxPeriod - minPeriod + 1) + minPeriod;
        //返回毫秒数
        return period;
    }
}
