/*
 * Process-wide holder of the parsed notifier configuration. loadConfig downloads the remote file
 * at most once per calendar day, and after a successful download it stores the time and re-parses
 * the file. The getters parse the local file lazily whenever their section is still null.
 * parseConfig fills WakeConfig and PushConfig from the JSON, using the defaults listed above for
 * absent keys.
 */
package com.soldaren.ringtone.show.notifer;

import android.content.Context;
import android.text.TextUtils;

import com.soldaren.util.PrefsUtils;
import com.soldaren.ringtone.util.DateUtil;
import com.soldaren.ringtone.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * 读取消息通知的配置文件
 *
 * 配置文件说明（值为缺省值）
 * {
 *     "wake_config": {
 *         "interval": 5,
 *         "call_interval": 3,
 *         "time0": 8,
 *         "time1": 15,
 *         "desc": "",
 *         "action": "list",
 *         "param": "call_show"
 *     },
 *     "push_config": {
 *         "version": 0,
 *         "desc": "",
 *         "action": "search",
 *         "param": "七夕",
 *         "date": "2019080808"
 *     }
 * }
 */

public class NotifierConfiguration {
    private static final String TAG = "NotifierConfiguration";

    /**
     * The holder class is only initialised on the first getInstance call, which gives lazy,
     * thread-safe creation of the singleton.
     */
    private static class InstanceHolder{
        private static NotifierConfiguration INSTANCE = new NotifierConfiguration();
    }

    public static NotifierConfiguration getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private final String CONFIG_FILE_NAME = "notifier_config.json";
    private final String KEY_DOWNLOAD_TIME = "config_download_success_time";

    /**
     * Each field stays null until a parse finds its section, and is set back to null when a later
     * parse lacks that section.
     */
    private WakeConfig wakeConfig;
    private PushConfig pushConfig;

    private NotifierConfiguration(){

    }

    /**
     * The download time is saved only in the success callback, so a failed download is retried on
     * the next broadcast that same day.
     */
    public void loadConfig(final Context context){
        LogUtil.debug(TAG, "loadConfig");
        if(shouldDownload(context)){
            LogUtil.debug(TAG, "loadConfig: start");
            ConfigDownloader.DownloadCallback callback = new ConfigDownloader.DownloadCallback() {
                @Override
                public void onDownloaded() {
                    PrefsUtils.putLong(context, KEY_DOWNLOAD_TIME, System.currentTimeMillis());
                    loadLocalConfig(context);
                }
            };
            ConfigDownloader.download(context.getFilesDir().getAbsolutePath(), CONFIG_FILE_NAME, callback);
        }
    }

    /**
     * 一天一次
     */
    private boolean shouldDownload(Context context){
        // With no stored time, last is 0, the epoch date, which never matches today, so the first
        // call always downloads.
        long last = PrefsUtils.getLong(context, KEY_DOWNLOAD_TIME, 0);
        long current = System.currentTimeMillis();
        boolean isSameDay = DateUtil.isSameDay(new Date(current), new Date(last));
        return !isSameDay;
    }

    /**
     * A missing file returns without changing either field; a read or parse error is printed, and
     * the fields keep their previous values.
     */
    private void loadLocalConfig(Context context){
        String fileName = context.getFilesDir().getAbsolutePath() + File.separator + CONFIG_FILE_NAME;
        File file = new File(fileName);
        if(!file.exists()){
            return;
        }
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try{
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();

            byte buffer[] = new byte[2048];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();

            byte[] data = byteArrayOutputStream.toByteArray();
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String json = new String(data);
            parseConfig(json);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(byteArrayOutputStream != null){
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Malformed JSON throws in the JSONObject constructor before either field is touched. A
     * section that is present but partial gets the defaults for each missing key.
     */
    private void parseConfig(String json){
        if(TextUtils.isEmpty(json)){
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            JSONObject wakeJson = object.optJSONObject("wake_config");
            if(wakeJson != null){
                wakeConfig = new WakeConfig();
                wakeConfig.setInterval(wakeJson.optInt("interval", 5));
                wakeConfig.setCallInterval(wakeJson.optInt("call_interval", 3));
                wakeConfig.setTime0(wakeJson.optInt("time0", 8));
                wakeConfig.setTime1(wakeJson.optInt("time1", 15));
                wakeConfig.setAction(wakeJson.optString("action", "list"));
                wakeConfig.setParam(wakeJson.optString("param", "call_show"));
                wakeConfig.setDesc(wakeJson.optString("desc", "来电嗨嗨更新了一些有趣的来电视频，快打开应用试试吧"));
            }else{
                wakeConfig = null;
            }

            JSONObject pushJson = object.optJSONObject("push_config");
            if(pushJson != null){
                pushConfig = new PushConfig();
                pushConfig.setVersion(pushJson.optInt("version", 0));
                pushConfig.setAction(pushJson.optString("action", "search"));
                pushConfig.setParam(pushJson.optString("param", "七夕"));
                pushConfig.setDesc(pushJson.optString("desc", "七夕来啦，快来看看七夕动态壁纸吧"));
                pushConfig.setDate(pushJson.optString("date", "2019080808"));
            }else{
                pushConfig = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the file is absent or has no wake_config, this returns null and re-reads the file on
     * every call.
     */
    public WakeConfig getWakeConfig(Context context){
        if(wakeConfig == null){
            loadLocalConfig(context);
        }
        LogUtil.debug(TAG, "getWakeConfig : " + wakeConfig);
        return wakeConfig;
    }

    public PushConfig getPushConfig(Context context){
        if(pushConfig == null){
            loadLocalConfig(context);
        }
        LogUtil.debug(TAG, "getPushConfig : " + pushConfig);
        return  pushConfig;
    }
}
