/*
 * Fetches the notifier JSON configuration from a fixed URL on a new background thread. The body is
 * written to "<dir>/<name>.temp", which then replaces "<dir>/<name>". The caller's callback is
 * posted to the main thread only after that rename succeeds, so it never runs on a failed or
 * partial download.
 */
package com.soldaren.ringtone.show.notifer;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.ringtone.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 配置文件下载器，配置文件为json格式
 */

public class ConfigDownloader {
    private static final String TAG = "ConfigDownloader";
    private static final String NOTIFIER_CONFIG_URL = "http://config.example/ringv1/config/notifier_config.json";

    private ConfigDownloader(){}

    /**
     * Each call starts its own thread and returns at once. Concurrent calls with the same path
     * would write the same temp file.
     */
    public static void download(final String dirPath, final String fileName, final DownloadCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    LogUtil.debug(TAG, "download start");
                    URL url = new URL(NOTIFIER_CONFIG_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Any status other than 200 ends the thread without error or callback.
                    if(conn.getResponseCode() == 200){
                        in = conn.getInputStream();

                        // The body goes to a temp file first, so an exception mid-download leaves
                        // the previous config file untouched.
                        String tempFileName = dirPath + File.separator + fileName + ".temp";
                        File tempFile = new File(tempFileName);
                        if(tempFile.exists()){
                            tempFile.delete();
                        }

                        out = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[2048];
                        int len;

                        // The in != null test is always true here, because in was just assigned;
                        // the loop ends at end of stream (-1).
                        while (in != null && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();

                        String fileInAppDir = dirPath + File.separator + fileName;
                        File inAppDirFile = new File(fileInAppDir);
                        // The old file is deleted before the rename, because renameTo may fail
                        // when the target exists; if the rename still fails, the old config is
                        // gone and no callback fires.
                        if(inAppDirFile.exists()){
                            inAppDirFile.delete();
                        }
                        LogUtil.debug(TAG, "download success");
                        if(tempFile.renameTo(inAppDirFile) && callback != null){
                            // The callback is posted to the main looper, so it runs on the UI
                            // thread rather than on this worker thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloaded();
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    LogUtil.debug(TAG, "download error");
                    e.printStackTrace();
                }finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public interface DownloadCallback{
        void onDownloaded();
    }
}
