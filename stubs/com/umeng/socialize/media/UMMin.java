// Stand-in for Umeng social share's WeChat mini-program media (com.umeng.socialize, not on Maven
// Central).
package com.umeng.socialize.media;

public class UMMin {
    public UMMin(String url) {
    }

    public void setTitle(String title) {
    }

    public void setPath(String path) {
    }

    public void setUserName(String userName) {
    }

    public void setThumb(UMImage thumb) {
    }
}
