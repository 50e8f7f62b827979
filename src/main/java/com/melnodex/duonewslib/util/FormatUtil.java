package com.melnodex.duonewslib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of durations, counts and times in the news lists.
 */
public class FormatUtil {

    private FormatUtil() {
    }

    /** Seconds as m:ss, or h:mm:ss from one hour up. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Counts from ten thousand up in 万 with one decimal, e.g. 12345 gives 1.2万. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /** A time in seconds since the epoch, relative to now: 刚刚, N分钟前, N小时前, else the date. */
    public static String formatTime(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        }
        if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
