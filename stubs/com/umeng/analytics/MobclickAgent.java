// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, served only by Umeng's
// own repository): accepts every call and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void onKillProcess(Context context) {
    }
}
