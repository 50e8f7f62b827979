// Stand-in for the Baidu mobads SDK's native ad loader (com.baidu.mobad, not on Maven Central):
// no ad ever loads; each request reports a failure to the listener.
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.List;

public class BaiduNative {
    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode code);
    }

    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        if (listener != null) {
            listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
        }
    }
}
