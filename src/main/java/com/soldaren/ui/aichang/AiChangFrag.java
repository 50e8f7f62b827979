/*
 * Shows a fixed layout and reports this page's start and end to the analytics agent, counting the
 * page as shown only when it is both resumed and marked visible to the user. setUserVisibleHint
 * routes visibility changes into onResume and onPause, so switching tabs counts as entering or
 * leaving the page. The pageStarted flag ties each onPageStart to a single onPageEnd.
 */
package com.soldaren.ui.aichang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.LazyFragment;
import com.umeng.analytics.MobclickAgent;

public class AiChangFrag extends LazyFragment {
private static final String PAGE_NAME = "AiChangFrag";
    /*
     * 保存view是否被创建
     */
private boolean viewCreated = false;
    //页面统计是否已开始
private boolean pageStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated = false;
        return inflater.inflate(R.layout.ac_view_layout, container, false);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page restarts here only when already resumed; if the hint turns true before resume,
        // the later lifecycle onResume starts it instead, because the hint is then true.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            pageStarted = true;
            MobclickAgent.onPageStart(PAGE_NAME);
            Logger.log("visible", PAGE_NAME + " visible");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause also runs each time the hint turns false, even when no start was reported, so
        // this flag stops an onPageEnd that has no matching onPageStart.
        if (pageStarted) {
            pageStarted = false;
            MobclickAgent.onPageEnd(PAGE_NAME);
            Logger.log("visible", PAGE_NAME + " invisible");
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }
}
