/*
 * Observer callback with a single argument-free onReady event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface StartListener extends BaseListener {
    void onReady() ;
}
