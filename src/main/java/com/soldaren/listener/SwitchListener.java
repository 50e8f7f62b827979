/*
 * Observer callback reporting a toggled checked state as a boolean.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface SwitchListener extends BaseListener {
    void onToggle(boolean checked);
}
