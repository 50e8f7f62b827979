/*
 * Lifecycle pair for modules: ModMgr calls onInit at registration and onRelease on teardown.
 */
package com.soldaren.core;

public interface ModuleListener {
    void onInit();
    void onRelease();
}
