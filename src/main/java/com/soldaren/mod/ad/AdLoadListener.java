/*
 * Declares four load callbacks: start, success, failure with an error code and message, and
 * completion.
 */
package com.soldaren.mod.ad;

public interface AdLoadListener {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed(int errorCode, String errorMessage);

    void onLoadComplete();
}
