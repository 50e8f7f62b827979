/*
 * Stores the values Gson reads under the class_name, correct_status, parent_deep, correct_text,
 * child_index and id_name keys. Apart from its getters and setters, its only behavior is toString
 * and a field-by-field clone.
 */
package com.dalvevik.accessibility.task.node;

import com.google.gson.annotations.SerializedName;

/**
 * Keys missing from the JSON leave fields at their Java defaults: null for the strings, false for
 * correctStatus and 0 for parentDeep and childIndex.
 */
public class CheckNode implements Cloneable{

    @SerializedName(value = "class_name")
    private String className;

    @SerializedName(value = "correct_status")
    private boolean correctStatus;

    @SerializedName(value = "parent_deep")
    private int parentDeep;

    @SerializedName(value = "correct_text")
    private String correctText;

    @SerializedName(value = "child_index")
    private int childIndex;

    @SerializedName(value = "id_name")
    private String idName;

    public String getIdName() {
        return idName;
    }

    public void setParentDeep(int parentDeep) {
        this.parentDeep = parentDeep;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setCorrectStatus(boolean correctStatus) {
        this.correctStatus = correctStatus;
    }

    public String getClassName() {
        return className;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCorrectText(String correctText) {
        this.correctText = correctText;
    }

    public boolean isCorrectStatus() {
        return correctStatus;
    }

    public int getParentDeep() {
        return parentDeep;
    }

    public String getCorrectText() {
        return correctText;
    }

    public int getChildIndex() {
        return childIndex;
    }

    /**
     * The output labels idName as checkNodeIdName, so log text does not match the field name.
     */
    @Override
    public String toString() {
        return "CheckNode{" +
                "className='" + className + '\'' +
                ", correctStatus=" + correctStatus +
                ", parentDeep=" + parentDeep +
                ", correctText='" + correctText + '\'' +
                ", childIndex=" + childIndex +
                ", checkNodeIdName='" + idName + '\'' +
                '}';
    }

    /**
     * Every field is a primitive or a String, so the shallow copy from super.clone shares nothing
     * mutable with the original. On failure the node itself is returned.
     */
    @Override
    public Object clone() {
        CheckNode checkNode = null;
        try {
            checkNode = (CheckNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            checkNode = this;
        }
        return checkNode;
    }
}
