/*
 * Selection callbacks: name changes, optionally with a checked flag; select or remove by position;
 * and a detailed select with checked state, id and url.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface SelectListener extends BaseListener {

    void onNameChanged(String name);
    void onNameChangedFlag(String name, boolean checked);;
    void onSelect(int pos);
    void onSelectDetailed(int pos, boolean checked, String id, String url);
    void onRemove(int pos);
}
