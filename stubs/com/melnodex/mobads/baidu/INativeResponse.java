// Stand-in for the DuoMob ad bridge's Baidu ad (com.melnodex.mobads, not available here). No ad
// loads, so no instance ever exists.
package com.melnodex.mobads.baidu;

public interface INativeResponse {
}
