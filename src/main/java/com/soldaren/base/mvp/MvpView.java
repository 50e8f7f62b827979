package com.soldaren.base.mvp;

/**
 * MVP中的视图
 */
public interface MvpView {
}
