/*
 * Contract for a loaded reward ad that can be shown and observed.
 */
package com.soldaren.mod.ad.reward;

import android.app.Activity;

import com.soldaren.mod.ad.AdLifecycle;

public interface RewardAd extends AdLifecycle {
    
    void show(Activity activity);
    
    void setListener(RewardListener listener);
}
