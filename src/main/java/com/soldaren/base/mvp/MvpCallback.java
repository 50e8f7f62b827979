package com.soldaren.base.mvp;

/**
 * 异步结果回调
 */
public abstract class MvpCallback<T> {
	public abstract void onResult(MvpResult<T> result);
}
