package com.soldaren.mod.ad;

import android.view.View;

/**
 * Show and click pass the item view; close passes only the ad.
 */
public interface AdClickListener {

    void onAdShow(View itemView, AdLifecycle ad);

    void onAdClick(View itemView, AdLifecycle ad);

    void onAdClose(AdLifecycle ad);
}
