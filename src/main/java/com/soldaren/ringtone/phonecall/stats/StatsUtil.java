/*
 * Static front end for the statistics helper. Each method fetches the CallHelper registered on
 * PhoneCallManager and forwards the call. While no helper is registered, calls do nothing and
 * queryInfo returns an empty string. Before forwarding, null tags become empty strings, maps are
 * copied without null keys or values, and lists lose their null entries. Once a helper is found it
 * is kept in a static field, so a later registration on PhoneCallManager is not seen here.
 */
package com.soldaren.ringtone.phonecall.stats;

import android.content.Context;

import com.soldaren.ringtone.phonecall.PhoneCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsUtil {
    /**
     * Stays null until getService finds a registered helper, and is never refreshed after that.
     */
    private static CallHelper service;

    /**
     * Looks the helper up again on each call until one is found, so calls made before
     * PhoneCallManager.init are dropped instead of failing.
     */
    private static CallHelper getService() {
        if (service == null) {
            service = PhoneCallManager.getInstance().getHelper();
        }
        return service;
    }

    public static String queryInfo(Context context, String key) {
        CallHelper statsService = getService();
        if (statsService != null) {
            return statsService.queryInfo(context, key);
        }
        // Callers get an empty string, never null, when no helper is registered.
        return "";
    }

    public static void start(Context context) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.start(context);
        }
    }

    public static void setEnabled(boolean enabled) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.setEnabled(enabled);
        }
    }

    public static void reset() {

        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.reset();
        }
    }

    public static void setDebug(boolean isDebug) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.setDebug(isDebug);
        }
    }

    public static void stop(Context context) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.stop(context);
        }
    }

    public static void pause(Context context) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.pause(context);
        }
    }

    public static void setTag(String tag) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.setTag(tag);
        }
    }

    public static void removeTag(String tag) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.removeTag(tag);
        }
    }

    public static void remove(Context context, String name) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.remove(context, name);
        }
    }

    public static void track(Context context, String name, String tag) {
        // A null tag is sent as an empty string, so implementations need not check for it.
        tag = tag == null ? "" : tag;

        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.track(context, name, tag);
        }
    }

    public static void trackWithParams(Context context, String name, Map<String, String> params) {
        CallHelper statsService = getService();
        if (statsService != null) {
            // The map is copied through toHashMap, so null entries never reach the helper and the
            // caller's own map is not passed on.
            statsService.trackWithParams(context, name, toHashMap(params));
        }
    }

    public static void trackCounted(Context context, String name, Map<String, String> params, int count) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.trackCounted(context, name, toHashMap(params), count);
        }
    }

    public static void trackList(Context context, List<String> list, int type, String tag) {
        // A null list becomes an empty one, so the helper still receives a list.
        list = list == null ? new ArrayList() : list;

        // Drop null entries before handing the list on
        for (int index = 0; index < list.size(); ++index) {
            // Removing an item shifts later items left, so the index steps back to check the same
            // slot again. For example, [a, null, null, b] ends as [a, b]. The caller's list is
            // edited in place.
            if (list.get(index) == null) {
                list.remove(index);
                --index;
            }
        }

        tag = tag == null ? "" : tag;

        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.trackList(context, list, type, tag);
        }
    }

    public static void flush(Context context) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.flush(context);
        }
    }

    public static void cancel(Context context, String name) {
        CallHelper statsService = getService();
        if (statsService != null) {
            statsService.cancel(context, name);
        }
    }


    /**
     * Copies only entries whose key and value are both non-null, and a null source gives an empty
     * map. Example: {a=1, b=null} becomes {a=1}.
     */
    private static HashMap<String, String> toHashMap(Map<String, String> source) {
        HashMap result = new HashMap();
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                if (entry.getValue() != null && entry.getKey() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

}
