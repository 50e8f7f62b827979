/*
 * Lazily creates and caches one instance of each app module behind static synchronized getters,
 * and tears them all down together. Each getter builds its module on first use, runs its onInit
 * through register, and appends it to the shared modules list. releaseAll later calls onRelease on
 * every listed module in that registration order and then empties the list. Every public method
 * checks whether the caller is on the main thread; if not, it sends a MODMGR_ERROR analytics event
 * naming the method but still carries out the call.
 */
package com.soldaren.core;

import com.soldaren.base.log.Logger;
import com.soldaren.mod.ad.AdManager;
import com.soldaren.mod.ad.AdMgr;
import com.soldaren.mod.category.CategorySource;
import com.soldaren.mod.category.DefaultCategorySource;
import com.soldaren.mod.collect.UserRingListMgr;
import com.soldaren.mod.collect.UserRingListMgrImpl;
import com.soldaren.mod.list.TopListCallback;
import com.soldaren.mod.list.TopListManager;
import com.soldaren.mod.scan.LocalMusicManagerImpl;
import com.soldaren.mod.scan.LocalMusicScanner;
import com.soldaren.mod.search.SearchMgr;
import com.soldaren.mod.search.SearchMgrImpl;
import com.soldaren.mod.user.UserInfoMgr;
import com.soldaren.mod.user.UserInfoMgrImpl;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

public final class ModMgr { // Mod 管理(底层 Module 的总管理)
    private static final String TAG = "ModMgr" ;

    /**
     * Modules in the order their getters first created them; releaseAll walks this order and then
     * empties it.
     */
    private static LinkedList<ModuleListener> modules = new LinkedList<>() ;

    /**
     * Cached module instances, each null until its getter's first call; the getter stores the new
     * instance here before registering it.
     */
    private static UserRingListMgr userListMgr = null ;
    private static AdMgr adMgr = null ;
    private static CategorySource categoryMgr = null ;
    private static SearchMgr searchMgr = null ;
    private static TopListCallback topListMgr = null ;
    private static UserInfoMgr userInfoMgr = null;
    private static LocalMusicScanner scanMusicMgr = null;

    /**
     * Set by releaseAll and reset nowhere in this class; getters only copy it into the "release"
     * entry of their off-thread event, so a background call made after a release reports
     * release=true.
     */
    private static boolean released = false;

    /**
     * No instances: all state and access are static.
     */
    private ModMgr(){

    }

    /**
     * 释放所有已注册的模块
     */
    public static void releaseAll(){
        // Set before the loop, so a getter that runs while modules are being released already
        // reports release=true.
        released = true;
        // 非主线程调用时上报错误统计
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            Logger.error(TAG, "releaseAll");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", "true");
            hashMap.put("method", "releaseAll");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        Logger.debug(TAG, "release module num:" + modules.size());
        // Modules are released in registration order; any Throwable from one onRelease is
        // swallowed so the later modules still get theirs.
        for (ModuleListener mod : modules){
            try {
                mod.onRelease();
            }catch (Throwable t){
            }
        }
        // Emptied so that a second releaseAll does not call onRelease again on the same modules.
        modules.clear() ;
    }

    /**
     * onInit runs before the add, so a module whose onInit throws is never listed and gets no
     * onRelease; the exception passes on to the getter's caller.
     */
    private static void register(ModuleListener listener){
        listener.onInit();

        modules.add(listener) ;
    }

    /**
     * Every getter below has this shape: it is synchronized on the class, so two threads racing on
     * the first call still get one instance. An off-main-thread call is reported with the current
     * released flag and the method name, then served normally. The first call builds a
     * UserRingListMgrImpl and registers it; later calls return that same object.
     */
    public static synchronized UserRingListMgr getUserListMgr() {
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getUserListMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (userListMgr == null) {
            userListMgr = new UserRingListMgrImpl() ;
            register(userListMgr) ;
        }
        return userListMgr ;
    }

    public static synchronized AdMgr getAdMgr() {
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            Logger.error(TAG, "getAdMgr");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getAdMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (adMgr == null){
            adMgr = new AdManager();
            register(adMgr);
        }

        return adMgr;
    }

    public static synchronized CategorySource getCategoryMgr() {
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            Logger.error(TAG, "getCategoryMgr");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getCategoryMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (categoryMgr == null){
            categoryMgr = new DefaultCategorySource();
            register(categoryMgr);
        }
        return categoryMgr;
    }

    public static synchronized SearchMgr getSearchMgr() {
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            Logger.error(TAG, "getSearchMgr");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getSearchMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (searchMgr == null){
            searchMgr = new SearchMgrImpl();
            register(searchMgr);
        }
        return searchMgr;
    }

    public static synchronized TopListCallback getTopListMgr(){
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            Logger.error(TAG, "getTopListMgr");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getTopListMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (topListMgr == null){
            topListMgr = new TopListManager();
            register(topListMgr);
        }

        return topListMgr;
    }

    public static synchronized UserInfoMgr getUserInfoMgr() {
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getUserInfoMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (userInfoMgr == null){
            userInfoMgr = new UserInfoMgrImpl();
            register(userInfoMgr);
        }
        return userInfoMgr;
    }

    public static synchronized LocalMusicScanner getScanMusicMgr(){
        if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("release", released ? "true" : "false");
            hashMap.put("method", "getScanMusicMgr");
            MobclickAgent.onEvent(RingDDApp.getContext(), "MODMGR_ERROR", hashMap);
        }
        if (scanMusicMgr == null){
            scanMusicMgr = new LocalMusicManagerImpl();
            register(scanMusicMgr);
        }
        return scanMusicMgr;
    }
}
