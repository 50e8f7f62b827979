package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;

/**
 * A list with the loading and failed rows of BaseListAdapter. Its rows are two lines
 * (android.R.layout.simple_list_item_2) that subclasses fill from one item, unless they make their own.
 */
public abstract class SimpleListAdapter extends BaseListAdapter {
    protected final Context context;
    protected DDList list;

    protected SimpleListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(DDList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return listState == ListState.LIST_CONTENT ? list.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return listState == ListState.LIST_CONTENT ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return listState == ListState.LIST_CONTENT ? position : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return listState == ListState.LIST_CONTENT ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (listState != ListState.LIST_CONTENT) {
            return getStateView(context, list);
        }
        return getRowView(list.get(position), convertView, parent);
    }

    protected View getRowView(Object item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        bind(item, (TextView) convertView.findViewById(android.R.id.text1),
                (TextView) convertView.findViewById(android.R.id.text2));
        return convertView;
    }

    protected void bind(Object item, TextView line1, TextView line2) {
    }
}
