package com.dalvevik.accessibility.model;

import java.util.LinkedHashMap;

/**
 * The parsed rom config: its version and the rules by type.
 */
public class ConfigGroup {

    private int index;
    private LinkedHashMap<Integer, Rule> groups = new LinkedHashMap<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LinkedHashMap<Integer, Rule> getGroups() {
        return groups;
    }

    public void setGroups(LinkedHashMap<Integer, Rule> groups) {
        this.groups = groups;
    }
}
