/*
 * Static entry point for answering and rejecting calls, which builds a fresh strategy object for
 * each request. Answering picks a CallAnswerer by SDK level and lets its exceptions propagate to
 * the caller. Rejecting always uses CommonCallRejector and turns any exception into a false
 * result.
 */
package com.soldaren.ringtone.show.helper;

import android.content.Context;
import android.os.Build;

import com.soldaren.ringtone.util.LogUtil;

public class CallHelper {

    private static final String LOG_TAG = "CallOptionsHelper";

    private CallHelper() {

    }

    private static CallRejector createRejector() {
        LogUtil.debug(LOG_TAG, "initRejector");

        return new CommonCallRejector();
    }

    private static CallAnswerer createAnswerer() {
        // The checks run from the newest level down, so API 24 gets MediaSessionCallAnswerer, API
        // 19 gets AudioKeyCallAnswerer and anything below KitKat gets ShellCallAnswerer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new TelecomCallAnswerer();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MediaSessionCallAnswerer();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new AudioKeyCallAnswerer();
        } else {
            return new ShellCallAnswerer();
        }
    }

    /**
     * 接听电话
     */
    public static void answerCall(Context context) {
        CallAnswerer answerer = createAnswerer();
        answerer.answerCall(context);
    }

    /**
     * 拒绝电话
     */
    public static boolean rejectCall(Context context) {
        try {
            CallRejector rejector = createRejector();
            return rejector.rejectCall(context);
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.debug(LOG_TAG, "reject error : " + e.getMessage());

            return false;
        }
    }

}
