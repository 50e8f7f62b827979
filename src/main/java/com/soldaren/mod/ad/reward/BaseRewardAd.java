/*
 * Adapts the two-argument loadAd to a subclass hook, always passing orientation 1, so
 * implementations receive a fixed orientation value.
 */
package com.soldaren.mod.ad.reward;

import com.soldaren.mod.ad.BaseAdData;

abstract class BaseRewardAd extends BaseAdData {
    
    BaseRewardAd(String codeId) {
        super(codeId);
    }
    
    @Override
    public void loadAd(String codeId, String iconId) {
        doLoad(codeId, 1, iconId);
    }
    
    protected abstract void doLoad(String codeId, int orientation, String iconId);
}
