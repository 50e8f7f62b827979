/*
 * Keeps two values in preferences through PrefsUtils: the time the app was last opened, and the
 * last push version shown. It also fires a one-shot HTTP GET that reports a shown notification.
 * The stored push version gates PushNotifier, which shows a config only if its version is higher
 * than the one saved here.
 */
package com.soldaren.ringtone.show.notifer;

import android.content.Context;
import android.util.Log;

import com.soldaren.util.PrefsUtils;
import com.soldaren.ringtone.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录通知相关的时间和推送版本，并上报通知展示日志
 */

public class NotifierActionRecord {
    private static final String TAG = "NotifierActionRecord";

    private static final String KEY_ENABLE_TIME_START = "notifier_enable_time_start";

    private static final String KEY_PUSH_VERSION = "notifier_push_version";

    /**
     * Overwrites the previous value each time, so only the most recent open time is kept.
     */
    public static void saveEnableTime(Context context){
        long current = System.currentTimeMillis();
        Log.d(TAG, "saveNotifierTime: " + current);
        PrefsUtils.putLong(context, KEY_ENABLE_TIME_START, current);
    }

    /**
     * Returns 0 when nothing has been saved yet.
     */
    public static long getEnableTime(Context context){
        long time = PrefsUtils.getLong(context, KEY_ENABLE_TIME_START, 0);
        return time;
    }

    public static void savePushVersion(Context context, int version){
        PrefsUtils.putInt(context, KEY_PUSH_VERSION, version);
    }

    /**
     * The default 0 means a push config with version 0 or below is never shown on a fresh install.
     */
    public static int getPushVersion(Context context){
        return PrefsUtils.getInt(context, KEY_PUSH_VERSION, 0);
    }

    /**
     * The URL is built on the calling thread and sent on a new thread. The response body is never
     * read, and a failure is only printed. PushNotifier passes its config version as notiId.
     */
    public static void sendShowLog(final int from, int type, int notiId){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String brand = "";
        String model = "";
        // If encoding fails, brand and model stay empty strings and the log is still sent.
        try {
            brand = URLEncoder.encode(android.os.Build.BRAND, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            model = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://log.example/log.php?")
                .append("type=keyvalue")
                .append("&key=show_notification")
                .append("&brand=").append(brand)
                .append("&model=").append(model)
                .append("&param=").append("success")
                .append("&nfrom=").append(from)
                .append("&ntype=").append(type)
                .append("&nid=").append(notiId)
                .append("&ptime=").append(format.format(new Date(System.currentTimeMillis())));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = urlBuilder.toString();
                    LogUtil.debug(TAG, "start send log : " + url);
                    URL url1 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    if(conn.getResponseCode() == 200){
                        LogUtil.debug(TAG, "send log success");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
