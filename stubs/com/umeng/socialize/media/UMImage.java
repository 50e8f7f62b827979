// Stand-in for Umeng social share's image media (com.umeng.socialize, not on Maven Central).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
