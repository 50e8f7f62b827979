/*
 * Acts as the process-wide gate to the SDK: it starts SDK initialisation on first demand and holds
 * requests until initialisation ends. Every public request is wrapped as a PendingTask and passed
 * to runOrQueue, which runs it at once if adManager is set, and otherwise queues it and calls
 * init. The initializing flag blocks a second init while one is pending. Success stores the SDK
 * manager and runs the queue, while failure fails every queued task. Tasks create TTAdNative
 * instances from adManager and hand them to the caller's listener, either raw or wrapped in a
 * TtNativeAd.
 */
package com.soldaren.mod.ad.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.soldaren.base.log.Logger;
import com.soldaren.mod.ad.AdConfig;
import com.soldaren.mod.ad.TtNativeAd;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class TtAdManager {
    
    private static final String TAG = "TTAdUtils";
    private static final int TIMEOUT_MS = 3500;
    
    /**
     * Stays null until initialisation succeeds; a non-null value is what lets runOrQueue skip the
     * queue.
     */
    private TTAdManager adManager;
    private List<PendingTask> pendingTasks = new ArrayList<>();
    private boolean initializing;

    private TtAdManager() {
    }
    
    public void init() {
        // A second call during initialisation returns here, so queued tasks wait for the one
        // callback already pending.
        if (initializing) {
            return;
        }
        initializing = true;
        // The SDK gets the application context, not whichever activity getContext returns.
        final Context context = getContext().getApplicationContext();
        final long startTime = System.currentTimeMillis();
        TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                long duration = System.currentTimeMillis() - startTime;
                // adManager is set before flushing, so a task that calls runOrQueue while the
                // queue is being run executes immediately instead of appending to the list under
                // iteration.
                initializing = false;
                adManager = TTAdSdk.getAdManager();
                Logger.log(TAG, "success: init duration = " + duration);
                flushSuccess();
            }

            @Override
            public void fail(int code, String message) {
                Logger.log(TAG, "fail: code = " + code + " , msg = " + message);
                // initializing is cleared and adManager stays null, so the next request starts a
                // fresh init attempt.
                initializing = false;
                flushFailure(code, message);
            }
        });
    }
    
    // Runs the task at once when the SDK is ready, otherwise queues it and starts initialization
    private void runOrQueue(PendingTask task) {
        if (adManager != null) {
            if (task != null) {
                task.run();
            }
            return;
        }
        pendingTasks.add(task);
        init();
    }
    
    private void flushSuccess() {
        for (PendingTask task : pendingTasks) {
            task.run();
        }
        pendingTasks.clear();
    }
    
    private void flushFailure(int code, String message) {
        // The queue is copied and cleared before tasks are failed, so a task that retries from
        // fail lands in a fresh queue and triggers a new init.
        List<PendingTask> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (PendingTask task : tasks) {
            task.fail(code, message);
        }
    }
    
    private TTAdConfig buildConfig() {
        // Builds the SDK config from AdConfig's app id. The custom controller denies the SDK
        // location, Wi-Fi state, phone state and Android ID use, and supplies MAC and IMEI values
        // from PhoneUtil.
        return new TTAdConfig.Builder()
                .appId(AdConfig.getTtAppId())
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("\u94c3\u58f0\u591a\u591a")
                .titleBarTheme(0)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_4G) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        return PhoneUtil.getMacAddress();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return PhoneUtil.getImei();
                    }
                })
                .build();
    }

    public void getAdNative(final NativeListener nativeListener) {
        createAdNative(getContext(), nativeListener);
    }
    
    /**
     * The context is fixed when the request is made, even if the task runs later after init. On
     * failure the code is kept, but the SDK message is replaced by fixed text.
     */
    public void createAdNative(final Context context, final NativeListener nativeListener) {
        runOrQueue(new PendingTask() {
            @Override
            public void run() {
                if (nativeListener != null) {
                    nativeListener.onNativeAdReady(adManager.createAdNative(context));
                }
            }

            @Override
            public void fail(int code, String message) {
                if (nativeListener != null) {
                    nativeListener.onError(code, "SDK init fail");
                }
            }
        });
    }

    private Context getContext() {
        // Prefers the current activity instance and falls back to the application instance when
        // none is set.
        Context context = RingToneMelnodexActivity.getInstance();
        if (context == null) {
            context = RingDDApp.getInstance();
        }
        return context;
    }

    public void loadNativeAd(final String codeId,
                             final TtNativeAd.NativeAdListener adListener,
                             final AdLoadListener listener) {
        runOrQueue(new PendingTask() {
            @Override
            public void run() {
                // Unlike createAdNative, this task looks up the context when it runs and passes
                // the SDK's own failure message through.
                Context context = getContext();
                TTAdNative adNative = adManager.createAdNative(context);
                if (listener != null) {
                    listener.onLoaded(new TtNativeAd(adNative, codeId, adListener));
                }
            }

            @Override
            public void fail(int code, String message) {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }

    /**
     * Holder-class idiom: the single instance is created when getInstance first touches Holder.
     */
    private static class Holder {
        private static TtAdManager INSTANCE = new TtAdManager();
    }
    
    public static TtAdManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * A queued task gets exactly one of run or fail, depending on how initialisation ends.
     */
    private interface PendingTask {
        void run();
        void fail(int code, String message);
    }

    public interface NativeListener {
        void onNativeAdReady(TTAdNative adNative);
        
        void onError(int code, final String msg);
    }

    public interface AdLoadListener {
        void onLoaded(TtNativeAd ad);
        
        void onError(int code, String message);
    }
}
