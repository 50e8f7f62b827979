/*
 * Observer callback that delivers a changed index as an int.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface IndexListener extends BaseListener {
    void onIndexChanged(int index);
}
