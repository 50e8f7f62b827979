/*
 * Counts video plays for ad pacing. The stored count is loaded on construction and incremented in
 * memory, and it is written back only when save is called. isAdDue combines the ad switch with a
 * configured threshold, both read once per instance.
 */
package com.soldaren.ui.video;

import android.content.Context;

import com.soldaren.util.AdUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.AppConfig;

public class PlayCounter {
    private static final String PLAY_COUNT_KEY = "duoshow_video_play_count";
    private int playCount = 0;
    private boolean adEnabled = AdUtils.isQihuAdEnabled();
    /**
     * The threshold comes from app config, with 50 as the default.
     */
    private final int maxCount = AppConfig.getInstance().getInt("draw_ad_video_count", 50);

    PlayCounter(Context context) {
        playCount = readPlayCount(context);
    }

    public static int readPlayCount(Context context) {
        return PrefsUtils.getInt(context, PLAY_COUNT_KEY, 0);
    }

    /**
     * 增加播放次数
     */
    void increment() {
        // The cap stops the count at MAX_VALUE-1 so it never wraps to a negative value.
        if (playCount < Integer.MAX_VALUE - 1) {
            ++playCount;
        }
    }

    /**
     * 保存播放记录
     *
     * @param context context
     */
    void save(Context context) {
        PrefsUtils.putInt(context, PLAY_COUNT_KEY, playCount);
    }

    /**
     * 广告开启且播放次数达到阈值时，返回true，表示要播放广告
     *
     * @return true 播放广告；false，不需要播放广告
     */
    boolean isAdDue() {
        // With maxCount 50, a count of 49 gives false and 50 gives true. The answer stays true
        // afterwards because nothing here lowers the count.
        return adEnabled && playCount >= maxCount;
    }
}
