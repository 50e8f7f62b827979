/*
 * Connects a LocalVideoView to a LocalVideoLoader. loadVideos shows the loading state and starts
 * the background query, and the loader's callbacks arrive on the main thread to update the view.
 * Detaching the view releases the loader, so results that arrive later are dropped.
 */
package com.soldaren.ui.video.local;

import android.content.Context;

import com.soldaren.base.log.Logger;
import com.soldaren.base.mvp.MvpPresenter;

import java.util.List;

class LocalVideoPresenter extends MvpPresenter<LocalVideoView> implements ListCallback<LocalVideoBean> {
	private static final String TAG = "LocalVideoPresenter";
	private LocalVideoLoader loader;
	public LocalVideoPresenter(){
		 loader = new LocalVideoLoader(this);
	}

	public void loadVideos(Context context){
		LocalVideoView view = getView();
		// getView is used without a null check here, so a view must be attached before this call.
		view.showLoading();
		loader.loadLocalVideos(context);
	}

	@Override
	public void attachView(LocalVideoView localVideoMvpView) {
		super.attachView(localVideoMvpView);
	}

	@Override
	public void detachView(LocalVideoView view) {
		super.detachView(view);
	}

	@Override
	public void onDetachView(LocalVideoView view) {
		super.onDetachView(view);
		loader.release();
	}


	@Override
	public void onLoaded(List<LocalVideoBean> localVideos) {
		LocalVideoView view = getView();
		if (view == null) {
			return;
		}
		view.hideLoading();
		// A null or empty list shows the empty state instead of the video list.
		if (localVideos != null && localVideos.size() > 0) {
			Logger.log(TAG, "load success " + localVideos.size());
			view.showVideos(localVideos);
		} else {
			view.showEmpty();
		}
	}

	@Override
	public void onFinished() {
		Logger.log(TAG, "load fail ");
		LocalVideoView view = getView();
		view.hideLoading();
	}

	@Override
	public void onFailed() {
		Logger.log(TAG, "load cancel ");
	}
}
