/*
 * Observer callback delivering a result as a ring id and a type string.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface ResultListener extends BaseListener {
    void onResult(String ringId, String type) ;
}
