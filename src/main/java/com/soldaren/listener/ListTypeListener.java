/*
 * Observer callback for a list type change, giving the LIST_TYPE and a name.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.ListType;

public interface ListTypeListener extends BaseListener {
    void onListTypeChanged(ListType.LIST_TYPE type, String name) ;
}
