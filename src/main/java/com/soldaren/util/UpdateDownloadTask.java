/*
 * Downloads an APK in the background, resuming from a partly downloaded cache file, while a custom
 * status-bar notification shows percent progress. doInBackground first validates the URL and
 * checks saved byte counts against the cache file. It then hands the URL, cache path and start
 * offset to HttpRequestUtil.downloadResumable, with this task as listener. The listener callbacks
 * persist byte counts to prefs under the cache name and publish progress. On success it installs
 * the APK; on failure it swaps the progress notification for one that reopens the main activity.
 */
package com.soldaren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldaren.base.log.Logger;
import com.soldaren.listener.PlayProgressListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import java.io.File;

/**
 * 更新客户端文件下载任务，包括文件下载和进度通知栏
 */
public class UpdateDownloadTask extends AsyncTask<Void, Integer, Boolean> implements PlayProgressListener {
    private final static String TAG = "bb";
    private Context context;
    /**
     * Static, so every task shares it; each constructor resets it to false, and while it is true
     * the progress notification and completion handling are skipped.
     */
    public static boolean cancelled;

    // 软件下载地址
    private String apkUrl;
    // 下载缓存信息
    private String cacheName;   // 缓存后的文件名
    private String cachePath;   // 缓存路径
    private boolean needDownload = false;

    // 通知ID
    private final int NOTIFY_ID_PROGRESS = 1000 + 922;
    /**
     * Failure and finish ids are 1923 and 1924, beside progress id 1922; reusing the progress id
     * makes every update replace the same entry.
     */
    private final int NOTIFY_ID_FAILED = 1000 + 923;
    private final int NOTIFY_ID_FINISHED = 1000 + 924;

    // 通知状态栏
    private NotificationManager notificationManager = null;
    // 软件下载失败提示的通知卡
    private Notification failNotification = null;
    private Notification spareNotification = null;
    // 软件下载进度更新通知卡
    private Notification progressNotification = null;

    // 当前响应进度
    private int lastProgress;
    // 软件大小
    public long totalLength;
    public long currentLength;

    /**
     * 更新App任务构造函数.
     */
    public UpdateDownloadTask(Context context, String apkUrl) {
        // -1 marks the size as unknown until prefs or onSeek supply it.
        totalLength = -1;
        currentLength = 0;

        Logger.debug(TAG, "UpdateTask start!");

        this.context = context;
        cancelled = false;
        this.apkUrl = apkUrl;

        // 获取通知栏系统服务
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 准备下载东西.
     * 
     * @return 下载地址不是 apk 文件时返回 false
     */
    private boolean prepareDownload() {
        // The cache name is the lowercased last URL segment, so ".../Foo.APK" gives "foo.apk";
        // anything not ending in .apk fails.
        this.cacheName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        cacheName = cacheName.toLowerCase();
        Logger.debug(TAG, "mCacheName = " + cacheName);

        if (!cacheName.endsWith(".apk")) {
            return false;
        }

        cachePath = CacheFile.getCacheDir() + cacheName;
        Logger.debug(TAG, "download soft: cachePath = " + cachePath);

        // 检测缓存文件是否存在
        totalLength = PrefsUtils.getLong(context, cacheName + ":total", -1);
        currentLength = PrefsUtils.getLong(context, cacheName + ":current", 0);
        Logger.debug(TAG, "download soft: totalLength = " + totalLength + "; currentLength = " + currentLength);

        // Saved counts decide the resume point. Total 1000 and current 400 with a 400-byte file
        // resumes at 400. A file of any other length restarts at 0 and keeps the total. Current
        // above total resets both. Current equal to total with a matching file skips the download.
        needDownload = true;
        if (totalLength > 0 && currentLength >=0 ) {
            if (currentLength <= totalLength) {
                File file = new File(cachePath);
                if (file.exists() && file.canWrite() && file.isFile()) {
                    if (file.length() == currentLength) {
                        if (currentLength == totalLength) {
                            needDownload = false;
                        }
                        return true;
                    }
                }
                currentLength = 0;
            } else {
                currentLength = 0;
                totalLength = -1;
            }
        }
        return true;

    }

    /**
     * 创建进度通知
     */
    private void showProgressNotification(int progress) {
        // Nothing is posted once cancelled is set, which leaves progressNotification null.
        if (cancelled) {
            return;
        }

        Intent intent = new Intent(context, RingToneMelnodexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Built from a RemoteViews layout and kept in a field, so onProgressUpdate can change the
        // bar and re-post it under the same id.
        progressNotification = new Notification(R.drawable.icon_download, "铃声多多",
                System.currentTimeMillis());
        Logger.debug(TAG, "package name: " + context.getPackageName());
        progressNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        progressNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notif);
        progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, progress, false);
        progressNotification.contentView.setTextViewText(R.id.down_tv, "正在下载铃声多多...");
        notificationManager.notify(NOTIFY_ID_PROGRESS, progressNotification);
    }

    /**
     * @action 更新客户端名任务开始执行前的初始化操作.
     */
    @Override
    protected void onPreExecute() {
        showProgressNotification(0);
    }

    /**
     * 执行更新客户端任务.
     * 
     * @return 是否下载成功
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        if (!prepareDownload()) {
            return Boolean.valueOf(false); // 错误的Url，下载失败
        }
        // A complete cache file skips the network and reports 100 percent straight away.
        if (!needDownload) {
            publishProgress(100, 100);
            return Boolean.valueOf(true); // 下载已经完成
        }

        // Resumes at currentLength; the callbacks below receive the progress as this task.
        boolean result = HttpRequestUtil.downloadResumable(apkUrl, cachePath, currentLength, this);
        return Boolean.valueOf(result);
    }

    /**
     * @action 更新客户端任务执行结束后的清理工作.
     * @param result
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled task leaves notifications alone and never installs.
        if (cancelled) {
            return;
        }
        notificationManager.cancel(NOTIFY_ID_PROGRESS);
        if (!result.booleanValue()) {
            Intent intent = new Intent(context, RingToneMelnodexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extra lets the reopened activity tell it was started by a failed update.
            intent.putExtra("update_fail", "yes");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.melnodex_icon);
            builder.setTicker("下载失败");
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle("铃声多多");
            builder.setContentText("铃声多多下载失败，请稍后再试");
            builder.setContentIntent(pendingIntent);
            failNotification = builder.build();
            notificationManager.notify(NOTIFY_ID_FAILED, failNotification);
        } else {
            PhoneUtil.installApk(cachePath);
        }
    }

    /**
     * values[1] is the percent; every call in this class passes 100 as values[0].
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // 更新进度
        Logger.debug(TAG, "onProgressUpdate: progress = " + values[1]);
        // Null when onPreExecute posted nothing because the task was already cancelled.
        if (progressNotification != null) {
            progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, values[1], false);
            notificationManager.notify(NOTIFY_ID_PROGRESS, progressNotification);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPosition(long currentPos) {
        // Percent is bytes over total times 100, so 2,500,000 of 10,000,000 gives 25. The count is
        // saved and published only when the percent changes, which keeps prefs writes and
        // notification updates to about one per percent.
        currentLength = currentPos;
        int progress = (int) (currentPos * 100f / totalLength);
        if (progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        Logger.debug(TAG, "onDownloadProgtess, downSize = " + currentPos + ", totalSize = " + totalLength + ", progress = "
                + lastProgress);
        PrefsUtils.putLong(context, cacheName + ":current", currentPos);
        publishProgress(100, lastProgress);
    }

    /**
     * Marks the saved current count equal to the total so a later run treats the file as complete,
     * and fills the bar.
     */
    @Override
    public void onStart() {
        Logger.debug(TAG, "onDownloadFinish");
        PrefsUtils.putLong(context, cacheName + ":current", totalLength);
        publishProgress(100, 100);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSeek(long totalSize) {
        // Persists the reported size; when it differs from the remembered total, the in-memory
        // resume offset goes back to 0.
        Logger.debug(TAG, "onDownloadStart, totalsize:" + totalSize);
        PrefsUtils.putLong(context, cacheName + ":total", totalSize);
        // 重新计算总长度
        if (totalLength != totalSize) {
            totalLength = totalSize;
            currentLength = 0;
        }
    }

}
