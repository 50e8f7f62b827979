/*
 * Gathers ad-network identifiers and numeric codes in one class. The int constants tag an ad
 * source, an ad type, a load state and an error value. The string constants are compiled-in slot
 * IDs. Six of the eight getters look up a key in the shared AppConfig instance on every call, so
 * each result follows whatever the config holds at that moment. The two default getters return the
 * constants instead.
 */
package com.soldaren.mod.ad;

import com.soldaren.util.AppConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdConfig {
    public static final int AD_SOURCE_TT = 2;
    public static final int AD_SOURCE_GDT = 3;
    public static final int AD_SOURCE_BAIDU = 4;
    public static final int AD_SOURCE_SIGMOB = 3;
    public static final int AD_SOURCE_OTHER = 5;

    /**
     * Compiled-in IDs. Of these, only TT_DEFAULT_SPLASH_ID and TT_DEFAULT_VIDEO_ID are returned by
     * a getter in this class.
     */
    public static final String TT_APP_ID = "YOUR_TT_APP_ID";

    public static final String TT_FEED_ID = "YOUR_TT_FEED_ID";
    public static final String TT_VIDEO_ID = "YOUR_TT_VIDEO_ID";
    public static final String TT_DRAW_ID = "YOUR_TT_DRAW_ID";
    public static final String TT_REWARD_ID = "YOUR_TT_REWARD_ID";

    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_FEED_ID = "YOUR_GDT_FEED_ID";
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";

    public static final String BAIDU_APP_KEY = "YOUR_BAIDU_APP_KEY";
    public static final String BAIDU_SPLASH_ID = "YOUR_BAIDU_SPLASH_ID";
    public static final String BAIDU_FEED_ID = "YOUR_BAIDU_FEED_ID";
    public static final String BAIDU_BANNER_ID = "YOUR_BAIDU_BANNER_ID";
    public static final String BAIDU_INTERSTITIAL_ID = "YOUR_BAIDU_INTERSTITIAL_ID";
    public static final String BAIDU_REWARD_ID = "YOUR_BAIDU_REWARD_ID";
    public static final String BAIDU_NATIVE_ID = "YOUR_BAIDU_NATIVE_ID";
    public static final String BAIDU_WALL_ID = "YOUR_BAIDU_WALL_ID";
    public static final String BAIDU_VIDEO_ID = "YOUR_BAIDU_VIDEO_ID";
    public static final String BAIDU_NEWS_ID = "YOUR_BAIDU_NEWS_ID";
    public static final String BAIDU_LIST_ID = "YOUR_BAIDU_LIST_ID";

    public static final String TT_DEFAULT_SPLASH_ID = "YOUR_TT_DEFAULT_SPLASH_ID";
    public static final String TT_DEFAULT_VIDEO_ID = "YOUR_TT_DEFAULT_VIDEO_ID";
    public static final String TT_NATIVE_ID = "YOUR_TT_NATIVE_ID";
    public static final String TT_NEWS_ID = "YOUR_TT_NEWS_ID";

    public static final String AD_SECRET_KEY = "YOUR_AD_SECRET_KEY";


    /**
     * Looks the key up on each call instead of caching it. TT_APP_ID above is not consulted, so a
     * missing config key is not replaced by that constant here.
     */
    public static String getTtAppId() {
        return AppConfig.getInstance().getString("cfg_tt_ad_app_id");
    }

    public static String getTtDrawAdId() {
        return AppConfig.getInstance().getString("cfg_tt_ad_video_draw_ad_id");
    }

    public static String getTtRewardAdId() {
        return AppConfig.getInstance().getString("cfg_tt_ad_down_reward_id");
    }

    public static String getGdtAppId() {
        return AppConfig.getInstance().getString("cfg_gdt_ad_app_id");
    }

    public static String getGdtFeedAdId() {
        return AppConfig.getInstance().getString("cfg_gdt_ad_feed_ad_id");
    }

    public static String getGdtSplashAdId() {
        return AppConfig.getInstance().getString("cfg_gdt_ad_splash_ad_id");
    }

    /**
     * Unlike the getters above, returns the fixed constant rather than a config lookup.
     */
    public static String getTtDefaultSplashId() {
        return TT_DEFAULT_SPLASH_ID;
    }

    public static String getTtDefaultVideoId() {
        return TT_DEFAULT_VIDEO_ID;
    }


    /**
     * With SOURCE retention the annotation is dropped at compile time. With an empty body it only
     * marks intent and restricts no int values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdType {
    }

    /**
     * Plain ints, so nothing checks that an argument is one of these codes.
     */
    public static final int AD_TYPE_SPLASH = 1;
    public static final int AD_TYPE_FEED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdState {

    }

    public static final int AD_STATE_IDLE = 0;
    public static final int AD_STATE_LOADED = 1;

    /**
     * -1 differs from every other code in this class, since all of them are 0 or above.
     */
    public static final int AD_ERROR_NONE = -1;
}
