/*
 * Holds one permission entry. Its key, description and code are fixed at construction, and the
 * granted flag is overwritten by PermissionManager.refreshAll after each check.
 */
package com.soldaren.ui.video.permission;

public class PermissionItem {
	private int code;
	private boolean granted;
	private String key;
	private String description;

	public PermissionItem(boolean granted, String key, String description, int code) {
		this.granted = granted;
		this.key = key;
		this.description = description;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public boolean isGranted() {
		return granted;
	}

	public void setGranted(boolean granted) {
		this.granted = granted;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}
}
