/*
 * Connects WallpaperListFragment to a WallpaperListLoader and turns loader results into view
 * calls. Code 1 leads to refreshWallpapers or showWallpapers, and anything else leads to
 * showEmpty. setArguments must run first so the loader is initialised. detachView cancels pending
 * callbacks and drops the loader.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpCallback;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.base.mvp.MvpView;

import java.util.List;

class WallpaperListPresenter extends MvpPresenter<WallpaperListPresenter.WallpaperListView> {
    private WallpaperListLoader loader;

    WallpaperListPresenter() {
        loader = new WallpaperListLoader();
    }

    void setArguments(Bundle arguments) {
        // Without arguments the loader is still initialised, using these defaults and list id 0.
        String label = "";
        int listId = 0;
        if (arguments != null) {
            label = arguments.getString("label", "");
            listId = arguments.getInt("list_id", 0);
        }
        loader.init(label, listId);
    }

    void refresh() {
        // While a request is running the view gets showError and no new request starts, so at most
        // one request runs per loader.
        if (loader.isLoading()) {
            getView().showError();
            return;
        }
        loader.refresh(new MvpCallback<List<WallpaperData>>() {
            @Override
            public void onResult(MvpResult<List<WallpaperData>> result) {
                if (result != null && result.getCode() == 1) {
                    getView().refreshWallpapers(result.getData());
                } else {
                    getView().showEmpty();
                }
            }
        });
    }

    void loadMore() {
        // Same guard as refresh, but a successful page here is appended by the view instead of
        // replacing the list.
        if (loader.isLoading()) {
            getView().showError();
            return;
        }
        loader.loadMore(new MvpCallback<List<WallpaperData>>() {
            @Override
            public void onResult(MvpResult<List<WallpaperData>> result) {
                if (result != null && result.getCode() == 1) {
                    getView().showWallpapers(result.getData());
                } else {
                    getView().showEmpty();
                }
            }
        });
    }

    @Override
    public void detachView(WallpaperListView view) {
        super.detachView(view);
        if (loader != null) {
            loader.cancel();
        }
        // The loader is gone after detach, so refresh, loadMore and setArguments must not be
        // called on this presenter again.
        loader = null;
    }

    interface WallpaperListView extends MvpView {
        void showWallpapers(List<WallpaperData> list);

        void refreshWallpapers(List<WallpaperData> list);

        void showError();

        void showEmpty();
    }
}
