package com.soldaren.base.bean;

/**
 * 分页加载的数据列表
 */
public interface DDList {

	String getListId();

	String getBaseURL();

	ListType.LIST_TYPE getListType();

	int size();

	Object get(int pos);

	boolean isRetrieving();

	boolean hasMoreData();

	void retrieveData();

	void refreshData();

	void reloadData();

	void del(int pos);
}
