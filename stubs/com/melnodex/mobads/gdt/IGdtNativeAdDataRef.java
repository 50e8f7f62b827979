// Stand-in for the DuoMob ad bridge's GDT ad (com.melnodex.mobads, not available here). No ad
// loads, so no instance ever exists.
package com.melnodex.mobads.gdt;

public interface IGdtNativeAdDataRef {
}
