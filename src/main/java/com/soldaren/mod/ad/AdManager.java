/*
 * Implements AdMgr by handing feed, reward and AdData2 requests to one AdProvider per kind, and
 * stubs the remaining methods. The feed and reward providers are built lazily on first use and
 * then reused, so every call of one kind draws from the same provider. The AdData2 provider is
 * built only in the constructor, and only when AdUtils.isCuccAdEnabled() is true; otherwise it
 * stays null. The other interface methods return false, 0 or null and do nothing.
 */
package com.soldaren.mod.ad;

import com.soldaren.mod.ad.data.AdData2;
import com.soldaren.mod.ad.cucc.AdData2Provider;
import com.soldaren.mod.ad.feed.FeedAdData;
import com.soldaren.mod.ad.feed.FeedAdProvider;
import com.soldaren.mod.ad.reward.RewardAd;
import com.soldaren.mod.ad.reward.RewardAdFactory;
import com.soldaren.util.AdUtils;

import java.util.ArrayList;

public class AdManager implements AdMgr {
    private AdProvider feedProvider, rewardProvider, dataProvider;

    public AdManager() {
        if (AdUtils.isCuccAdEnabled()) {
            dataProvider = AdData2Provider.create();
        }
    }

    @Override
    public void onInit() {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public ArrayList<BannerAdData.BannerAd> getBanners() {
        return null;
    }

    @Override
    public int getAdHeight() {
        return 0;
    }

    @Override
    public FeedAdLoader.FeedAdItem getFeedAdItem(int type) {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public com.soldaren.mod.ad.data.AdItem getAdItem() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public FeedAdLoader.FeedAdItem getNextFeedAdItem() {
        return null;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public FeedAdData getFeedAd() {
        // The cast assumes FeedAdProvider yields FeedAdData; any other type would throw
        // ClassCastException here.
        return (FeedAdData) getFeedProvider().next();
    }

    @Override
    public void requestFeedAd(AdCallback callback) {
        getFeedProvider().request(callback);
    }

    /**
     * Whichever of getFeedAd or requestFeedAd runs first builds the provider, and later calls
     * reuse it.
     */
    private AdProvider getFeedProvider() {
        if (feedProvider == null) {
            feedProvider = FeedAdProvider.create();
        }
        return feedProvider;
    }

    @Override
    public RewardAd getRewardAd() {
        return (RewardAd) getRewardProvider().next();
    }

    @Override
    public void requestRewardAd(AdCallback callback) {
        getRewardProvider().request(callback);
    }

    @Override
    public AdData2 getAdData2() {
        // Null whenever the constructor skipped building the provider, so callers must handle a
        // null result.
        if (dataProvider != null) {
            return (AdData2) dataProvider.next();
        } else {
            return null;
        }
    }

    /**
     * Built by the first getRewardAd or requestRewardAd call, then shared by both.
     */
    private AdProvider getRewardProvider() {
        if (rewardProvider == null) {
            rewardProvider = RewardAdFactory.createRewardAd();
        }
        return rewardProvider;
    }
}
