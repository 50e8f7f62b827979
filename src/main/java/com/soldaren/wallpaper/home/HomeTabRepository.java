/*
 * Builds a fixed list of three tabs with ids 0, 3 and 1, in that display order, and passes it to
 * the listener as a successful result before returning.
 */
package com.soldaren.wallpaper.home;

import com.soldaren.base.bean.PhotoTabData;
import com.soldaren.base.mvp.MvpCallback;
import com.soldaren.base.mvp.MvpResult;

import java.util.ArrayList;
import java.util.List;

public class HomeTabRepository {

    public void loadTabs(final MvpCallback<List<PhotoTabData>> listener) {
        List<PhotoTabData> tabData = new ArrayList<>(3);
        tabData.add(new PhotoTabData().setName("").setId(0));
        tabData.add(new PhotoTabData().setName("").setId(3));
        tabData.add(new PhotoTabData().setName("").setId(1));
        listener.onResult(MvpResult.success(tabData));
    }
}
