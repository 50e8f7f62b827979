/*
 * List callbacks: refresh, a load result with return code, rings and source, and a failure naming
 * its source.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.RingData;

import java.util.List;

public interface RingListListener extends BaseListener {

    void onRefresh();
    void onListLoaded(int retcode, List<RingData> ringData, String from);
    void onLoadFailed(String from);
}
