package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.cmcc.ChinaMobileWebManager;

/**
 * Debug screen (search "*#06#testcmcc"): shows the state of the China Mobile web ringback path.
 */
public class TestCmccWeb extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        ChinaMobileWebManager manager = ChinaMobileWebManager.getInstance();
        text.setText("web enabled: " + manager.isCmccWebEnabled() + "\nready: " + manager.isReady());
    }
}
