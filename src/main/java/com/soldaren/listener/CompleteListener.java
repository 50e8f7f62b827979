/*
 * Observer callback with a single argument-free onComplete event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface CompleteListener extends BaseListener {
    void onComplete() ;
}
