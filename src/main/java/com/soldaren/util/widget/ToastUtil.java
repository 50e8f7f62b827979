package com.soldaren.util.widget;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread with the application context.
 */
public class ToastUtil {
    private static Handler handler;

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        show(getContext().getString(resId), duration);
    }

    public static void show(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), msg, duration).show();
            return;
        }
        synchronized (ToastUtil.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, duration).show();
            }
        });
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        show(msg, duration);
    }

    private static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
