/*
 * Abstract AdapterView item-click handler that keeps a DDList, supplied through setList, in a
 * protected field for subclasses.
 */
package com.soldaren.ui.utils;

import android.widget.AdapterView;

import com.soldaren.base.bean.DDList;

public abstract class ListItemClickListener implements AdapterView.OnItemClickListener {
	protected DDList list;
	public void setList(DDList list) {
		this.list = list;
	}
}
