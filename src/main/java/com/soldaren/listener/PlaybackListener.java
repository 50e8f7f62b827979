/*
 * Observer callbacks for prepared, error, and playing or auto-paused state changes.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface PlaybackListener extends BaseListener {

    void onPrepared();
    void onStateChanged(boolean bPlaying, boolean bAutoPaused);
    void onError();
}
