/*
 * Observer callback with one argument-free event, onAction, extending BaseListener.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface ActionListener extends BaseListener {
    void onAction();
}
