/*
 * Holds a list of texts and a skip flag, read from JSON under find_texts and allow_skip. It offers
 * getters, setters and a field-by-field clone.
 */
package com.dalvevik.accessibility.task.node;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdentifyNode implements Cloneable {
    @SerializedName(value = "find_texts")
    private List<String> findTexts;

    @SerializedName(value = "allow_skip")
    private boolean allowSkip;

    public List<String> getFindTexts() {
        return findTexts;
    }

    /**
     * Stores the caller's list itself, and getFindTexts returns that same list, so edits made
     * through either path change this node.
     */
    public void setFindTexts(List<String> findTexts) {
        this.findTexts = findTexts;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    /**
     * super.clone copies the findTexts reference, so the clone and the original share one list,
     * and a change made through either shows in both.
     */
    @Override
    public Object clone() {
        IdentifyNode identifyNode = null;
        try {
            identifyNode = (IdentifyNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            identifyNode = this;
        }
        return identifyNode;
    }
}
