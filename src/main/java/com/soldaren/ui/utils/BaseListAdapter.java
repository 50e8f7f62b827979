package com.soldaren.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;

/**
 * Base of the list adapters. The list screen drives it through init, setList, setListState and
 * release; subclasses override the hooks they need (each does nothing here).
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /** What the list shows: its rows, a loading row or a failure row. */
    public enum ListState {
        LIST_LOADING, LIST_CONTENT, LIST_FAILED
    }

    protected ListState listState = ListState.LIST_LOADING;

    /** Starts listening to the events the adapter redraws on. */
    public void init() {
        registerObservers();
        registerObserver();
    }

    /** Stops listening; the adapter is not used afterwards. */
    public void release() {
        unregisterObservers();
        unregisterObserver();
    }

    public void setListState(ListState state) {
        listState = state;
        notifyDataSetChanged();
    }

    /** Hands the list to the subclass, whichever of the hooks it overrides. */
    public void setList(DDList list) {
        setData(list);
        setListData(list);
        setRingList(list);
    }

    public void setSupportFeedAd(boolean support) {
        setAdEnabled(support);
        setFeedAdEnabled(support);
    }

    public void setData(DDList list) {
    }

    public void setListData(DDList list) {
    }

    public void setRingList(DDList list) {
    }

    public void registerObservers() {
    }

    public void unregisterObservers() {
    }

    public void registerObserver() {
    }

    public void unregisterObserver() {
    }

    public void setAdEnabled(boolean enabled) {
    }

    public void setFeedAdEnabled(boolean enabled) {
    }

    public void setLoading(boolean loading) {
    }

    public void setShowLoadingItem(boolean show) {
    }

    public void setActive(boolean active) {
    }

    public void refresh() {
    }

    public void clear() {
    }

    /** Row types of the adapters that switch on them: 0 a content row, 1 the loading row, 2 the failure row. */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return listState == ListState.LIST_CONTENT ? 0 : listState == ListState.LIST_FAILED ? 2 : 1;
    }

    /** The single row shown while loading or after a failure; a tap on the failure row retries. */
    protected View getStateView(Context context, final DDList list) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        if (listState == ListState.LIST_FAILED) {
            view.setText("加载失败，点击重试");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setListState(ListState.LIST_LOADING);
                    list.retrieveData();
                }
            });
        } else {
            view.setText("正在加载...");
        }
        return view;
    }
}
