package com.soldaren.deamon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps the app's services running: the "<service name>.wakeme" broadcast is sent to the app
 * every 15 minutes, so its wake receiver restarts them. Account sync and a separate process are
 * not used.
 */
public class KeepLiveManager {

    private static final String WAKE_ACTION_SUFFIX = ".wakeme";

    public static void keepLive(KeepLiveConfig config) {
        Context context = config.context;
        if (context == null || config.serviceName == null) {
            return;
        }
        Intent intent = new Intent(config.serviceName + WAKE_ACTION_SUFFIX);
        intent.setPackage(config.serviceName);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
