/*
 * Builds the reward ad provider: a TtRewardLoader using the configured reward ad id.
 */
package com.soldaren.mod.ad.reward;

import com.soldaren.mod.ad.AdConfig;
import com.soldaren.mod.ad.AdProvider;

public class RewardAdFactory {
    
    public static AdProvider createRewardAd() {
        return new TtRewardLoader(AdConfig.getTtRewardAdId());
    }
}
