/*
 * Base fragment for lazy loading. It derives visibility from setUserVisibleHint and calls loadData
 * through onVisible each time the fragment becomes visible, unless one load was skipped with
 * setSkipLoad. Subclasses implement loadData and guard against repeat loads themselves.
 */
package com.soldaren.ui.utils;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {
    protected boolean isVisibleToUser;     //Fragment对用户是否可见
    protected boolean skipLoad;     //跳过加载数据操作

    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When skipLoad is set, a visible hint is treated as invisible: the field stays false and
        // onInvisible runs.
        if (getUserVisibleHint() && !skipLoad) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
        // This is the parameter, not the field. skipLoad is cleared on the first visible hint even
        // though that hint was skipped, so only one load is ever skipped.
        if (isVisibleToUser) {
            skipLoad = false;
        }
    }

    /**
     * Fragment对用户可见时会回调此方法
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * <pre>
     * 实现Fragment数据的缓加载
     * isVisibleToUser 一定要true前提下才能加载数据
     * skipLoad 调用setSkipLoad设置是否跳过一次数据加载。
     * </pre>
     */
    protected abstract void loadData();

    /**
     * Fragment对用户不可见时会回调此方法
     */
    protected void onInvisible() {}
}
