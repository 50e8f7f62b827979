/*
 * Observer callback with a single argument-free onUpdate event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface UpdateListener extends BaseListener {
   void onUpdate() ;
}
