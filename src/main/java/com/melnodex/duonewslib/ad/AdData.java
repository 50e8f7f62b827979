package com.melnodex.duonewslib.ad;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.bean.BaseData;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 广告类数据实体
 */

public class AdData extends BaseData {

    @Expose
    private String coverImage;

    //多图广告需要使用多个图片链接进行处理，将多个图片进行显示
    @Expose
    private List<String> multiPicUrls;

    @Expose
    private AdEventListener adEvent;

    /**
     * Starts at 0 and changes only through setShowCount.
     */
    @Expose
    private int showCount = 0;

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public AdData.AdEventListener getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(AdData.AdEventListener adEvent) {
        this.adEvent = adEvent;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public List<String> getMultiPicUrls() {
        return multiPicUrls;
    }

    public void setMultiPicUrls(List<String> multiPicUrls) {
        this.multiPicUrls = multiPicUrls;
    }

    /**
     * Callbacks an ad supplies for display and clicks, plus an availability check.
     */
    public interface AdEventListener {
        void onAdShow(ViewGroup parent, View view);

        void onAdClick(View parent);

        boolean isAvailable();

    }
}
