package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;
import com.melnodex.duonewslib.ad.AdData;

import java.util.List;

/**
 * Response of the news stream API (data/stream/v3/). JSON keys are the snake_case forms of the
 * field names (see JsonParser).
 */
public class NewsBean extends BaseBean {

    private List<NewsItem> data;
    private boolean hasMore;

    public List<NewsItem> getData() {
        return data;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * One news item. Ads supplied by the host are NewsItems too (isAd() true); they use the
     * cover image, picture urls and event listener of AdData.
     */
    public static class NewsItem extends AdData {

        private long groupId;
        private String title;
        @SerializedName("abstract")
        private String abstractText;
        private String articleUrl;
        private String shareUrl;
        private String source;
        /** Seconds since the epoch. */
        private int publishTime;
        private int commentCount;
        /** 1: one image, 2: three images, 3: large image / video, other: text only. */
        private int coverMode;
        private List<CoverImage> coverImageList;
        private boolean hasVideo;
        /** Seconds. */
        private int videoDuration;
        private int videoWatchCount;
        private String label;
        private int tip;
        private boolean stick;
        private UserInfo2 userInfo;

        private boolean ad;
        private boolean displayed;

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAbstractText(String abstractText) {
            this.abstractText = abstractText;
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

        public void setPublishTime(int publishTime) {
            this.publishTime = publishTime;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getCoverMode() {
            return coverMode;
        }

        public void setCoverMode(int coverMode) {
            this.coverMode = coverMode;
        }

        public List<CoverImage> getCoverImageList() {
            return coverImageList;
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

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getTip() {
            return tip;
        }

        public boolean isStick() {
            return stick;
        }

        public UserInfo2 getUserInfo() {
            return userInfo;
        }

        public boolean isAd() {
            return ad;
        }

        public void setAd(boolean ad) {
            this.ad = ad;
        }

        public boolean isDisplayed() {
            return displayed;
        }

        public void setDisplayed(boolean displayed) {
            this.displayed = displayed;
        }

        public static class CoverImage {

            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class UserInfo2 {

            private String name;
            private String avatarUrl;
            private int followerCount;

            public String getName() {
                return name;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public int getFollowerCount() {
                return followerCount;
            }
        }
    }
}
