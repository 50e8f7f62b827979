/*
 * Holds one ring's details as seven string properties, each with a plain getter and setter. A
 * status code and message sit beside the name, url, type, title and extra values. Every field
 * starts null, and each setter stores the given reference as is, with no checks, so null or empty
 * strings pass straight through to the getters.
 */
package com.soldaren.util.cailing;

/**
 * 彩铃信息封装
 */
public class RingInfo {
    /**
     * code and message carry a status pair alongside the ring data, so one object can report both
     * the outcome and the ring.
     */
    private String code;
    private String message;

    private String name;
    private String url;

    private String type;
    private String title;
    private String extra;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


}
