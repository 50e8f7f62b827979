package com.melnodex.duonewslib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.http.HttpClientManager;
import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.util.AppChecker;
import com.soldaren.base.log.Logger;
import com.melnodex.duonewslib.manager.ParamMgr;
import com.melnodex.duonewslib.manager.TabMgr;

/**
 * 资讯模块初始化
 */

public class DuoNewsLib {

    /**
     * config stays null until init passes AppChecker; the getters below dereference it and need
     * that first.
     */
    private NewsConfig config;
    private boolean initialized = false;
    private Application application;

    /**
     * Created when the class loads and bound to the main looper. JsonHttpListener posts its
     * results through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DuoNewsLib getInstance() {
        return Holder.instance;
    }

    public AdProvider getAdProvider() {
        return config.getAdProvider();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading keeps
     * that thread-safe.
     */
    private static class Holder {
        private static DuoNewsLib instance = new DuoNewsLib();
    }

    private DuoNewsLib() {

    }

    public void init(Application application) {
        init(application, new NewsConfig.Builder().build());
    }

    /**
     * 完成必要参数的初始化
     */
    public void init(Application application, NewsConfig config) {
        // If the check fails, config and application stay unset and the call has no effect.
        boolean rs = AppChecker.check(application);
        if (!rs) {
            return;
        }
        this.config = config;
        this.application = application;
    }

    /**
     * 初始化网络、参数与标签数据，只执行一次
     */
    public void doInit() {
        Logger.log("DuoNewsLib", "doInit: " + initialized);
        if (initialized) {
            return;
        }
        // Set before the steps run, so a later call returns at once even if one of them threw.
        initialized = true;
        // Creates the OkHttp client that JsonHttpService uses; a request sent before this finds a
        // null client.
        HttpClientManager.getInstance().init();
        // Reads the application stored by init, so init must have run first.
        ParamMgr.getInstance().init(application);
        TabMgr.getInstance().refresh();
    }

    public Application getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The only getter here that tolerates a null config; it returns false in that case.
     */
    public boolean isLogEnabled() {
        return config != null ? config.isLogEnabled() : false;
    }

    public String getChannel() {
        return config.getChannel();
    }

    public String getImgCacheDir() {
        return config.getImgCacheDir();
    }

    public String getNewsCacheDir() {
        return config.getNewsCacheDir();
    }

    public int getLoadingResId() {
        return config.getLoadingResId();
    }

    public int getEmptyResId() {
        return config.getEmptyResId();
    }

    public int getErrorResId() {
        return config.getErrorResId();
    }

    public int getRetryResId() {
        return config.getRetryResId();
    }


    public int getPageSize() {
        return config.getPageSize();
    }

    public ImageLoader getImageLoader() {
        return config.getImageLoader();
    }

    public boolean isCacheEnabled() {
        return config.isCacheEnabled();
    }

    public boolean isAutoRefresh() {
        return config.isAutoRefresh();
    }

    public int getMaxCount() {
        return config.getMaxCount();
    }
}
