package com.melnodex.duonewslib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ui.utils.LazyFragment;

/**
 * Fragment that inflates getLayoutId(), runs initViews() once the view exists and loadData() once,
 * the first time it is both prepared and visible.
 */
public abstract class BaseFragment extends LazyFragment {

    protected String tag = getClass().getSimpleName();
    protected FragmentActivity activity;
    protected View rootView;
    protected boolean isVisible;
    protected boolean isPrepared;
    protected boolean hasLoadedOnce;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        isPrepared = true;
        isVisible = getUserVisibleHint();
        lazyLoad();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        hasLoadedOnce = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    protected void onVisible() {
        isVisible = true;
        lazyLoad();
    }

    @Override
    protected void onInvisible() {
        isVisible = false;
    }

    /** Loads once per view, when it is prepared and visible. */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || hasLoadedOnce) {
            return;
        }
        hasLoadedOnce = true;
        loadData();
    }

    protected View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
