/*
 * Observer callback with one event, onFeedAdLoaded, taking no arguments.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface ResumeListener extends BaseListener {
    void onFeedAdLoaded();
}
