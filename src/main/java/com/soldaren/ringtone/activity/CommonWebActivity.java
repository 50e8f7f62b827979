package com.soldaren.ringtone.activity;

import com.soldaren.util.widget.WebViewActivity;

/**
 * The web page screen started by the ringback and settings code; it shows the "url" extra.
 */
public class CommonWebActivity extends WebViewActivity {
}
