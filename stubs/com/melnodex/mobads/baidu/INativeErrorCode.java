// Stand-in for the DuoMob ad bridge's Baidu error code (com.melnodex.mobads, not available here).
package com.melnodex.mobads.baidu;

public interface INativeErrorCode {
    int getErrorCode();
}
