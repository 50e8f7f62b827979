// Stand-in for Umeng social share's share board settings (com.umeng.socialize, not on Maven
// Central).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }
}
