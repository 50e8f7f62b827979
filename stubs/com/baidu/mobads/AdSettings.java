// Stand-in for the Baidu mobads SDK's settings (com.baidu.mobads, not on Maven Central).
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keys) {
    }
}
