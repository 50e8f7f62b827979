/*
 * Observer callbacks for a RingData being added, removed or changed, or updated at a given
 * position.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.RingData;

public interface RingDataListener extends BaseListener {
    void onRingAdded(RingData ringData);
    void onRingUpdated(RingData ringData, int pos);
    void onRingRemoved(RingData ringData);
    void onRingChanged(RingData ringData);
}
