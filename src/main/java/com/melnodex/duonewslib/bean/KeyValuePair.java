package com.melnodex.duonewslib.bean;

/**
 * A pair of strings, e.g. a tab's label (first) and category key (second).
 */
public class KeyValuePair {

    private final String first;
    private final String second;

    public KeyValuePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
