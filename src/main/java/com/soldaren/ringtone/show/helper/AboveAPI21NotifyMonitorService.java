/*
 * Notification listener service that, once connected, wakes the call-show service and relays the
 * package name of each posted notification as a local broadcast. ensureServiceRunning is the
 * static entry the answerers call before they query media sessions. It looks for this component,
 * in this process, in the running-service list, and if it is absent it switches the component off
 * and on through toggleListenerService. The media session answerers pass this same component to
 * getActiveSessions, so the listener must be enabled for their queries to succeed.
 */
package com.soldaren.ringtone.show.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.soldaren.ringtone.util.LogUtil;
import com.soldaren.ringtone.util.WakeUtil;

import java.util.List;

public class AboveAPI21NotifyMonitorService extends NotificationListenerService {
    private static final String LOG_TAG = "AboveAPI21NotifyMonitorService";

    /**
     * 确保 通知 监控 服务 正常运行
     */
    public static void ensureServiceRunning(Context context) {
        if (context == null) {
            return;
        }
        ComponentName thisComponent = new ComponentName(context, AboveAPI21NotifyMonitorService.class);
        boolean running = false;

        // 首先看是否运行
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return;

        // Integer.MAX_VALUE asks for every entry the system will report. A match needs both the
        // component name and the pid of this process, so the service running under another pid
        // counts as not running.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null)
            return;

        for (int i = 0; i < runningServices.size(); i++) {
            ActivityManager.RunningServiceInfo service = runningServices.get(i);
            if (service.service.equals(thisComponent)) {
                if (service.pid == android.os.Process.myPid()) {
                    running = true;
                    break;
                }
            }
        }

        if (running) {
            LogUtil.debug(LOG_TAG, "AboveAPI21NotifyMonitorService#ensureNLSRunning: collector is running");
            return;
        }

        // 否则 唤醒 启动
        LogUtil.debug(LOG_TAG, "AboveAPI21NotifyMonitorService#ensureNLSRunning: collector not running, reviving...");
        toggleListenerService(context);
    }

    /**
     * Disabling and then re-enabling the component makes the system treat the listener as newly
     * enabled, so it can bind it again. DONT_KILL_APP keeps this process alive across both
     * changes, and the enable must come last because it is the state left in place.
     */
    private static void toggleListenerService(Context context) {
        if (context == null)
            return;

        LogUtil.debug("TAGA", "toggleNotificationListenerService() called");

        ComponentName thisComponent = new ComponentName(context, AboveAPI21NotifyMonitorService.class);

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(LOG_TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(LOG_TAG, "onDestroy: ");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        LogUtil.debug(LOG_TAG, "onListenerConnected: ");
        // This runs on every connection, including a reconnection after a toggle, so the call-show
        // service is woken each time the listener comes back.
        WakeUtil.wakeCallShowService(this);
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        LogUtil.debug(LOG_TAG, "onListenerDisconnected: ");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            String pkg = sbn.getPackageName();

            // Each posted notification becomes a local broadcast with action "Msg" and its package
            // name under "package". Only receivers registered with LocalBroadcastManager in this
            // process see it. Any exception is printed and that notification is dropped.
            Intent intent = new Intent("Msg");
            intent.putExtra("package", pkg);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(LOG_TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

}
