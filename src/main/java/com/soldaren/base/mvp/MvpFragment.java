package com.soldaren.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * MVP的Fragment基类：先创建presenter并attach，再创建视图、初始化控件，视图创建完成后加载数据
 */
public abstract class MvpFragment extends Fragment {
	private View rootView;
	private MvpPresenter presenter;
	private MvpView mvpView;

	protected abstract int getLayoutId();

	protected abstract MvpPresenter createPresenter();

	protected abstract MvpView createView();

	protected abstract void initViews();

	protected abstract void loadData();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		presenter = createPresenter();
		mvpView = createView();
		presenter.attachView(mvpView);
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenter != null) {
			presenter.detachView(mvpView);
		}
	}

	protected MvpPresenter getPresenter() {
		return presenter;
	}

	protected View findView(int id) {
		return rootView.findViewById(id);
	}
}
