/*
 * Keeps a FIFO queue of loaded ads for one slot and starts another load whenever the queue is
 * shorter than cacheSize. The constructor calls loadAd(key, adPos) and then startLoad().
 * Subclasses report results through addAd/addAds and failures through onError. request() hands
 * over a queued ad at once; with an empty queue it calls onWait and holds the callback weakly
 * until the next add or error. That add or error answers the callback once and then drops it.
 * next() only polls, returning null when the queue is empty.
 */
package com.soldaren.mod.ad;

import com.soldaren.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAdData implements AdProvider {

    private final String TAG = "BaseAdData";
    /**
     * Target queue length. For example, a cacheSize of 3 with 1 ad queued makes checkCache start a
     * load.
     */
    private final int cacheSize;
    protected LinkedList<AdLifecycle> ads;

    /**
     * Holds only one waiting callback. A second request while the queue is empty replaces the
     * first, so the first receives no further call.
     */
    private WeakReference<AdCallback> listener;
    private boolean loading = false;

    public BaseAdData(int cacheSize, String key) {
        this(cacheSize, key, null);
    }

    public BaseAdData(String key) {
        this(1, key);
    }

    public BaseAdData(int cacheSize, String key, String adPos) {
        this.cacheSize = cacheSize;
        ads = new LinkedList<>();
        loadAd(key, adPos);
        startLoad();
    }

    @Override
    public void release() {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Logger.i(TAG, "load ad error : code - " + errorCode + ", message : " + errorMessage);
        loading = false;
        if (listener != null) {
            AdCallback callback = listener.get();
            if (callback != null) {
                callback.onNoAd();
                clearListener();
            }
        }
    }

    @Override
    public void request(AdCallback callback) {
        if (ads.isEmpty()) {
            // 没有缓存的广告时先加载，回调在广告到达后通知
            if (!loading) {
                startLoad();
            }
            callback.onWait();
            listener = new WeakReference<>(callback);
        } else {
            // Polled before checkCache so the refill check sees the reduced size.
            AdLifecycle ad = ads.poll();
            checkCache();
            callback.onAd(ad);
        }
    }

    @Override
    public AdLifecycle next() {
        AdLifecycle ad = ads.poll();
        checkCache();
        return ad;
    }

    private void clearListener() {
        if (listener != null) {
            listener.clear();
            listener = null;
        }
    }

    private void startLoad() {
        loading = true;
        loadAd();
    }

    protected void addAds(List<AdLifecycle> ad) {
        // The flag is cleared first so that checkCache can start the next load if the queue is
        // still short.
        loading = false;
        this.ads.addAll(ad);
        notifyListener();
        checkCache();
    }

    protected void addAd(AdLifecycle ad) {
        loading = false;
        this.ads.offer(ad);
        notifyListener();
        checkCache();
    }

    private void notifyListener() {
        if (listener != null) {
            AdCallback callback = listener.get();
            if (callback != null) {
                // The waiting callback gets the head of the queue. An empty list passed to addAds
                // therefore ends in onNoAd.
                AdLifecycle ad = ads.poll();
                if (ad != null) {
                    callback.onAd(ad);
                } else {
                    callback.onNoAd();
                }
                clearListener();
            }
        }
    }

    protected int getCacheSize() {
        return cacheSize;
    }

    private void checkCache() {
        Logger.i(TAG, "add count : " + ads.size() + ", cache count : " + cacheSize);
        if (ads.size() < cacheSize) {
            startLoad();
        }
    }
}
