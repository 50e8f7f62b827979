/*
 * Shows a video list for one integer user type passed in the fragment arguments. openUserPage
 * stores the type, and initList and getFromSource each read it back, so one value sets both the
 * list's cache key and the reported source.
 */
package com.soldaren.ui.video;

import android.os.Bundle;
import android.text.format.DateUtils;

import com.soldaren.base.bean.ListType;
import com.soldaren.mod.list.RingList;

/**
 * 按用户类型展示视频列表的 fragment
 */

public class AdminUserTypeVideoFragment extends VideoHomeFragment {
	private static final String EXTRA_USERTYPE = "extra_usertype";

	public static AdminUserTypeVideoFragment openUserPage(int usertype) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_USERTYPE, usertype);
		AdminUserTypeVideoFragment fragment = new AdminUserTypeVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private int loadListTypeArgument() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			return bundle.getInt(EXTRA_USERTYPE, 0);
		} else {
			return 0;
		}
	}

	@Override
	protected void initList() {
		// The list is built only once per instance and expires after ten minutes. For example,
		// user type 2 gives the key admin_usertype_video_list2 and the source usertype_video_2.
		// Missing arguments fall back to type 0.
		if (videoList == null) {
			int usertype = loadListTypeArgument();
			videoList = new RingList(
					ListType.LIST_TYPE.list_admin_usertype_video,
					"admin_usertype_video_list" + usertype, false, usertype);
			((RingList) videoList).setExpireMillis(DateUtils.MINUTE_IN_MILLIS * 10);
		}
	}

	@Override
	protected String getFromSource() {
		return "usertype_video_" + loadListTypeArgument();
	}
}
