package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cucc.CucRingService;

/**
 * Debug screen (search "*#06#testcucc"): shows whether the China Unicom service is active and
 * its service status.
 */
public class TestCucc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        setContentView(text);
        text.setText("active: " + CucRingService.getInstance().isCucActive());
        CucRingService.getInstance().queryServiceStatus(new AsyncResultHandler() {
            @Override
            public void onResult(RequestResults.BaseResult result) {
                super.onResult(result);
                text.append("\nstatus: " + result);
                if (result instanceof RequestResults.ServiceStatus) {
                    text.append("\nswitch on: " + ((RequestResults.ServiceStatus) result).isSwitchOn());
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
