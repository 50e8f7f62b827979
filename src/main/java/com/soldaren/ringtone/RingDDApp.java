/*
 * Application subclass that runs in every process of the app and splits startup by process name.
 * The ":phonecall" and ":service" processes only set up PhoneCallManager, while the main process
 * runs initApp to configure downloads, logging, preferences, SDKs, an exit broadcast receiver and
 * the image loader. Static access points (instance, main thread id, main Handler) are shared
 * through getters, and getInstance and getContext return null until onCreate has run. exitApp
 * tears the process down through nested EventCenter posts, and getProxy lazily builds one shared
 * video caching proxy per process.
 */
package com.soldaren.ringtone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.soldaren.base.log.ExceptionUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.NetworkStateUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SdkInitializer;
import com.soldaren.util.AppConfig;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.phonecall.PhoneCallDelegate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 来电秀的Application 类
 * <p>
 * 注意，该类中的方法在多进程中是都有调用的，所以在里面做好多进程的区分
 */
public class RingDDApp extends Application {
    public static final boolean DEBUG = false;
    public static final boolean RELEASE = true;

    private static final String TAG = "RingDDApp";

    /**
     * Set in onCreate before the process check, so every process has it; any static helper that
     * uses getContext depends on onCreate having run.
     */
    private static RingDDApp instance;
    // 退出流程开始执行后置为 true
    private static volatile boolean appInitialized = false;

    /**
     * Makes exitApp run its teardown at most once, even if the exit broadcast arrives several
     * times.
     */
    private static boolean exiting = false;

    // 应用在主进程的线程id
    private static long mainThreadId = Thread.currentThread().getId();
    // 应用的主线程Handler
    private static Handler mainHandler = new Handler();

    /**
     * Key-value store behind putExtra and getExtra; it is created only in initApp, so it exists
     * only in the main process.
     */
    private HashMap<String, Object> extras;
    /**
     * Makes initImageLoader idempotent; the flag is set before configuring, so a second call
     * returns even if the first one threw.
     */
    private static boolean imageLoaderInitialized = false;

    // network proxy server for video caching
    private HttpProxyCacheServer proxyServer;

    /**
     * 程序入口
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "**********************************************************");
        Logger.log(TAG, "\n\r\n\r");
        Logger.log(TAG, "App Instance is created!, Main ThreadID = " + Thread.currentThread().getId());
        Logger.log(TAG, "\n\r\n\r");
        Logger.log(TAG, "**********************************************************");

        // Runs before the process check, so the reflection step applies in every process, not only
        // the main one.
        bypassHiddenApiRestrictions();

        instance = this;

        // Non-main processes stop here: only the two named subprocesses set up PhoneCallManager,
        // and any other process gets nothing beyond the instance field.
        if (!PhoneUtil.isMainProcess(this)) {
            // 后续的初始化只在主进程进行。
            Logger.log(TAG, "若由其他非主进程的进程启动，不需要进行多次初始化");
            String progressStr = PhoneUtil.getProcessName(this);
            if ("com.soldaren.incallhh:phonecall".equals(progressStr)) {
                PhoneCallManager.getInstance().init(this, new PhoneCallDelegate());
            } else if ("com.soldaren.incallhh:service".equals(progressStr)) {
                PhoneCallManager.getInstance().init(this, new PhoneCallDelegate());
            }
            return;
        }

        // Everything in initApp therefore runs only in the main process.
        initApp();
    }

    private void bypassHiddenApiRestrictions() {
        // Nothing is done below Android P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            // The PackageParser$Package(String) constructor is only looked up and made accessible;
            // it is never invoked.
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor =
                    aClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each reflective step has its own try block, so a failure in the first does not skip this
        // one; failures are only printed. This one sets the private mHiddenApiWarningShown field
        // of the current ActivityThread to true.
        try {
            Class<?> aClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);

            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.log(TAG, "onTrimMemory:" + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log(TAG, "onLowMemory");
    }

    private void initApp() {

        // Download connections use 15 * 1000 = 15000 ms for both connect and read timeouts; commit
        // applies the configuration.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(
                new FileDownloadUrlConnection.Creator(
                        new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15 * 1000)
                                .readTimeout(15 * 1000)
                )
        ).commit();

        // PhoneUtil is initialised before the install source is read to build the debug preference
        // key below.
        PhoneUtil.init(this);

        // File logging turns on when the preference named "pref_debug_mode_" plus the install
        // source equals 1. For example, install source "abc" reads pref_debug_mode_abc. It also
        // clears ExceptionUtils.releaseMode. getContext works here because instance was set in
        // onCreate.
        if (!Logger.logToFile && PrefsUtils.getInt(getContext(),
                "pref_debug_mode_" + PhoneUtil.getInstallSource(),
                0) == 1) {
            Logger.logToFile = true;
            ExceptionUtils.releaseMode = false;
            Logger.log(TAG, "日志文件模式");
        }

        NetworkStateUtil.register(getApplicationContext());

        PrefsUtils.setContext(this);
        FileUtils.init(this);
        // AppConfig here is the com.soldaren.util class, not this package's constant holder. On
        // first start it is reset and only SdkInitializer.init runs. Later starts load the stored
        // config and also call initSdks, logging how long both took.
        if (SdkInitializer.isFirstStart()) {
            // 第一次启动，只进行必须的SDK初始化
            AppConfig.getInstance().reset();
            Logger.log(TAG, "首次启动，不进行非必要的初始化");
            SdkInitializer.init();
        } else {
            //加载服务器配置
            AppConfig.getInstance().loadConfig();
            Logger.log(TAG, "用户已经同意隐私政策，进行必要的初始化");
            long time = System.currentTimeMillis();
            SdkInitializer.init();
            SdkInitializer.initSdks();
            Logger.log(TAG, "初始化完成，用时：" + (System.currentTimeMillis() - time));
        }

        extras = new HashMap<>();

        // Any broadcast with this action reaches exitApp in the main process.
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("com.soldaren.ringtone.exitapp");
        registerReceiver(exitAppReceiver, exitFilter);

        initImageLoader();

        // Diagnostic app, device and build details are logged once for each main-process start.
        Logger.log(TAG, "app version:" + PhoneUtil.getVersionName());
        Logger.log(TAG, "app install src:" + PhoneUtil.getInstallSource());
        Logger.log(TAG, "device info:" + PhoneUtil.getDeviceInfo());
        Logger.log(TAG, "os version:" + PhoneUtil.getOsVersion());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Logger.log(TAG, "density:" + metrics.density);

        Logger.log(TAG, "Build.BRAND:" + Build.BRAND);
        Logger.log(TAG, "Build.MANUFACTURER:" + Build.MANUFACTURER);
        Logger.log(TAG, "Build.MODEL:" + Build.MODEL);
        Logger.log(TAG, "Build.DEVICE:" + Build.DEVICE);
        Logger.log(TAG, "Build.BOARD:" + Build.BOARD);
        Logger.log(TAG, "Build.DISPLAY:" + Build.DISPLAY);
        Logger.log(TAG, "Build.PRODUCT:" + Build.PRODUCT);
        Logger.log(TAG, "Build.BOOTLOADER:" + Build.BOOTLOADER);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    public static RingDDApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 获取主线程的id
     */
    public static long getMainThreadId() {
        // The value is captured when the class is first loaded, not in onCreate.
        return mainThreadId;
    }

    /**
     * The Handler is built with the no-argument constructor when the class loads, so it is bound
     * to the looper of the thread that loaded the class.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns the flag that exitApp sets during teardown.
     */
    public static boolean isAppInitialized(){
        return appInitialized;
    }

    private BroadcastReceiver exitAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this one.
            if ("com.soldaren.ringtone.exitapp".equals(intent.getAction())) {
                Logger.log(TAG, "ExitAppReceiver received");
                RingDDApp.exitApp();
            }
        }
    };

    /**
     * Requires instance to be set. It unregisters network monitoring and notifies OBSERVER_APP
     * observers, ignoring their exceptions. Three nested EventCenter posts then run in order: the
     * first sets appInitialized, the second releases EventCenter and every ModMgr module, and the
     * third, 500 ms later, quits ThreadUtils, reports the kill to the analytics agent and ends the
     * process.
     */
    public static void exitApp() {
        if (exiting) {
            return;
        }
        exiting = true;

        NetworkStateUtil.unregister(instance.getApplicationContext());
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP, new EventCenter.ObserverCallback<PlaybackListener>() {
            @Override
            public void call() {
                try {
                    observer.onPrepared();
                } catch (Throwable e) {
                    // ignore
                }
            }
        });

        EventCenter.getInstance().post(new EventCenter.EventRunnable() {
            @Override
            public void call() {
                appInitialized = true;
                EventCenter.getInstance().post(new EventCenter.EventRunnable() {
                    @Override
                    public void call() {
                        EventCenter.getInstance().release();
                        try {
                            // A failure while releasing modules is swallowed, so the delayed
                            // process kill below is still scheduled.
                            ModMgr.releaseAll();
                        } catch (Throwable e) {
                            // don't rethrow.
                        }
                        EventCenter.getInstance().postDelayed(500, new EventCenter.EventRunnable() {
                            @Override
                            public void call() {
                                ThreadUtils.quit();
                                MobclickAgent.onKillProcess(RingDDApp.getContext());
                                Process.killProcess(Process.myPid());
                                System.exit(0);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onTerminate() {
        Logger.log(TAG, "App onTerminate.");
        // The platform calls onTerminate only in emulated process environments, so on real devices
        // this unregister is not reached.
        unregisterReceiver(exitAppReceiver);

        super.onTerminate();
    }

    public void putExtra(String key, Object object) {
        // Values are stored by reference, and a later put with the same key replaces the earlier
        // value.
        extras.put(key, object);
    }

    public Object getExtra(String key) {
        // Missing keys return null; a key stored with a null value also returns null.
        if (extras.containsKey(key)) {
            return extras.get(key);
        } else {
            return null;
        }
    }

    public static void initImageLoader() {
        if (imageLoaderInitialized) {
            return;
        }

        imageLoaderInitialized = true;

        // The loader uses three threads and keeps one cached size per image. Memory entries are
        // weakly referenced, and tasks run last-in-first-out, so the most recently requested
        // images load first.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(RingDDApp.getContext())
                        .threadPoolSize(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * start proxy server
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires a context from this app. A creation failure is logged and leaves the
        // field null, so this call returns null and the next call tries again.
        RingDDApp app = (RingDDApp) context.getApplicationContext();
        if (app.proxyServer == null) {
            try {
                app.proxyServer = app.createProxy();
            } catch (Exception e) {
                Logger.logError(TAG, "getProxy: " + e.getMessage());
            }
        }

        return app.proxyServer;
    }

    private HttpProxyCacheServer createProxy() {
        // The cache is capped at 1024 * 1024 * 512 = 536,870,912 bytes (512 MiB) in the directory
        // from StoragePaths.getDirPath(11). Each URL is cached under PhoneUtil.toFileName(url)
        // plus ".mp4", so the same URL always maps to the same file.
        return new HttpProxyCacheServer.Builder(this).maxCacheSize(1024 * 1024 * 512)
                .cacheDirectory(new File(StoragePaths.getDirPath(11)))
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return PhoneUtil.toFileName(url) + ".mp4";
                    }
                })
                .build();
    }
}
