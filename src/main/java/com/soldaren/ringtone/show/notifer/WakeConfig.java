/*
 * Holds one wake_config section; NotifierConfiguration fills it with the defaults interval 5,
 * call_interval 3, time0 8, time1 15, action "list" and param "call_show" when those keys are
 * absent.
 */
package com.soldaren.ringtone.show.notifer;

/**
 * 唤醒通知配置，对应配置文件中的 wake_config
 */

public class WakeConfig {
    private int interval;
    private int callInterval;
    /**
     * Set from "time0" and "time1" in the JSON; parseConfig applies no range check, so any integer
     * in the file is kept as is.
     */
    private int time0;
    private int time1;
    /**
     * Defaults to a fixed promotional message when "desc" is missing.
     */
    private String desc;
    private String action;
    private String param;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getCallInterval() {
        return callInterval;
    }

    public void setCallInterval(int callInterval) {
        this.callInterval = callInterval;
    }

    public int getTime0() {
        return time0;
    }

    public void setTime0(int time0) {
        this.time0 = time0;
    }

    public int getTime1() {
        return time1;
    }

    public void setTime1(int time1) {
        this.time1 = time1;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
