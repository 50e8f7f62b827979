// Stand-in for Umeng social share's music media (com.umeng.socialize, not on Maven Central).
package com.umeng.socialize.media;

public class UMusic {
    public UMusic(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setmTargetUrl(String targetUrl) {
    }

    public void setDescription(String description) {
    }
}
