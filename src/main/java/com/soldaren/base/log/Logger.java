package com.soldaren.base.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every verb goes to android.util.Log; with logToFile (debug mode) lines are also
 * appended to a log file on the storage card.
 */
public class Logger {
    private static final String TAG = "Logger";
    private static final String LOG_FILE = "soldaren/melnodex.log";

    /** Debug mode: also write every line to the log file. */
    public static boolean logToFile = false;

    public static void debug(String tag, String msg) { print(Log.DEBUG, tag, msg); }
    public static void log(String tag, String msg) { print(Log.DEBUG, tag, msg); }
    public static void d(String tag, String msg) { print(Log.DEBUG, tag, msg); }
    public static void info(String tag, String msg) { print(Log.INFO, tag, msg); }
    public static void i(String tag, String msg) { print(Log.INFO, tag, msg); }
    public static void warn(String tag, String msg) { print(Log.WARN, tag, msg); }
    public static void w(String tag, String msg) { print(Log.WARN, tag, msg); }
    public static void error(String tag, String msg) { print(Log.ERROR, tag, msg); }
    public static void e(String tag, String msg) { print(Log.ERROR, tag, msg); }
    public static void logError(String tag, String msg) { print(Log.ERROR, tag, msg); }
    public static void verbose(String tag, String msg) { print(Log.VERBOSE, tag, msg); }
    public static void v(String tag, String msg) { print(Log.VERBOSE, tag, msg); }

    public static void logException(Throwable t) { print(Log.ERROR, TAG, Log.getStackTraceString(t)); }
    public static void error(Throwable t) { print(Log.ERROR, TAG, Log.getStackTraceString(t)); }
    public static void e(Throwable t) { print(Log.ERROR, TAG, Log.getStackTraceString(t)); }
    public static void w(Throwable t) { print(Log.WARN, TAG, Log.getStackTraceString(t)); }

    private static void print(int priority, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log.println(priority, tag, msg);
        if (logToFile) {
            writeFile(tag, msg);
        }
    }

    private static synchronized void writeFile(String tag, String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write log file failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
