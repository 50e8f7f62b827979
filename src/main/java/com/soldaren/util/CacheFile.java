/*
 * Base class for caches stored as single files in one shared directory: the directory is resolved
 * once when the class loads, and each subclass supplies a relative file name and its own load and
 * save. The freshness checks use only the file's last-modified time, and a value of 0 means no
 * cached file. The path is the directory and the name joined by plain string concatenation, with
 * no separator added. isExpired measures age against a timeout in milliseconds. isOutdatedToday
 * compares the time against the most recent 4:00 boundary.
 */
package com.soldaren.util;

import com.soldaren.base.log.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * 文件缓存基础类
 * <p/>
 * 如何实现缓存对象，从此类派生，实现load与save函数即可
 */
public abstract class CacheFile<T> {
    private static final String logTag = "MelnodexCache Base Class";
    /**
     * Static, so every subclass shares it; UpdateManager also stores its download files here
     * through getCacheDir.
     */
    protected static String cacheDir;    // 缓存的路径
    /**
     * The time checks append this to cacheDir, so it should be set, through the constructor or
     * setFileName, before they are called.
     */
    protected String fileName = null;    // 缓存文件名

    static {
        // 初始化缓存文件路径
        cacheDir = StoragePaths.getDirPath(2);
    }

    public CacheFile() {
        fileName = null;
    }

    public CacheFile(String name) {
        fileName = name;
    }

    // 设置相对的缓存文件名
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // 获取缓存目录
    public static String getCacheDir() {
        return cacheDir;
    }

    /**
     * 取当前cache文件的最后修改时间
     * 如果cache文件不存在，返回null
     *
     * @return Date
     */
    public Date getLastModified() {
        try {
            // File.lastModified returns 0 when the file does not exist or cannot be read, which is
            // why 0 is treated as never cached.
            File file = new File(cacheDir + fileName);
            long lastMod = file.lastModified();
            if (lastMod == 0) {
                // 没有cache文件，返回null，表示从来没有缓存过。
                return null;
            } else {
                // 已经缓存过，所以有上次缓存地时间
                Date date = new Date();
                date.setTime(lastMod);
                return date;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断当前cache是否过期
     *
     * @param timeout 缓存超时时间，单位：ms
     * @return 如果过期返回true
     */
    public boolean isExpired(long timeout) {
        File file = new File(cacheDir + fileName);
        long lastMod = file.lastModified();
        if (lastMod == 0) {
            //没有cache文件，肯定过期了。
            return true;
        }

        // 如果已经过期，则返回true
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastMod;

        // Whole seconds, used only for the log line; for example 3725 s logs as 1 hour, 2 minutes,
        // 5 seconds.
        long interval = deltaTime / 1000;

        Logger.log(logTag, "time since cached: " + interval / 3600 + "小时" + interval % 3600 / 60 + "分钟"
                + interval % 60 + "秒");

        // The comparison is strict, so a cache whose age exactly equals the timeout still counts
        // as valid.
        if (deltaTime > timeout) {
            Logger.log(logTag, "cache out of date.");
            return true;
        } else {
            Logger.log(logTag, "cache is valid. use cache.");
            return false;
        }
    }

    /**
     * 判断当前cache上次缓存时间是否为昨天或者今天凌晨4点之前
     *
     * @return 如果cache更新时间是昨天或今天4点之前，则返回true
     */
    public boolean isOutdatedToday() {
        long lastMod = new File(cacheDir + fileName).lastModified();

        if (lastMod == 0) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastMod);
        Logger.log("MelnodexCache", "isCacheOutOfDate, last modified: " + calendar.toString());

        long today = System.currentTimeMillis();
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        Logger.log("MelnodexCache", "isCacheOutOfDate, current: " + calendar.toString());
        // Before 4:00 the boundary is the previous day's 4:00. At 02:30 on the 10th the cutoff is
        // 04:00 on the 9th; at 09:00 on the 10th it is 04:00 on the 10th.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 4) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Only the hour and minute are reset, so the cutoff keeps the current second and
        // millisecond.
        calendar.set(Calendar.HOUR_OF_DAY, 4);
        calendar.set(Calendar.MINUTE, 0);
        long zero = calendar.getTimeInMillis();

        Logger.log("MelnodexCache", "isCacheOutOfDate, 4:00 of current day:" + calendar.toString());

        // A file modified strictly before the cutoff is outdated; one modified at or after it is
        // current.
        if (lastMod < zero) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 抽象函数，需要实现具体保存的动作
     * <p/>
     * 该函数需要完成的功能：保存cache信息，如果保存成功，需刷新cache记录时间（保存时刷新即可）
     */
    public abstract void save(T obj);

    /**
     * 抽象函数
     * <p/>
     * 要求：存在cache文件，并能正确解析，则返回cache对象，否则返回null。
     * 可以调用isExpired确定cache文件是否过期。
     */
    public abstract T load();
}
