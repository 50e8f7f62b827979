// Stand-in for the Bytedance/Pangle ad SDK's privacy controller (com.bytedance.sdk.openadsdk, not
// on Maven Central).
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public abstract boolean isCanUseLocation();

    public abstract String getMacAddress();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean alist();

    public abstract String getDevImei();
}
