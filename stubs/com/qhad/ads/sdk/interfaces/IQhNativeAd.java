// Stand-in for the 360 Qihoo ad SDK's native ad (com.qhad, not on Maven Central). No ad loads
// here, so no instance ever exists.
package com.qhad.ads.sdk.interfaces;

import org.json.JSONObject;

public interface IQhNativeAd {
    JSONObject getContent();

    void onAdShowed();

    void onAdClicked();
}
