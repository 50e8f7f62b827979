/*
 * Observer callback for an int mode, with two mode constants valued 1 and 2.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface ModeListener extends BaseListener {
    static final int MODE_FIRST = 1;
    static final int MODE_SECOND = 2;

    void onModeChanged(int mode);
}
