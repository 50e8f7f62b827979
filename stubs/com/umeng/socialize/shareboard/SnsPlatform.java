// Stand-in for Umeng social share's share board entry (com.umeng.socialize, not on Maven Central).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
