/*
 * Uploads a user-made ring on a background thread and reports its state to RingDataListener
 * observers: onRingAdded first, onRingUpdated on each progress tick, onRingRemoved on success and
 * onRingChanged on failure. Progress is not measured from the transfer; a Timer raises it by one
 * every 600 ms and stops at 95. The work runs in a fixed order, getting a rid when the ring has
 * none, sending the file with CloudUploader, then reporting to the server with
 * HttpRequestUtil.uploadSuccess, and the first failed step ends it. Each outcome is also recorded
 * as a USER_RING_UPLOAD analytics event.
 */
package com.soldaren.mod.collect;

import android.text.TextUtils;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.EventCenter.ObserverCallback;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.listener.RingDataListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CloudUploader;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ThreadUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.umeng.analytics.MobclickAgent;

/**
 * 铃声上传管理器。
 * 在子线程中上传用户制作的铃声，并通知上传进度和结果。
 */
public class RingUploader {
    private static final String TAG = "RingUploader";
    /**
     * progress and uploadTimer belong to the instance, so a second upload call resets progress and
     * replaces the timer reference of the first.
     */
    private int progress;
    private Timer uploadTimer;


    /**
     * 上传铃声
     *
     * @param ringData 要上传的铃声数据
     * @param type 上传成功后通知服务器时提交的类型
     */
    public void upload(final MakeRingData ringData, final int type) {
        // Issued before the background task is queued, so the added notice comes ahead of any
        // progress.
        EventCenter.getInstance().sendNotify(ObserverType.OBSERVER_RING_UPLOAD, new ObserverCallback<RingDataListener>() {
            @Override
            public void call() {
                listener.onRingAdded(ringData);
            }
        });

        // 使用子线程上传
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                /*
                 * 上传进度由定时器模拟更新，最高到 95%。
                 * 上传成功后，无论此时进度在多少，立即标记为上传成功。
                 */
                progress = 0;
                uploadTimer = new Timer();
                uploadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The first tick at 0 ms gives 1 and the 95th gives 95; the 96th, near 57
                        // s, is clamped back to 95, cancels the timer and still reports, so 95 is
                        // reported twice.
                        progress++;
                        if (progress > 95) {
                            progress = 95;
                            // 到了 95% 的时候，取消定时器。
                            uploadTimer.cancel();
                        }
                        updateProgress(ringData, progress);
                    }
                }, 0, 600); // (95 - 0) * 6 / 1000 = 57 秒

                HashMap<String,String> map = new HashMap<String, String>();

                // 上传铃声，只有原 rid 为空时才生成新的 rid
                String rid = ringData.rid;
                String newRid = rid;
                if (rid.equals("")) {
                    newRid = HttpRequestUtil.genRid(false);
                    // An empty result or "0" from genRid counts as failure.
                    if (TextUtils.isEmpty(newRid) || newRid.equals("0")) {
                        Logger.error(TAG, "genrid error");
                        // onUploadFailed cancels the timer, so later ticks stop after the failure
                        // notice.
                        onUploadFailed(ringData);

                        map.put("ret", "genrid error");
                        MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", map);
                        return;
                    }
                    Logger.debug(TAG, "genrid,success. rid:" + newRid);
                }
                String sourcePath = ringData.localPath;
                String extension = FileUtils.getExtension(sourcePath);
                CloudUploader.CloudFileType ft = CloudUploader.CloudFileType.recordRing;
                // makeType 0 selects recordRing; any other value selects editRing.
                if (ringData.makeType != 0) {
                    ft = CloudUploader.CloudFileType.editRing;
                }

                Logger.debug(TAG, "开始BCS 上传");
                // The remote name is the rid plus the extension, e.g. rid 123 and extension mp3
                // give 123.mp3.
                if (!CloudUploader.uploadFile(sourcePath, newRid + "." + extension, ft)) {
                    Logger.error(TAG, "bcs 上传失败");
                    onUploadFailed(ringData);

                    map.put("ret", "bcs upload error");
                    MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", map);
                    return;
                }
                Logger.debug(TAG, "bcs 上传成功");

                // type goes to the server as its decimal string together with newRid.
                if (!HttpRequestUtil.uploadSuccess(ringData, String.valueOf(type), newRid)) {
                    Logger.debug(TAG, "上传后的铃声数据通知服务器。 失败");
                    onUploadFailed(ringData);

                    map.put("ret", "upload inform error");
                    MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", map);
                    return;
                }
                Logger.debug(TAG, "上传后的铃声数据通知服务器。 成功");
                onUploadSuccess(ringData, newRid);

                map.put("ret", "success");
                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", map);
            }
        });
    }

    /**
     * 上传完成，通知上传成功
     */
    private void onUploadSuccess(final MakeRingData ringData, final String newRid) {
        // 取消定时器。
        uploadTimer.cancel();

        // upload, percent and rid are changed inside the callback, so they change only as the
        // notice is delivered; the success notice carries percent 100 and the new rid.
        EventCenter.getInstance().sendNotify(ObserverType.OBSERVER_RING_UPLOAD, new ObserverCallback<RingDataListener>() {
            @Override
            public void call() {
                ringData.upload = 1;
                ringData.percent = 100;
                ringData.rid = newRid;
                listener.onRingRemoved(ringData);
            }
        });
    }

    /**
     * 上传发生错误，通知上传失败
     */
    private void onUploadFailed(final MakeRingData ringData) {
        // 取消定时器。
        uploadTimer.cancel();

        // Failure sets percent to -1 and clears rid, so a later upload call on the same ring
        // generates a new rid.
        EventCenter.getInstance().sendNotify(ObserverType.OBSERVER_RING_UPLOAD, new ObserverCallback<RingDataListener>() {
            @Override
            public void call() {
                ringData.upload = 0;
                ringData.percent = -1;
                ringData.rid = "";
                listener.onRingChanged(ringData);
            }
        });
    }

    /**
     * The parameter shadows the field, so each callback reports the value captured at its own tick
     * rather than the field's value at delivery.
     */
    private void updateProgress(final MakeRingData ringData, final int progress) {
        EventCenter.getInstance().sendNotify(ObserverType.OBSERVER_RING_UPLOAD, new ObserverCallback<RingDataListener>() {
            @Override
            public void call() {
                ringData.upload = 0;
                ringData.percent = progress;
                listener.onRingUpdated(ringData, progress);
            }
        });
    }
}
