/*
 * Loads reward videos from the SDK in two steps. The two-argument loadAd inherited from
 * BaseRewardAd reaches doLoad, which only builds and stores the AdSlot. The no-argument loadAd
 * then obtains a TTAdNative from TtAdManager, caches it in adNative and requests a video with that
 * slot, so the slot-building call should come first. Each loaded video is wrapped in a TtRewardAd
 * and passed to addAd, and failures from either step go to onError.
 */
package com.soldaren.mod.ad.reward;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.soldaren.base.log.Logger;
import com.soldaren.mod.ad.sdk.TtAdManager;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ScreenUtils;

public class TtRewardLoader extends BaseRewardAd {
    
    private final String tag = "TTRewardAdData";

    private AdSlot adSlot;
    private TTAdNative adNative;

    public TtRewardLoader(String codeId) {
        super(codeId);
    }

    @Override
    protected void doLoad(String codeId, int orientation, String iconId) {
        int height = ScreenUtils.getScreenHeight();
        // A zero screen size falls back to 1080x1920 px; for example, a width of 0 becomes 1080
        // before the dp conversion below.
        if (height == 0) {
            height = 1920;
        }
        int width = ScreenUtils.getScreenWidth();
        if (width == 0) {
            width = 1080;
        }
        int expressWidth = PhoneUtil.pxToDp(width);
        int expressHeight = PhoneUtil.pxToDp(height);
        // BaseRewardAd always passes 1, so this selects VERTICAL; any other value would give
        // HORIZONTAL.
        int ttOrientation = orientation == 1 ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL;
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(iconId)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setOrientation(ttOrientation)
                .build();
    }

    @Override
    public void loadAd() {
        // The first call may wait on SDK initialisation inside TtAdManager; later calls reuse the
        // cached native and go straight to the request.
        if (adNative == null) {
            TtAdManager.getInstance().getAdNative(new TtAdManager.NativeListener() {
                @Override
                public void onNativeAdReady(TTAdNative ad) {
                    adNative = ad;
                    clearListener();
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.log(tag, "onError : code - " + code + " , message - " + msg);
                    TtRewardLoader.this.onError(code, msg);
                }
            });
        } else {
            clearListener();
        }
    }

    private void clearListener() {
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(tag, "onError : code - " + code + " , message - " + message);
                TtRewardLoader.this.onError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Logger.log(tag, "onRewardVideoAdLoad");
                // A null video is dropped without calling onError.
                if (ttRewardVideoAd != null) {
                    addAd(new TtRewardAd(ttRewardVideoAd));
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.log(tag, "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Logger.log(tag, "onRewardVideoCached video ad");
            }
        });
    }
}
