/*
 * Callbacks for a RingCacheData being added, started, progressing by percent, removed or failing;
 * not a BaseListener.
 */
package com.soldaren.listener;

import com.soldaren.base.bean.RingCacheData;

public interface CacheListener {
    void onCacheAdded(RingCacheData cacheData);
    void onCacheProgress(RingCacheData cacheData, int percent);
    void onCacheRemoved(RingCacheData cacheData);
    void onCacheStarted(RingCacheData cacheData);
    void onCacheFailed(RingCacheData cacheData);
}
