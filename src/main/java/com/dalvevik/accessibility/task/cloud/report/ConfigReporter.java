package com.dalvevik.accessibility.task.cloud.report;

import android.content.Context;
import android.util.Log;

import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.rom.RomInfoManager;

/**
 * Reports which rom rule this device matched. The report goes to the log: the library has no
 * report address.
 */
public class ConfigReporter {

    private static final String TAG = "ConfigReporter";

    public void report() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return;
        }
        Log.d(TAG, "rom version: " + RomInfoManager.getInstance(context).getVersion(false));
    }
}
