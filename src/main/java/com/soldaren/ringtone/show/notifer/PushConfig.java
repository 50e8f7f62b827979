/*
 * Holds one push_config section; PushNotifier reads it to decide whether to post, what the
 * notification says and where a tap leads.
 */
package com.soldaren.ringtone.show.notifer;

/**
 * 拉新推送配置，对应配置文件中的 push_config
 */

public class PushConfig {
    /**
     * Compared against the version stored after a successful show, and also used as the
     * notification id and the logged nid.
     */
    private int version;
    private String action;
    private String param;
    private String desc;
    /**
     * Expected as "yyyyMMddHH" digits, as in "2019080808": PushNotifier needs today's date inside
     * it and reads the last two digits as the hour.
     */
    private String date;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
