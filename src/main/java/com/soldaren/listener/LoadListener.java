/*
 * Load callbacks: start, success carrying the loaded data as a String, and end.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface LoadListener extends BaseListener {
    void onLoadStart();
    void onLoadSuccess(String data);
    void onLoadEnd();
}
