/*
 * Holds an in-memory list of RingData filled by addRing and exposes it through DDList as a simple
 * list that never fetches. isRetrieving and hasMoreData always report false, and the delete,
 * retrieve, refresh and reload hooks do nothing.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;

import java.util.ArrayList;

public class RingDataList implements DDList {
    private ArrayList<RingData> rings = new ArrayList<>();
    private String listId;

    public RingDataList(String listId) {
        this.listId = listId;
    }

    public void addRing(RingData rd) {
        rings.add(rd);
    }

    public void clearRings() {
        rings.clear();
    }

    @Override
    public Object get(int i) {
        // An out-of-range index, such as -1 or size(), yields null instead of throwing.
        if (i >= 0 && i < rings.size()) {
            return rings.get(i);
        } else {
            return null;
        }
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public String getListId() {
        return listId;

    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_simple;
    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public int size() {
        return rings != null ? rings.size() : 0;
    }

    @Override
    public void del(int index) {

    }

    @Override
    public void retrieveData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reloadData() {

    }
}
