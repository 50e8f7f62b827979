package com.soldaren.mod.ad;

import android.view.View;

/**
 * Clicks pass the clicked view; show passes only the ad.
 */
public interface AdClickListener {

    void onAdClicked(View view, AdLifecycle ad);

    void onAdCreativeClick(View view, AdLifecycle ad);

    void onAdShow(AdLifecycle ad);
}
