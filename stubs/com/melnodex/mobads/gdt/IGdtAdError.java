// Stand-in for the DuoMob ad bridge's GDT error (com.melnodex.mobads, not available here).
package com.melnodex.mobads.gdt;

public interface IGdtAdError {
    int getErrorCode();

    String getErrorMsg();
}
