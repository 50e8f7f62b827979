// Stand-in for the Bytedance/Pangle ad SDK's constants (com.bytedance.sdk.openadsdk, not on Maven
// Central).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int NETWORK_STATE_WIFI = 4;
    public static final int NETWORK_STATE_4G = 5;
}
