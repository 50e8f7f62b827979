// Stand-in for the Baidu mobads SDK's native error code (com.baidu.mobad, not on Maven Central).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
