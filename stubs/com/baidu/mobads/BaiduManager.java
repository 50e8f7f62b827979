// Stand-in for the Baidu mobads SDK's initialiser (com.baidu.mobads, not on Maven Central).
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {
    public static void init(Context context) {
    }
}
