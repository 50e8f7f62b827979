// Stand-in for the DuoMob ad bridge's GDT listener (com.melnodex.mobads, not available here).
package com.melnodex.mobads.gdt;

import java.util.List;

public interface IGdtNativeAdListener {
    void onADLoaded(List<IGdtNativeAdDataRef> list);

    void onNoAD(IGdtAdError error);

    void onADStatusChanged(IGdtNativeAdDataRef ref);

    void onADError(IGdtNativeAdDataRef ref, IGdtAdError error);
}
