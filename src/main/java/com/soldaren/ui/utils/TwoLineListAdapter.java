package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;

/**
 * A list of two-line rows (android.R.layout.simple_list_item_2) with the loading and failed rows of
 * BaseListAdapter; subclasses fill the two lines from one item.
 */
public abstract class TwoLineListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList list;

    protected TwoLineListAdapter(Context context) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        bind(list.get(position), (TextView) convertView.findViewById(android.R.id.text1),
                (TextView) convertView.findViewById(android.R.id.text2));
        return convertView;
    }

    protected abstract void bind(Object item, TextView line1, TextView line2);
}
