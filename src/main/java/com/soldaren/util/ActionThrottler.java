package com.soldaren.util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * 通用的事件延时器，防止某个事件多次执行，事件通过名称的hashcode来标识。<br><br>
 *
 * 通过这个方法来实现防止多次点击，多次发送数据等操作.<br><br>
 *
 * 例如在onClick中执行act1方法，则可以这样做：<br>
 * public void act1() {<br>
 *     if (ActionThrottler.allowAction("act1") == false) {<br>
 *             return; // 不能执行<br>
 *     }<br>
 *     // 正常的act1方法中的操作<br>
 * }<br>
 *
 */

public class ActionThrottler {
    // 事件名称的hashcode -> 上次执行的时间
    private static Dictionary<Integer, Long> lastRunTimes = new Hashtable<>();

    private static long DEFAULT_INTERVAL_MS = 500;

    /**
     * 通过事件的名称来做区分（比如类的名字 a_method_name）
     * @param name
     * @return 如果定时器有记录的话，间隔必须大于DEFAULT_INTERVAL_MS才返回true，否则返回false，
     * 例如500 毫秒
     */
    public static Boolean allowAction(String name) {
        return allowActionWithin(name, DEFAULT_INTERVAL_MS);
    }

    public static Boolean allowActionWithin(String name, long intervals) {
        // Names are keyed by hashCode, so two names with equal hashes share one timer. A null name
        // throws.
        int id = name.hashCode();
        long currTime = System.currentTimeMillis();
        if(lastRunTimes.get(id) == null) {
            lastRunTimes.put(id, currTime);
            return true;
        } else {
            // Refused calls don't refresh the time, so the interval counts from the last allowed
            // call. With 500 ms: allowed at 0, refused at 300, allowed at 500.
            long thisTime = currTime - lastRunTimes.get(id);
            if(thisTime < intervals) {
                return false;
            } else {
                lastRunTimes.put(id, currTime);
                return true;
            }
        }
    }

}
