/*
 * Callbacks a reward ad reports back: reward verification and closing.
 */
package com.soldaren.mod.ad.reward;

public interface RewardListener {
    
    void onRewarded(boolean rewardVerify, int rewardAmount, String rewardName);

    void onClosed();
}
