package com.soldaren.base.mvp;

import android.app.Activity;
import android.os.Bundle;

/**
 * MVP的Activity基类：设置布局后attach presenter，再初始化控件
 */
public abstract class MvpActivity extends Activity {
	private MvpPresenter presenter;
	private MvpView mvpView;

	protected abstract int getLayoutId();

	protected abstract MvpPresenter createPresenter();

	protected abstract MvpView createView();

	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		presenter = createPresenter();
		mvpView = createView();
		presenter.attachView(mvpView);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.detachView(mvpView);
		}
	}

	protected MvpPresenter getPresenter() {
		return presenter;
	}
}
