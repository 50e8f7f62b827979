/*
 * Asks HomeTabRepository for the tab list and forwards it to the attached view. Result code 1
 * counts as success, and any other code goes to showError.
 */
package com.soldaren.wallpaper.home;

import com.soldaren.base.bean.PhotoTabData;
import com.soldaren.base.mvp.MvpCallback;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.base.mvp.MvpView;

import java.util.List;

class WallpaperHomePresenter extends MvpPresenter<WallpaperHomePresenter.WallpaperHomeView> {

    private HomeTabRepository repository = new HomeTabRepository();

    void loadTabs() {
        repository.loadTabs(new MvpCallback<List<PhotoTabData>>() {
            @Override
            public void onResult(MvpResult<List<PhotoTabData>> result) {
                // The repository answers inside loadTabs, so the view is updated before loadTabs
                // returns.
                if (result.getCode() == 1) {
                    getView().showTabs(result.getData());
                } else {
                    getView().showError();
                }
            }
        });
    }

    interface WallpaperHomeView extends MvpView {
        void showTabs(List<PhotoTabData> data);

        void showError();
    }
}
