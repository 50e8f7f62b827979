/*
 * Observer callback for one updated RingData and its int index.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.RingData;

public interface ItemListener extends BaseListener {
    void onItemUpdated(int index, RingData ringData);
}
