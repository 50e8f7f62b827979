/*
 * Mutable holder for one permission row. Its key name and description are fixed at construction,
 * and the granted flag can be updated through setGranted when the status is checked again.
 */
package com.soldaren.ringtone.permission;

/**
 * 权限条目。
 */
public class PermissionItem {
    /**
     * This is the only field with a setter; name and description never change after construction.
     */
    private boolean granted;
    private String name;
    private String description;

    /**
     * 构造函数。
     *
     * @param granted     权限是否满足。
     * @param name        权限名称。
     * @param description 权限说明。
     */
    public PermissionItem(boolean granted, String name, String description) {
        this.granted = granted;
        this.name = name;
        this.description = description;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
