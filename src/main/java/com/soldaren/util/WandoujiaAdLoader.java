/*
 * Tries to load the native Wandoujia ad library once, when the class is first used, and records
 * whether loading succeeded, so callers can check isLoaded before using the library.
 */
package com.soldaren.util;

import com.soldaren.base.log.Logger;

/**
 * 豌豆荚广告库加载工具类，确认豌豆荚库正确加载后才调用相应接口
 */

public class WandoujiaAdLoader {
    private static boolean loaded = true;

    static {
        try {
            System.loadLibrary("wdj_adnetwork");
        } catch (Throwable t) {
            Logger.e("wandoujia", "load wandoujia lib error");
            loaded = false;
        }
    }


    public static boolean isLoaded() {
        return loaded;
    }
}
