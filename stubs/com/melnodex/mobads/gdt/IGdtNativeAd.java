// Stand-in for the DuoMob ad bridge's GDT loader (com.melnodex.mobads, not available here).
package com.melnodex.mobads.gdt;

public interface IGdtNativeAd {
    void loadAD(int count);
}
