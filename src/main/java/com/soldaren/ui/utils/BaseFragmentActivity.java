package com.soldaren.ui.utils;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
