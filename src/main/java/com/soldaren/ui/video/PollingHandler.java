/*
 * Counts time on the main thread by posting a message to itself every 500 ms after start(), and
 * calls the listener once 30000 ms have passed, after 60 ticks. stop() cancels pending ticks and
 * resets the count, and the timeout path calls stop() before notifying, so no tick follows the
 * callback.
 */
package com.soldaren.ui.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 用于检查是否超时的handler
 */
class PollingHandler extends Handler {

    interface TimeoutListener {

        /**
         * 轮询超时回调
         */
        void onTimeout();
    }

    private final TimeoutListener listener;

    private final int TIMEOUT_MS = 30000;

    private final int INTERVAL_MS = 500;

    private int elapsedMs = 0;

    private boolean polling = false;

    private final int MSG_POLL = 1;

    PollingHandler(TimeoutListener listener) {
        // Bound to the main looper, so ticks and onTimeout run on the UI thread whichever thread
        // constructs the handler.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_POLL) {
            elapsedMs += INTERVAL_MS;
            if (elapsedMs < TIMEOUT_MS) {
                if (polling) {
                    sendEmptyMessageDelayed(MSG_POLL, INTERVAL_MS);
                }else {
                    stop();
                }
            } else {
                stop();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }
    }

    void start(){
        polling = true;
        elapsedMs =0;
        sendEmptyMessageDelayed(MSG_POLL, INTERVAL_MS);
    }

    void stop(){
        polling = false;
        elapsedMs =0;
        removeMessages(MSG_POLL);
    }
}
