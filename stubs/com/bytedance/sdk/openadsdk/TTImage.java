// Stand-in for the Bytedance/Pangle ad SDK's ad image (com.bytedance.sdk.openadsdk, not on Maven
// Central). No ad loads here, so no instance ever exists.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();

    boolean isValid();
}
