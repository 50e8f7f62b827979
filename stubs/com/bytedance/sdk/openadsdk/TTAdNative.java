// Stand-in for the Bytedance/Pangle ad SDK's ad loader (com.bytedance.sdk.openadsdk, not on Maven
// Central): no ad ever loads; each load reports an error to the listener.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    static final int NO_AD = 20001;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (listener != null) {
            listener.onError(NO_AD, "no ad");
        }
    }
}
