/*
 * Observer callback with a single argument-free onRefreshed event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface RefreshListener extends BaseListener {

    void onRefreshed();
}
