package com.melnodex.duonewslib;

import android.os.Environment;

import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.image.ImageLoader;

/**
 * DuoNewsLib reads these fields on every getter call. The setters change a built config in place,
 * and the next read sees the change.
 */
public class NewsConfig {

    private String imgCacheDir;
    private String newsCacheDir;
    private String channel;
    private int loadingResId;
    private int errorResId;
    private int emptyResId;
    private int retryResId;
    private int pageSize;
    private boolean logEnabled;
    private boolean cacheEnabled;
    private boolean autoRefresh;
    private int maxCount = 0 ;

    private AdProvider adProvider;
    private ImageLoader imageLoader;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public String getImgCacheDir() {
        return imgCacheDir;
    }

    public void setImgCacheDir(String imgCacheDir) {
        this.imgCacheDir = imgCacheDir;
    }

    public String getNewsCacheDir() {
        return newsCacheDir;
    }

    public void setNewsCacheDir(String newsCacheDir) {
        this.newsCacheDir = newsCacheDir;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getLoadingResId() {
        return loadingResId;
    }

    public void setLoadingResId(int loadingResId) {
        this.loadingResId = loadingResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }

    public int getEmptyResId() {
        return emptyResId;
    }

    public void setEmptyResId(int emptyResId) {
        this.emptyResId = emptyResId;
    }

    public int getRetryResId() {
        return retryResId;
    }

    public void setRetryResId(int retryResId) {
        this.retryResId = retryResId;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    private NewsConfig() {
    }

    /**
     * Parameters are positional and several neighbours share a type (four resource ids, three
     * booleans). A swapped argument in build still compiles.
     */
    private NewsConfig(String imgCacheDir, String newsCacheDir, String channel,
                       int loadingResId, int errorResId, int emptyResId, int retryResId,
                       int pageSize, boolean logEnabled, boolean cacheEnabled,
                       boolean autoRefresh, AdProvider adProvider, ImageLoader loader, int maxCount) {
        this.imgCacheDir = imgCacheDir;
        this.newsCacheDir = newsCacheDir;
        this.loadingResId = loadingResId;
        this.errorResId = errorResId;
        this.emptyResId = emptyResId;
        this.retryResId = retryResId;
        this.channel = channel;
        this.logEnabled = logEnabled;
        this.cacheEnabled = cacheEnabled;
        this.autoRefresh = autoRefresh;
        this.adProvider = adProvider;
        this.imageLoader = loader;
        this.pageSize = pageSize;
        this.maxCount = maxCount ;
    }

    /**
     * Fields not set keep these defaults. DuoNewsLib.init(Application) builds from an untouched
     * Builder.
     */
    public static class Builder {
        /**
         * Both cache paths are computed when the Builder is created, from the external storage
         * root. For example, root /storage/emulated/0 gives
         * /storage/emulated/0/duonewslib/cailing/imgcache/, ending in a slash.
         */
        private String imgCacheDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/duonewslib/cailing/imgcache/";
        private String newsCacheDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/duonewslib/cailing/newsCache/";
        private String channel = "";

        /**
         * Default placeholder resources come from AppResources.ColorRes, and so does the default
         * page size below.
         */
        private int loadingResId = AppResources.ColorRes.defaultLoading;
        private int errorResId = AppResources.ColorRes.defaultError;
        private int emptyResId = AppResources.ColorRes.defaultEmpty;
        private int retryResId = AppResources.ColorRes.defaultRetry;

        private boolean logEnabled = false;
        private boolean cacheEnabled = false;
        private boolean autoRefresh = false;
        private int pageSize = AppResources.ColorRes.defaultPageSize;

        /**
         * adProvider and imageLoader default to null. AdHelper handles a null provider, while
         * getImageLoader passes null through.
         */
        private AdProvider adProvider;

        private ImageLoader imageLoader;

        /**
         * Stays 0 unless setMaxCount is called.
         */
        private int maxCount = 0 ;

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setImgCacheDir(String imgCacheDir) {
            this.imgCacheDir = imgCacheDir;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setNewsCacheDir(String newsCacheDir) {
            this.newsCacheDir = newsCacheDir;
            return this;
        }

        public Builder setLoadingResId(int loadingResId) {
            this.loadingResId = loadingResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setEmptyResId(int emptyResId) {
            this.emptyResId = emptyResId;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setRetryResId(int retryResId) {
            this.retryResId = retryResId;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setAdProvider(AdProvider adProvider) {
            this.adProvider = adProvider;
            return this;
        }

        public Builder setImageLoader(ImageLoader loader) {
            this.imageLoader = loader;
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder setMaxCount(int count ){
            this.maxCount = count ;
            return  this ;
        }
        /**
         * Each build makes a new NewsConfig from the current values, so one Builder can produce
         * several configs.
         */
        public NewsConfig build() {
            return new NewsConfig(imgCacheDir, newsCacheDir, channel,
                    loadingResId, errorResId, emptyResId, retryResId,
                    pageSize, logEnabled, cacheEnabled, autoRefresh,
                    adProvider, imageLoader,maxCount);
        }
    }
}
