// Stand-in for the Tencent GDT ad SDK's banner size (com.qq.e, not on Maven Central).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
