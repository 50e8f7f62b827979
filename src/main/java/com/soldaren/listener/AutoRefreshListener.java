/*
 * Observer callback reporting a changed auto-refresh flag as a boolean.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface AutoRefreshListener extends BaseListener {
    void onAutoRefreshChanged(boolean autoRefresh);
}
