// Stand-in for the 360 Qihoo ad SDK's entry point (com.qhad, not on Maven Central): the loader it
// gives never loads an ad; each load reports a failure to the listener.
package com.qhad.ads.sdk.adcore;

import android.app.Activity;

import com.qhad.ads.sdk.interfaces.IQhNativeAdListener;
import com.qhad.ads.sdk.interfaces.IQhNativeAdLoader;

public class Qhad {
    public static IQhNativeAdLoader initNativeAdLoader(Activity activity, String adSpaceId,
                                                       final IQhNativeAdListener listener, boolean test) {
        return new IQhNativeAdLoader() {
            @Override
            public void loadAds() {
                if (listener != null) {
                    listener.onNativeAdLoadFailed();
                }
            }
        };
    }
}
