// Stand-in for the Bytedance/Pangle ad SDK's native ad (com.bytedance.sdk.openadsdk, not on Maven
// Central). No ad loads here, so no instance ever exists.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
