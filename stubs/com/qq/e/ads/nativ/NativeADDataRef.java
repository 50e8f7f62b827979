// Stand-in for the Tencent GDT ad SDK's native ad data (com.qq.e, not on Maven Central). No ad
// loads here, so no instance ever exists.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    void onExposured(View view);

    void onClicked(View view);
}
