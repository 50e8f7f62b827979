/*
 * Screen contract that the presenter drives: a loading indicator, a video list, or an empty state.
 */
package com.soldaren.ui.video.local;

import com.soldaren.base.mvp.MvpView;

import java.util.List;

interface LocalVideoView extends MvpView {
	void showVideos(List<LocalVideoBean> videos);

	void showLoading();

	void hideLoading();

	void showEmpty();
}
