package com.dalvevik.accessibility.rom.download;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.preferences.SharedConfig;
import com.dalvevik.accessibility.task.cloud.report.ConfigReporter;
import com.dalvevik.accessibility.utils.NetworkUtils;
import com.dalvevik.accessibility.utils.PermissionSdkUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the ROM config file when it is missing or out of date, then reports the config.
 */
public class RomConfigDownloader {
    private final String TAG = "RomConfigDownloader";
    private final String suffix = "";
    private int romVersion = 0;

    private Context mContext;
    public RomConfigDownloader() {
    }

    public void start() {
        Context context = AppContext.getInstance().getContext();
        this.mContext = context;
        this.romVersion = SharedConfig.getInstance(context).getCloudVersion();
        fetchIfNeeded();
    }

    /**
     * Decide whether to execute the download operation or report operation.
     *
     * @see #isConfigStale(Context)
     */
    private void fetchIfNeeded() {
        if (!isConfigStale(mContext)) {
            reportConfig();
        } else {
            downloadConfig();
        }
    }

    private void reportConfig() {
        new ConfigReporter().report();
    }

    /**
     * Execute the download task, then the report task.
     *
     * @see #reportConfig()
     */
    private void downloadConfig() {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return FileDownloader.downloadFile("");
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                if (isSuccess) {
                    SharedConfig.getInstance(mContext).putLong("cm_cn_permission_getconfig_time", System.currentTimeMillis());
                }
                reportConfig();
            }
        }.execute();
    }

    /**
     * Whether to execute the download task. Based on:
     * 1. if network is available.
     * 2. if local config file exists.
     * 3. if the last fetch was more than a day ago.
     *
     * @param context
     * @return is the download task should be executed.
     */
    private boolean isConfigStale(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }

        java.io.File file = new File(PermissionSdkUtil.getPermissionSdkDir() + File.separator + "cm_cn_permission.json");
        if (!file.exists()) {
            return true;
        } else {
            SharedConfig helper = SharedConfig.getInstance(context);
            long holder = helper.getLong("cm_cn_permission_getconfig_time", 0L);
            return (System.currentTimeMillis() - holder) > TimeUnit.DAYS.toMillis(1);
        }
    }
}
