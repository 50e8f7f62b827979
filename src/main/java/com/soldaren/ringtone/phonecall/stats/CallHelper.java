/*
 * Declares the statistics operations the call features use. An implementation is supplied through
 * PhoneCallManager.init, and StatsUtil forwards each of these methods to it after cleaning the
 * inputs.
 */
package com.soldaren.ringtone.phonecall.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CallHelper {
    public void start(Context context);
    public String queryInfo(Context context, String key);
    public void setEnabled(boolean enabled);
    public void setDebug(boolean isDebug);
    public void setTag(String tag);
    public void removeTag(String tag);
    public void reset();
    public void stop(Context context);
    public void pause(Context context);
    public void remove(Context context, String name);
    public void track(Context context, String name, String tag);
    public void trackWithParams(Context context, String name, HashMap<String, String> param);
    /**
     * StatsUtil passes its key-value map as count and its integer count as param.
     */
    public void trackCounted(Context context, String name, Map<String, String> count, int param);
    public void trackList(Context context, List<String> list, int type, String tag);
    public void flush(Context context);
    public void cancel(Context context, String name);

}
