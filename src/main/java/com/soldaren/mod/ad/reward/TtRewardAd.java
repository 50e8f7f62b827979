/*
 * Wraps one loaded SDK reward video so callers can show it and receive reward and close events.
 * show hands the activity straight to the SDK ad. setListener stores the RewardListener and
 * registers an SDK interaction listener that forwards only reward verification and closing; the
 * other SDK callbacks are just logged. Call setListener before show, because until it runs no SDK
 * listener is registered and nothing reaches the RewardListener.
 */
package com.soldaren.mod.ad.reward;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.soldaren.base.log.Logger;

public class TtRewardAd implements RewardAd {
    
    private final String tag = "TTRewardAd";
    
    private TTRewardVideoAd rewardVideoAd;
    private RewardListener listener;

    TtRewardAd(TTRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void show(Activity activity) {
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void setListener(RewardListener listener) {
        this.listener = listener;
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener
                () {
            @Override
            public void onAdShow() {
                Logger.log(tag, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(tag, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Logger.log(tag, "onAdClose");
                // The field is read when the event fires, so a null listener drops the close event
                // instead of throwing.
                if (TtRewardAd.this.listener != null) {
                    TtRewardAd.this.listener.onClosed();
                }
            }

            @Override
            public void onVideoComplete() {
                Logger.log(tag, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Logger.log(tag, "onVideoError");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Logger.log(tag, "onRewardVerify: b - " + rewardVerify + ", i - " + rewardAmount + " , s - " + rewardName);
                if (TtRewardAd.this.listener != null) {
                    // The reward is forwarded whatever rewardVerify says, and errorCode and
                    // errorMsg are not passed on, so the listener must check the flag itself.
                    TtRewardAd.this.listener.onRewarded(rewardVerify, rewardAmount, rewardName);
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

            }

            @Override
            public void onSkippedVideo() {
                Logger.log(tag, "onSkippedVideo");
            }
        });
    }
}
