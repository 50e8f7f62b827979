// Stand-in for the 360 Qihoo ad SDK's native ad loader (com.qhad, not on Maven Central).
package com.qhad.ads.sdk.interfaces;

public interface IQhNativeAdLoader {
    void loadAds();
}
