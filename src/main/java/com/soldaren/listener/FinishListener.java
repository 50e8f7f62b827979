/*
 * Observer callback with a single argument-free onFinish event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface FinishListener  extends BaseListener {
    void onFinish();
}
