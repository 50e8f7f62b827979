/*
 * Puts the category list fragment into this fragment's layout and reports analytics page start and
 * end as the page is shown or hidden. setUserVisibleHint, onResume and onPause share the visible
 * flag, so a page end is only reported after a page start.
 */
package com.soldaren.ui.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于显示全部分类的Fragment
 */
public class CategoryFrag extends Fragment {
	private static String TAG = "CategoryFrag";
	private boolean visible = false; // fragment 是否可见

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category, container, false);
		CategoryListFrag categoryListFrag = new CategoryListFrag();

		// 添加分类列表Fragment
		if (getChildFragmentManager().findFragmentById(R.id.category_frag) == null) {
			FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
			transaction2.add(R.id.category_frag, categoryListFrag);
			// commitAllowingStateLoss does not throw if the activity has already saved its state,
			// where a plain commit would.
			transaction2.commitAllowingStateLoss();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the hint turns on while already resumed, onResume is called directly to start
		// tracking. Every other case goes to onPause, which acts only if visible was set.
		if (isVisibleToUser && isResumed()) {
			onResume();
		} else {
			onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment that is resumed but not marked visible to the user is not tracked as a page.
		if (getUserVisibleHint()) {
			visible = true;
			MobclickAgent.onPageStart(TAG); //统计页面
			Logger.debug("visible", TAG + " visible");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (visible) {
			visible = false;
			MobclickAgent.onPageEnd(TAG);
			Logger.debug("visible", TAG + " invisible");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
