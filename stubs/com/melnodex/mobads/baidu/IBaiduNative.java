// Stand-in for the DuoMob ad bridge's Baidu loader (com.melnodex.mobads, an ad SDK that is not
// available here).
package com.melnodex.mobads.baidu;

public interface IBaiduNative {
    void makeRequest();
}
