/*
 * Finds a row's child views and keeps them in a SparseArray stored as the row's unkeyed tag, so
 * rebinding a recycled row skips repeated findViewById searches.
 */
package com.soldaren.ui.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    // Caches looked-up child views in the layout's tag
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View layout, int id) {
        @SuppressWarnings({ "rawtypes" })
        SparseArray viewMap = (SparseArray) layout.getTag();
        if (viewMap == null) {
            viewMap = new SparseArray<View>();
            layout.setTag(viewMap);
        }
        View view = (View) viewMap.get(id);
        if (view == null) {
            view = layout.findViewById(id);
            viewMap.put(id, view);
        }

        return (T) view;
    }
}
