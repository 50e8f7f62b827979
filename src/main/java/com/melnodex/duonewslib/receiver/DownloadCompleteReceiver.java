package com.melnodex.duonewslib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.duonewslib.manager.DownloadPathMgr;
import com.soldaren.base.log.Logger;

import java.io.File;

/**
 * On a finished download whose path was recorded in DownloadPathMgr, opens the installer for an
 * apk file.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        String path = DownloadPathMgr.getInstance().getPath(id);
        Logger.log(TAG, "download complete: " + id + " " + path);
        if (path == null || !path.endsWith(".apk") || !new File(path).exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(install);
        } catch (Exception e) {
            Logger.log(TAG, "install failed: " + e.getMessage());
        }
    }
}
