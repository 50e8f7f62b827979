package com.soldaren.base.mvp;

/**
 * MVP中的presenter，持有attach上的视图
 */
public class MvpPresenter<V extends MvpView> {
	private V view;

	public void attachView(V view) {
		this.view = view;
	}

	public void detachView(V view) {
		onDetachView(view);
		this.view = null;
	}

	/**
	 * 视图detach时调用，子类在此释放资源
	 */
	public void onDetachView(V view) {
	}

	/**
	 * 没有attach的视图时返回null
	 */
	public V getView() {
		return view;
	}
}
