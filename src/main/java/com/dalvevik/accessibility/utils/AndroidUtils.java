/*
 * Static Android helpers. They read system bar heights from the framework's dimen resources, build
 * JsonReaders over file or asset content, and query running tasks, processes and the telecom
 * service for foreground state and the default dialer role. Both JSON readers load the whole
 * source into memory before wrapping it. The file or asset stream is therefore closed before
 * return, and the returned reader works over an in-memory byte array. Any exception is printed and
 * turned into a null result.
 */
package com.dalvevik.accessibility.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Description 针对android的工具
 */

public class AndroidUtils {

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform defines no resource of that name, so 0 is also
        // the result on such devices.
        int statusBarHeight = 0;
        int he = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (he > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(he);
        }
        return statusBarHeight;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // The value is the platform's configured dimension, so it is returned whether or not a bar
        // is currently shown; it is 0 only when the resource is missing.
        int navigationBarHeight = 0;
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = context.getResources().getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * 读取指定目录下的json文件
     */
    public static JsonReader readJsonFile(String filePath, String fileName) {
        InputStream is = null;
        ByteArrayInputStream in = null;
        JsonReader reader = null;
        try {
            // A missing file returns null before any stream is opened, the same result the caller
            // gets on a read failure.
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            // The whole file is read into a String through StreamUtil before parsing, so closing
            // the file stream in finally does not affect the reader built from it.
            String json = StreamUtil.readDecryptedString(is);
            in = new ByteArrayInputStream(json.getBytes());
            // getBytes and this InputStreamReader both use the platform default charset, so the
            // text round-trips consistently.
            InputStreamReader isr = new InputStreamReader(in);
            reader = new JsonReader(isr);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block also runs on success. Closing a ByteArrayInputStream has no effect
            // on later reads, so the returned reader stays usable after this cleanup.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return reader;
    }

    /**
     * 读取assets下的json文件，加密时先解密
     */
    public static JsonReader readJsonAsset(Context context, String path) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        JsonReader reader = null;
        ByteArrayInputStream in = null;

        try {
            inputStream = assetManager.open(path);
            // The raw asset bytes go to the native isEncrypt test, and only content it flags is
            // decrypted. Both branches then wrap the bytes in the same way.
            byte[] byteStreams = StreamUtil.readString(inputStream).getBytes();
            if (TxtEncryptUtil.isEncrypt(byteStreams)) {
                byteStreams = TxtEncryptUtil.decrypt(byteStreams);
                in = new ByteArrayInputStream(byteStreams);
                InputStreamReader isr = new InputStreamReader(in);
                reader = new JsonReader(isr);
            } else {
                in = new ByteArrayInputStream(byteStreams);
                InputStreamReader isr = new InputStreamReader(in);
                reader = new JsonReader(isr);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return reader;
    }

    /**
     * Acts only when isAppInForeground is false. It scans at most 100 running tasks and moves the
     * first one whose top activity belongs to this package to the front. Exceptions are only
     * printed.
     */
    public static void bringAppToFront(Context context) { //将APP提前到前台
        try {
            if (!isAppInForeground(context)) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                    if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                        activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 该app是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        // Returns true only for a process with foreground importance whose name equals the
        // application's main process name; processes of this app under other names are not
        // counted.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesseInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesseInfoList) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName
                    .equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null context and on API levels below 23. Otherwise it needs at least one
     * activity that handles the change-default-dialer intent, and the telecom service must name
     * this package as the default dialer.
     */
    public static boolean isDefaultDialer(Context context) {
        if (context == null) {
            return false;
        }
        boolean isDefaultDialer = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0
                    && telecomManager != null
                    && context.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                isDefaultDialer = true;
            }
        }

        return isDefaultDialer;
    }

}
