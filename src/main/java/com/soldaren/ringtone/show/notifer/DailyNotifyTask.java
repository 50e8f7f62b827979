/*
 * Decides whether the daily reminder notification may be shown and supplies its text, action and
 * parameter from a WakeConfig. canShow needs two things: the configured number of days must have
 * passed since the last recorded show, and the current hour must fall in a four-hour band around
 * either of two configured hours. onShown records the new show time, so the next check measures
 * from it.
 */
package com.soldaren.ringtone.show.notifer;

import android.content.Context;

import java.util.Calendar;

/**
 * @desription 每日打开通知提醒
 */

class DailyNotifyTask extends BaseNotifier {
    private final WakeConfig settings;
    /**
     * Selects the interval (0 uses the call interval) and is also returned as the notification's
     * source and sent with the show log.
     */
    private final int mode;

    DailyNotifyTask(WakeConfig settings,int from) {
        this.settings = settings;
        this.mode = from;
    }

    @Override
    protected boolean canShow(Context context) {
        // With no config nothing is shown.
        if (settings == null) {
            return false;
        }
        /**
         * 显示间隔
         */
        int interval = mode == 0 ? settings.getCallInterval() : settings.getInterval();
        long lastEnableTime = NotifierActionRecord.getEnableTime(context);
        long now = System.currentTimeMillis();
        // The interval is in days and is converted to milliseconds: with an interval of 2 the
        // limit is 172,800,000 ms, and the last show must be older than that.
        if (now - lastEnableTime <= interval * 24 * 60 * 60 * 1000) {
            return false;
        }
        /**
         * 是否到设定时间或者前后时间
         */
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        // Each target hour matches from two hours before to one hour after: time0 = 20 matches
        // hours 18 to 21. Hours are not wrapped across midnight, so time0 = 0 matches only hours 0
        // and 1.
        if (hour == settings.getTime0() - 2 || hour == settings.getTime0() - 1
                || hour == settings.getTime0() || hour == settings.getTime0() + 1
                || hour == settings.getTime1() - 2 || hour == settings.getTime1() - 1
                || hour == settings.getTime1() || hour == settings.getTime1() + 1) {
            return true;
        }
        return false;
    }


    @Override
    protected void onShown(Context context) {
        super.onShown(context);
        // Saving the time restarts the interval window checked in canShow.
        NotifierActionRecord.saveEnableTime(context);
        NotifierActionRecord.sendShowLog(mode, 0, 0);
    }

    @Override
    protected CharSequence getContentText() {
        return settings.getDesc();
    }

    @Override
    protected String getAction() {
        return settings.getAction();
    }

    @Override
    protected String getParam() {
        return settings.getParam();
    }

    @Override
    protected int getFrom() {
        return mode;
    }

    @Override
    protected int getType() {
        return 0;
    }
}
