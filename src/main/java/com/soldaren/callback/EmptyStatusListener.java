/*
 * Implements every SelectListener callback as an empty method, so an instance can be passed
 * wherever a SelectListener is required and every selection, rename or removal event is ignored.
 */
package com.soldaren.callback;

import com.soldaren.listener.SelectListener;

/**
 * SelectListener 的空实现，所有回调均不做处理
 */
public class EmptyStatusListener implements SelectListener {

    @Override
    public void onSelect(int position) {

    }

    @Override
    public void onSelectDetailed(int position, boolean isITEM, String tag, String dataType) {

    }

    @Override
    public void onNameChanged(String sText) {

    }

    @Override
    public void onNameChangedFlag(String sText, boolean bSuccess) {

    }

    @Override
    public void onRemove(int position) {

    }
}
