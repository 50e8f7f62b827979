/*
 * Keeps one shared PhoneCallManager holding the statistics helper and the context passed to init.
 * Until init runs, getHelper and getContext return null, which StatsUtil and
 * RomUtil.isNavBarNotForcedFullScreen depend on.
 */
package com.soldaren.ringtone.phonecall;

import android.content.Context;

import com.soldaren.ringtone.phonecall.stats.CallHelper;

public class PhoneCallManager {
    private CallHelper helper;
    private static Context appContext;

    public CallHelper getHelper() {
        return helper;
    }

    public static PhoneCallManager getInstance() {
        return Holder.INSTANCE;
    }

    public static Context getContext(){
        return appContext;
    }


    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialization creates it only once.
     */
    private static class Holder {
        private static PhoneCallManager INSTANCE = new PhoneCallManager();
    }

    public void init(Context context, CallHelper callHelper){
        appContext = context;
        helper = callHelper;
    }
}
