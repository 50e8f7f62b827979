// Stand-in for the Bytedance/Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk, not on
// Maven Central): the SDK is not available here, so init reports failure to its callback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.fail(TTAdNative.NO_AD, "ad SDK not available");
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
