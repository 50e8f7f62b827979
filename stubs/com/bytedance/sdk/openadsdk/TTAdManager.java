// Stand-in for the Bytedance/Pangle ad SDK's manager (com.bytedance.sdk.openadsdk, not on Maven
// Central).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
