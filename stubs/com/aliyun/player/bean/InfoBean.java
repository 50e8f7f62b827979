// Stand-in for the Aliyun player's info event (com.aliyun.player, not on Maven Central).
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;

    public InfoBean(InfoCode code) {
        this.code = code;
    }

    public InfoCode getCode() {
        return code;
    }
}
