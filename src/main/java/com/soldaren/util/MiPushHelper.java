/*
 * Registers the app with Xiaomi push, but only when running in the main process, found by matching
 * the current pid and the package name among running processes. Other processes of the app skip
 * registration.
 */
package com.soldaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.soldaren.ringtone.RingDDApp;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送初始化类
 */

public class MiPushHelper {
    private static final String TAG = "MiPushUtil";
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * True only if a running process has this pid and a name equal to the package name; a missing
     * ActivityManager or process list yields false.
     */
    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) RingDDApp.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                String mainProcessName = RingDDApp.getContext().getPackageName();
                int myPid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void initialize() {
        if (isMainProcess()) {
            // Registration happens only in the main process, so calling this from every process
            // start registers once.
            MiPushClient.registerPush(RingDDApp.getContext(), APP_ID, APP_KEY);
        }
    }

}
