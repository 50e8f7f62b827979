package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the news search API (data/stream/search/v1/). JSON keys are the snake_case forms of
 * the field names (see JsonParser).
 */
public class SearchBean extends BaseBean {

    private List<SearchItem> data;

    public List<SearchItem> getData() {
        return data;
    }

    public static class SearchItem {

        private String title;
        private String articleUrl;
        private String shareUrl;
        private String source;
        /** Seconds since the epoch. */
        private int publishTime;
        private int commentCount;
        private int coverMode;
        @SerializedName("cover_image")
        private NewsBean.NewsItem.CoverImage coverImage2;
        private boolean hasVideo;
        private int videoDuration;
        private int videoWatchCount;
        private int tip;

        private boolean displayed;

        public String getTitle() {
            return title;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getSource() {
            return source;
        }

        public int getPublishTime() {
            return publishTime;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getCoverMode() {
            return coverMode;
        }

        public NewsBean.NewsItem.CoverImage getCoverImage2() {
            return coverImage2;
        }

        public boolean hasVideo() {
            return hasVideo;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        public int getVideoWatchCount() {
            return videoWatchCount;
        }

        public int getTip() {
            return tip;
        }

        public boolean isDisplayed() {
            return displayed;
        }

        public void setDisplayed(boolean displayed) {
            this.displayed = displayed;
        }
    }
}
