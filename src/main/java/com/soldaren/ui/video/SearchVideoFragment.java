/*
 * Shows video search results. It tags its list type as "search", and setVideoList swaps in a list
 * supplied by the caller.
 */
package com.soldaren.ui.video;

import android.os.Bundle;

import com.soldaren.mod.list.RingList;

/**
 * 展示搜索结果的 fragment
 */

public class SearchVideoFragment extends VideoHomeFragment {

	public static SearchVideoFragment newInstance() {
		return new SearchVideoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listType = "search";
	}

	@Override
	public void setVideoList(RingList ringList) {
		videoList = ringList;
		if (adapter != null) {
			adapter.setData(videoList);
			// The scroll to the top is flagged only when an adapter already exists to show the new
			// data.
			scrollToTopPending = true;
		}

		// Clearing hasLoadedOnce before lazyLoad makes the lazy-load path run again for the new
		// list.
		hasLoadedOnce = false;
		lazyLoad();
	}
}
