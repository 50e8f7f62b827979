package com.yanzhenjie.permission.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after a delay.
 */
public class DelayedExecutor extends Handler {

    public DelayedExecutor() {
        super(Looper.getMainLooper());
    }
}
