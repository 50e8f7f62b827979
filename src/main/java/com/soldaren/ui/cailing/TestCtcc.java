package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.crypto.CailingManager;

/**
 * Debug screen (search "*#06#testctcc"): asks China Telecom for this SIM's number and shows the
 * answer.
 */
public class TestCtcc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        setContentView(text);
        String imsi = PhoneUtil.getImsi();
        text.setText("imsi:" + imsi);
        CailingManager.getInstance().findMdnByImsi(imsi, new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                text.append("\nresult: " + result);
                if (result instanceof RequestResults.PhoneResult) {
                    text.append("\nphone: " + ((RequestResults.PhoneResult) result).getPhone());
                }
            }

            @Override
            public void onError(RequestResults.BaseResult error) {
                super.onError(error);
                text.append("\nerror: " + error);
            }
        });
    }
}
