// Stand-in for the Bytedance/Pangle ad SDK's feed ad (com.bytedance.sdk.openadsdk, not on Maven
// Central). No ad loads here, so no instance ever exists.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTFeedAd extends TTNativeAd {
    String getTitle();

    String getDescription();

    List<TTImage> getImageList();

    TTImage getIcon();

    int getImageMode();

    View getAdView();

    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);
}
