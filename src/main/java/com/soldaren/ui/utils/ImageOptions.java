package com.soldaren.ui.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal-Image-Loader display options for the app's images: cached in memory and on disk;
 * user heads are drawn round.
 */
public class ImageOptions {
    private static ImageOptions instance;

    private final DisplayImageOptions defaultOptions;
    private final DisplayImageOptions headOptions;

    private ImageOptions() {
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        headOptions = new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    public static synchronized ImageOptions getInstance() {
        if (instance == null) {
            instance = new ImageOptions();
        }
        return instance;
    }

    public DisplayImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getDisplayOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getCategoryImageOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getCoverOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getVideoCoverOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getAdImageOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getAppAdOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getFeedAdOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getAppIconOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getUserBkgOptions() {
        return defaultOptions;
    }

    public DisplayImageOptions getUserHeadOptions() {
        return headOptions;
    }

    public DisplayImageOptions getHeadOptions() {
        return headOptions;
    }

    public DisplayImageOptions getAvatarOptions() {
        return headOptions;
    }
}
