/*
 * Observer callback that delivers a changed count as an int.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface CountListener extends BaseListener {
    void onCountChanged(int count) ;
}
