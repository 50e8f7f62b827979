// Stand-in for the Baidu mobads SDK's native ad (com.baidu.mobad, not on Maven Central). No ad
// loads here, so no instance ever exists.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    List<String> getMultiPicUrls();

    boolean isAdAvailable(Context context);

    void recordImpression(View view);

    void handleClick(View view);
}
