package com.melnodex.duonewslib.bean;

/**
 * A hot search word. The field name matches the app's HotKeywordData, which is copied into this
 * bean through JSON.
 */
public class HotWordBean {

    private String mKeyword;

    public String getKeyword() {
        return mKeyword;
    }
}
