/*
 * Holds the values Gson reads under find_texts, id_name, class_name, scroll_times and item_index.
 * getFindTexts rewrites a placeholder entry in the stored list before returning it, and clone
 * makes a field-by-field copy that shares that list.
 */
package com.dalvevik.accessibility.task.node;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocateNode implements Cloneable {
    @SerializedName(value = "find_texts")
    private List<String> findTexts;

    @SerializedName(value = "id_name")
    private String idName;

    @SerializedName(value = "class_name")
    private String className;

    /**
     * The initial 0 for scrollTimes and itemIndex is kept when the key is missing, because Gson
     * fills an object made by the no-argument constructor.
     */
    @SerializedName(value = "scroll_times")
    private int scrollTimes = 0;

    @SerializedName(value = "item_index")
    private int itemIndex = 0;

    /**
     * Changes the stored list in place and returns that same list, not a copy, so findTexts must
     * be non-null. Each call replaces one placeholder entry and appends the replacement at the
     * end: for example, [A, $product_name, B] becomes [A, B] followed by the fixed name. Because
     * clones share the list, the change also shows in every copy of this node.
     */
    public List<String> getFindTexts() {
        // Replace the product-name placeholder with the app's display name
        if(this.findTexts.contains("$product_name")){
            this.findTexts.remove("$product_name");
            this.findTexts.add("来电嗨嗨");
        }
        return findTexts;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setFindTexts(List<String> findTexts) {
        this.findTexts = findTexts;
    }

    public String getIdName() {
        return idName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setScrollTimes(int scrollTimes) {
        this.scrollTimes = scrollTimes;
    }

    public String getClassName() {
        return className;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getScrollTimes() {
        return scrollTimes;
    }

    @Override
    public Object clone() {
        LocateNode locateNode = null;
        try {
            locateNode = (LocateNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            locateNode = this;
        }
        return locateNode;
    }

    @Override
    public String toString() {
        return "LocateNode{" +
                "findTextList=" + findTexts +
                ", idName='" + idName + '\'' +
                ", className='" + className + '\'' +
                ", index_=" + itemIndex +
                ", scroll_times=" + scrollTimes +
                '}';
    }
}
