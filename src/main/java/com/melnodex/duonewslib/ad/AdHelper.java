package com.melnodex.duonewslib.ad;

import com.melnodex.duonewslib.DuoNewsLib;

/**
 * 提供外部获取广告位数据
 */

public class AdHelper {

    private AdHelper() {

    }

    /**
     * Needs init to have stored a config. Returns null when that config has no AdProvider.
     */
    public static AdData getCurrentAd() {
        AdProvider provider = DuoNewsLib.getInstance().getAdProvider();
        return provider != null ? provider.getAdData() : null;
    }

}
