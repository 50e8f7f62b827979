// Stand-in for the DuoMob ad bridge's Baidu listener (com.melnodex.mobads, not available here).
package com.melnodex.mobads.baidu;

import java.util.List;

public interface IBaiduNativeNetworkListener {
    void onNativeLoad(List<INativeResponse> list);

    void onNativeFail(INativeErrorCode code);
}
