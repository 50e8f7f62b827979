// Stand-in for the Aliyun player's cache settings (com.aliyun.player, not on Maven Central). The
// MediaPlayer-backed stand-in plays from the network and keeps no cache.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
