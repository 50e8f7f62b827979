package com.yanzhenjie.permission.d.a;

/**
 * Told when the user comes back from the settings page.
 */
public interface Listener {

    void onResult();
}
