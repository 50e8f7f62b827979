// Stand-in for the 360 Qihoo ad SDK's native ad listener (com.qhad, not on Maven Central).
package com.qhad.ads.sdk.interfaces;

import java.util.ArrayList;

public interface IQhNativeAdListener {
    void onNativeAdLoadSucceeded(ArrayList<IQhNativeAd> ads);

    void onNativeAdLoadFailed();
}
