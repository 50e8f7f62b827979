package com.dalvevik.accessibility.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service of the one-key permission fix. While it is connected, an
 * {@link com.dalvevik.accessibility.executor.ActionExecutor} reads the settings screens through it
 * and clicks the switches its rules name.
 */
public class LinAccessibilityService extends AccessibilityService {

    private static volatile LinAccessibilityService instance;

    /** The connected service, or null while the user has not turned it on. */
    public static LinAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
