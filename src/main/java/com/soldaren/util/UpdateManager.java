/*
 * Downloads APK files in the background, shows their progress in the notification bar and, when a
 * download ends, either starts installation, posts a tap-to-install notification, or posts a
 * failure notification. UpdateManager is a process-wide singleton that keeps one DownloadTask per
 * URL in a synchronized map, so the same URL cannot be downloaded twice at once. Each task runs
 * the AsyncTask lifecycle: onPreExecute shows a 0% notification, doInBackground checks the cached
 * file and resumes it with an HTTP Range request, and onPostExecute or onCancelled removes the
 * task from the map. The task is also its own PlayProgressListener, so downloadFile reports totals
 * and positions back to it, and it stores the byte counts in preferences under "<cacheName>:total"
 * and "<cacheName>:current" so a later run can resume.
 */
package com.soldaren.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.listener.PlayProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    // 下载完成之后的安装模式
    public enum InstallMode {none, immediatelly, notifybar};

    /**
     * Created once by getInstance; every later caller gets the same object.
     */
    private static UpdateManager instance = null;

    /**
     * The context passed to the first getInstance call; it is used for preferences, notifications
     * and intents by every task.
     */
    private Context m_context = null;
    /**
     * Incremented for each started task, so each task gets a distinct taskId and its own
     * notification ids.
     */
    private int m_TaskSeq = 0;
    /**
     * Active tasks keyed by their URL string; it also serves as the lock for starting, cancelling
     * and finishing tasks.
     */
    private HashMap<String, DownloadTask> m_tasks = new HashMap<String, DownloadTask>();

    /**
     * Set by every startDownload call, so it reflects the most recent request; it is only read
     * when a notifybar task finishes.
     */
    private boolean installFromAd = false;

    private UpdateManager(Context context) {
        m_context = context;
    }

    /**
     * The context argument is ignored once the instance exists, so the first caller's context is
     * kept.
     */
    synchronized public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    // 启动新的下载任务
    public void startDownload(String url, String appName) {
        // Uses InstallMode.none, so the "ad_install_immediately" config setting decides how
        // installation starts.
        startDownload(url, appName, InstallMode.none, false);
    }

    // 启动新的下载任务
    public void startDownload(String url, String appName, InstallMode installMode, boolean installImmediately) {
        // Parsing the URL only validates it; a malformed string returns before any state changes.
        synchronized(m_tasks) {
            try {
                URL realUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            installFromAd = installImmediately;

            // A URL that is already in the map is ignored, so a second request for an in-progress
            // download starts nothing.
            if (false == m_tasks.containsKey(url)) {
                DownloadTask task = new DownloadTask(url, appName, m_TaskSeq, installMode);
                m_tasks.put(url, task);
                m_TaskSeq++;
                task.execute();
            }
        }
    }

    // 取消所有下载任务
    public void cancelAll() {
        synchronized(m_tasks) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and
            // onCancelled removes the entry. The removal runs later on the main thread, so this
            // loop does not change the map while iterating.
            for (Map.Entry<String, DownloadTask> entry : m_tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                task.cancel(true);
            }
        }
    }

    /**
     * One download job for a single URL. Its fields record the byte progress that the listener
     * callbacks update from downloadFile.
     */
    class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements PlayProgressListener {
        private final String logTag = "UpdateTask";
        private String url;
        private String  appName;
        private String cacheName;
        private String cachePath;
        private boolean needsDownload = false;
        private InstallMode installMode = InstallMode.none;

        // 通知栏相关的常量
        private final int progressNotifyId = 1922; // 下载进度通知id
        /**
         * Each notification id is a base plus taskId, so tasks do not replace each other's
         * notifications; for example, task 2 uses 1924, 2924 and 3924.
         */
        private final int failNotifyId = 2922; // 下载失败id
        private final int finishNotifyId = 3922; // 下载完成id
        private NotificationManager notificationManager = null;
        private Notification failNotification = null;
        private Notification finishNotification = null;
        private Notification progressNotification = null;

        // 保存进度信息
        private int lastPercent;
        /**
         * -1 means the full size is not known yet; onSeek fills it in once the server replies.
         */
        public long totalLength = -1;
        /**
         * Number of bytes already in the cache file. prepareCacheInfo reads it as the resume
         * offset.
         */
        public long currentLength = 0;
        public int taskId = 0;

        // 任务由url唯一标识
        public DownloadTask(String url, String appName, int id, InstallMode mode) {
            Logger.log(logTag, "UpdateTask start!");
            this.url = url;
            this.appName = appName;
            taskId = id;
            installMode = mode;
            notificationManager = (NotificationManager)m_context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }

        /**
         * Same as the four-argument constructor, with the install mode fixed to none.
         */
        public DownloadTask(String url, String appName, int id) {
            Logger.log(logTag, "UpdateTask start!");
            this.url = url;
            this.appName = appName;
            taskId = id;
            installMode = InstallMode.none;
            notificationManager = (NotificationManager)m_context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }

        // 清除缓存信息
        private void clearCache() {
            // Resets both the stored and in-memory counters before the file is deleted, so a later
            // run does not trust a partial file.
            totalLength = -1;
            PrefsUtils.putLong(m_context, cacheName + ":total", -1);
            currentLength = 0;
            PrefsUtils.putLong(m_context, cacheName + ":current", 0);
            // 删除缓存内容
            FileUtils.delete(cachePath);
        }

        // 检查缓存信息，始终返回true。
        // 如果cache无效，则会删除cache中的信息。
        private boolean prepareCacheInfo() {
            // Starts the download from scratch only when the stored counters are inconsistent with
            // each other or with the file on disk.
            boolean shouldClearCache = false;

            // 获取本地缓存文件的url映射名
            cacheName = url.substring(url.lastIndexOf("/") + 1);
            // The cache file name is the last URL segment in lowercase, so a URL ending in
            // /files/Game.APK maps to game.apk. Any other ending uses the URL's hashCode plus
            // ".apk", so the same URL always maps to the same file.
            cacheName = cacheName.toLowerCase();
            if (!cacheName.endsWith(".apk")) {
                Logger.log(logTag, "url not end with apk, user url hash to cache");
                cacheName = url.hashCode() + ".apk";
            }

            Logger.log(logTag, "mCacheName = " + cacheName);

            cachePath = CacheFile.getCacheDir() + cacheName;
            Logger.log(logTag, "download soft: cachePath = " + cachePath);

            totalLength = PrefsUtils.getLong(m_context, cacheName + ":total", -1);
            currentLength = PrefsUtils.getLong(m_context, cacheName + ":current", 0);

            Logger.log(logTag, "download soft: totalLength = " +totalLength + "; currentLength = " + currentLength);
            needsDownload = true;
            // Checks only run when a positive total was stored. If it was not, nothing is cleared
            // and the download resumes from the stored current value, which defaults to 0.
            if ((totalLength > 0) && (currentLength >= 0)) {
                // For example, current 12000 with total 10000 cannot come from a real download, so
                // both counters are reset.
                if (currentLength > totalLength) {
                    // db中的数据非法，所以即使有cache，也不使用cache内容
                    currentLength = 0;
                    totalLength = -1;
                    shouldClearCache = true;
                } else {
                    File cache = new File(cachePath);
                    // A resume writes into the existing file, so it must exist, be writable and be
                    // a regular file.
                    if ((!cache.exists()) || (!cache.canWrite()) || (!cache.isFile())) {    //缓存文件访问失败
                        currentLength = 0;
                        totalLength = -1;
                        shouldClearCache = true;
                    } else {
                        // 有效缓存数据
                        if (currentLength == totalLength) {
                            // 确实在db中表明已经下载完毕，再判断一下fs。
                            if (cache.length() == currentLength) {
                                // fs也表明已经下载完毕，所以这次就没有必要重新下载了。
                                needsDownload = false;
                            }
                            // file系统与db信息不同步，所以还需要重新下载。
                            else {
                                // The counters say the download finished but the file size
                                // differs, so the download starts again from 0. When current is
                                // below total, no branch resets anything and the download resumes
                                // from currentLength.
                                currentLength = 0;
                                totalLength = -1;
                                shouldClearCache = true;
                            }
                        }
                    }
                }

                if (shouldClearCache) {
                    clearCache();
                }
            }

            return true;
        }

        /**
         * Builds a new notification each time it is called. onProgressUpdate later changes the
         * progress bar in the stored progressNotification and re-posts it under the same id.
         */
        private void showProgressNotification(int percent) {
            String title = appName;

            // Tapping the notification opens the class of the stored context, and SINGLE_TOP
            // reuses the existing instance if it is on top.
            Intent notificationIntent = new Intent(m_context, m_context.getClass());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            progressNotification = new Notification(R.drawable.icon_download, title, System.currentTimeMillis());
            Logger.log(logTag, "package name: " + m_context.getPackageName());
            PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
            progressNotification.contentIntent = contentIntent;
            progressNotification.contentView = new RemoteViews(m_context.getPackageName(), R.layout.download_notif);
            progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, percent, false);
            progressNotification.contentView.setTextViewText(R.id.down_tv, "正在下载" + appName);
            notificationManager.notify(taskId + progressNotifyId, progressNotification);
        }


        /**
         * Streams the URL into path starting at start_pos and reports progress through the
         * listener. It returns false on a missing length or an I/O error, and true on completion
         * or cancellation.
         */
        public boolean downloadFile(String purl, String path, long start_pos, PlayProgressListener listener) {
            Logger.log(logTag, "download soft: url = " + purl);
            Logger.log(logTag, "download soft: path = " + path);
            Logger.log(logTag, "start_pos = " + start_pos);
            try {
                URL url = new URL(purl);
                HttpURLConnection conn;    //建立到服务器的连接
                conn = (HttpURLConnection) url.openConnection();
                Logger.log(logTag, "download soft: conn = " + conn.toString());

                // Asks the server for bytes from start_pos to the end, so that getContentLength is
                // the remaining size, not the whole file.
                conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");    //设置断点续传

                //连接
                conn.connect();
                Logger.log(logTag, "download soft: connect finished!");

                // getContentLength returns -1 when the server gives no length, which this treats
                // as a failure.
                int filesize = conn.getContentLength();
                if (filesize <= 0) {
                    Logger.log(logTag, "download soft: filesize Error! filesize= " + filesize);
                    if (listener != null) {
                        listener.onProgress(0);
                    }
                    return false;
                }
                // For example, resuming at 4000 with 6000 bytes remaining gives a total of 10000.
                long totalsize = start_pos + filesize;

                // 检查url是否已经更改，如果更改，则需要从头开始才行。
                if ((start_pos != 0) && (totalLength > 0) && (totalsize != totalLength)) {
                    // 检测到url指向的文件已经变化，则需要重新请求url了
                    Logger.log(logTag, "Error! the URL filesize changed! filesize = " + filesize + ", start = "
                        + start_pos + ", totalsize = " + totalLength);
                    // The computed total differs from the stored one, so the remote file has
                    // changed and the partial bytes cannot be reused. The cache is cleared and a
                    // fresh request is made from offset 0.
                    start_pos = 0;

                    // 清除数据库中原有的数据
                    clearCache();

                    // 重新请求
                    conn.disconnect();conn = (HttpURLConnection) url.openConnection();
                    Logger.log(logTag, "download soft: conn = " + conn.toString());

                    conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");    //设置断点续传

                    //连接
                    conn.connect();
                    Logger.log(logTag, "download soft: connect finished!");

                    filesize = conn.getContentLength();

                    if (filesize <= 0) {
                        Logger.log(logTag, "download soft: filesize Error! filesize= " + filesize);
                        if (listener != null) {
                            listener.onProgress(0);
                        }
                        return false;
                    }
                    totalsize = start_pos + filesize;
                }

                // 通知文件总长度
                if (listener != null) {
                    // onSeek stores the total, and it must run before any onPosition call because
                    // onPosition divides by totalLength.
                    listener.onSeek(totalsize);
                }

                // A cancelled task returns true without opening the stream. AsyncTask then calls
                // onCancelled, not onPostExecute, so no install or failure notification is shown.
                if (isCancelled()) {
                    if (listener != null) {
                        listener.onPause();
                    }
                    return true;
                }

                Logger.log(logTag, "download soft: filesize = " + filesize);

                //输入流
                InputStream in = conn.getInputStream();

                RandomAccessFile file = new RandomAccessFile(path, "rw");
                // Writes continue at the resume offset, so the bytes already in the cache file are
                // kept.
                file.seek(start_pos);

                byte[] buffer = new byte[10240]; //缓存空间为10K
                int ch = 0;
                // Each chunk of up to 10240 bytes is written and then reported through onPosition.
                // Cancellation is checked between chunks, so at most one more chunk is written
                // after cancel.
                while ((ch = in.read(buffer, 0, 10 * 1024)) > 0) {
                    file.write(buffer, 0, ch);
                    start_pos += ch;
                    if (listener != null) {
                        listener.onPosition(start_pos);
                    }

                    if (isCancelled()) {
                        if (listener != null) {
                            listener.onPause();
                        }
                        break;
                    }
                }

                file.close();
                conn.disconnect();
                // onStart marks the download as complete, so it is skipped when the loop ended
                // because of cancellation.
                if (listener != null && isCancelled() == false) {
                    listener.onStart();
                }
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onProgress(0);
                }
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onProgress(0);
                }
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            Logger.log(logTag, "UPdateTask: onPreExecute");
            // Posts the 0% notification on the main thread before any background work starts.
            showProgressNotification(0);
        }

        @Override
        protected void onCancelled() {
            // On cancellation this is the only place the URL leaves the map, which allows the same
            // URL to be started again.
            synchronized (m_tasks) {
                m_tasks.remove(this.url);
            }
        }

        /**
         * Removes the progress notification itself because, once cancelled, onPostExecute does not
         * run to remove it.
         */
        public void cancelDownload() {
            Logger.log(logTag, "cancelDownload");
            // 取消下载时会取消通知栏相应任务创建的通知栏
            notificationManager.cancel(taskId + progressNotifyId);
            // 退出任务
            this.cancel(true);
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.log(logTag, "UPdateTask: doInBackground");
            if (!prepareCacheInfo()) {
                Logger.log(logTag, "getCacheInfo failed");
                return false;
            }

            // The cache already holds the complete file, so no request is sent. Returning true
            // leads onPostExecute to the install handling for the cached file.
            if (!needsDownload) {
                publishProgress(100, 100); //发布进度
                Logger.log(logTag, "已经下载完毕，不需要下载了");
                return true;
            }

            Logger.log(logTag, "准备开始下载");

            boolean result = downloadFile(url, cachePath, currentLength, this);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Held while posting notifications and removing this task, so startDownload cannot add
            // the same URL again in between.
            synchronized (m_tasks) {
                // 结束时删除通知栏的提示！
                notificationManager.cancel(taskId + progressNotifyId);
                // A false result comes from a missing content length or an I/O error in
                // downloadFile. Tapping this notification reopens the context's class with the
                // extra update_fail=yes.
                if (!result) {
                    // 下载失败，设置failNotification
                    // 下载失败，点击后重新打开当前界面
                    Intent notificationIntent = new Intent(m_context, m_context.getClass());
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notificationIntent.putExtra("update_fail", "yes");
                    PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
                    builder.setSmallIcon(R.drawable.melnodex_icon);
                    builder.setTicker("下载失败");
                    builder.setWhen(System.currentTimeMillis());
                    builder.setAutoCancel(true);
                    builder.setContentTitle(appName);
                    builder.setContentText(appName + "下载失败，请稍后再试");
                    builder.setContentIntent(contentIntent);
                    failNotification = builder.build();
                    notificationManager.notify(taskId + failNotifyId, failNotification);
                } else {
                    /**
                     * 下载结束后的设置
                     * none: 根据服务端配置ad_install_immediately决定立即安装或通知栏点击安装
                     * immediatelly： 立即安装
                     * notifybar: 通过通知栏点击安装
                     */
                    if (InstallMode.none == installMode) {
                        // A missing setting counts as "true", so only an explicit "false" (in any
                        // letter case) defers installation to the notification.
                        String immediatelly = AppConfig.getInstance().getString("ad_install_immediately");
                        if (immediatelly == null) {
                            immediatelly = "true";
                        }
                        if (immediatelly.equalsIgnoreCase("false")) {
                            // 安装提示是点击通知栏信息之后弹出
                            showFinishNotification();
                        } else {
                            // 安装提示是下载完成后立即弹出
                            PhoneUtil.installApk(cachePath);
                        }
                    } else if (InstallMode.immediatelly == installMode) {
                        // 安装提示是下载完成后立即弹出
                        PhoneUtil.installApk(cachePath);
                    } else if (InstallMode.notifybar == installMode) {
                        // When the latest request asked for it, it also sends a local broadcast
                        // with the APK path and name. The tap-to-install notification is posted
                        // either way.
                        if(installFromAd){
                            Intent intent_local = new Intent();
                            intent_local.setAction("install_apk_from_start_ad");
                            intent_local.putExtra("PackagePath", cachePath);
                            intent_local.putExtra("PackageName", appName);
                            if ( m_context != null){
                                LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent_local);
                                Logger.log(logTag, "send broadcast");
                            }
                        }
                        // 安装提示是点击通知栏信息，然后再弹出
                        showFinishNotification();
                    }
                }

                // Runs after every branch, so a finished or failed URL can be downloaded again.
                m_tasks.remove(this.url);
            }
        }

        /**
         * Tapping the notification opens the cached file with an ACTION_VIEW intent typed as an
         * Android package, which starts the system installer. Auto-cancel removes the notification
         * after the tap.
         */
        private void showFinishNotification() {
            //安装文件的意图
            Intent installapkIntent = new Intent(Intent.ACTION_VIEW);
            installapkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installapkIntent.setDataAndType(Uri.fromFile(new File(cachePath)), "application/vnd.android.package-archive");
            installapkIntent.putExtra("down_finish", "yes");
            PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, installapkIntent, 0);//点击之后就开始安装.apk文件了

            //下载完成就会提示 文件的意图
            NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
            builder.setSmallIcon(R.drawable.melnodex_icon);
            builder.setTicker("下载完毕");
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle(appName);
            builder.setContentText(appName + "下载完成，点击安装");
            builder.setContentIntent(contentIntent);
            finishNotification = builder.build();
            notificationManager.notify(taskId + finishNotifyId, finishNotification);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Updates that are queued before cancellation are dropped, so they do not post the
            // progress notification again after cancelDownload has removed it.
            if (isCancelled()) {
                return;
            }
            Logger.log(logTag, "onProgressUpdate: progress = " + progress[1]);
            if (progressNotification != null) {
                // progress[1] is the percent; the first value is always passed as 100 by the
                // callers in this class.
                progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, progress[1], false);
                notificationManager.notify(taskId + progressNotifyId, progressNotification);
            }
        }

        @Override
        public void onStart() {
            // Saves the current count as the total so that prepareCacheInfo sees a finished
            // download on its next run, then sets the bar to 100%.
            PrefsUtils.putLong(m_context, cacheName + ":current", totalLength );
            publishProgress(100, 100); //发布进度
        }

        @Override
        public void onProgress(int percent) {

        }

        @Override
        public void onPosition(long pos) {
            currentLength = pos;
            // For example, pos 5000000 of 10000000 gives 50. Because lastPercent starts at 0, a
            // first chunk that stays under 1% publishes nothing.
            int percent = (int) (pos * 100.0F / totalLength);
            if (lastPercent == percent) {
                return;
            }

            publishProgress(100, percent); //发布进度
            // Saves the resume point only at multiples of 5%, so a resumed download may fetch
            // again the bytes written since the last save.
            if (percent > 0 && percent % 5 == 0) {
                // 每隔5%在db中更新一下进度信息
                PrefsUtils.putLong(m_context, cacheName + ":current", pos);
            }
            lastPercent = percent;
        }

        @Override
        public void onSeek(long total) {
            // The stored total is what prepareCacheInfo and the next downloadFile use to detect a
            // changed remote file.
            PrefsUtils.putLong(m_context, cacheName + ":total", total);
            // A different total resets the in-memory counter, because the old byte count no longer
            // applies to the new file.
            if (totalLength != total) {
                totalLength = total;
                currentLength = 0;
            }
        }

        @Override
        public void onPause() {

        }
    }
}
