/*
 * Observer callback delivering a loaded DDList together with an int message code.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.DDList;

public interface DDListListener extends BaseListener {
    void onDDListLoaded(DDList pData, int iMsg);
}
