/*
 * Keeps a comma-separated history of video ids and play values in shared preferences, readable raw
 * or URL-encoded. Each method needs the application context, and without it returns an empty
 * string or does nothing.
 */
package com.soldaren.util;

import android.content.Context;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoActionRecord {
    private static final String KEY_RECORD = "video_action_record";

    private VideoActionRecord() {}

    public static String getRecordString() {
        Context context = RingDDApp.getContext();
        if (context != null) {
            return PrefsUtils.getString(context, KEY_RECORD, "");
        }
        return "";
    }

    public static String getRecordEncoded() {
        String result = getRecordString();
        // On an encoding error the raw string is returned unchanged.
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 记录格式: id,play 成对保存，新记录在最前，最多保留 20 组
    public static void addRecord(String id, int play) {
        Context context = RingDDApp.getContext();
        if (context == null) {
            return;
        }
        String record = getRecordString();
        String str = "";
        if (StringUtils.isEmpty(record)) {
            str = id + "," + play;
        } else {
            // A record with an odd field count is treated as broken and replaced by the new pair
            // alone.
            String[] array = record.split(",");
            if (array.length % 2 != 0) {
                str = id + "," + play;
            } else {
                // At 20 pairs (40 fields) indices 0 to 37 are copied after the new pair, dropping
                // the oldest pair so 20 remain.
                if (array.length / 2 < 20){
                    str += id + "," + play + "," + record;
                } else {
                    str = id + "," + play;
                    for (int index = 0; index < array.length - 2; index++) {
                        str += "," + array[index];
                    }
                }
            }
        }
        Logger.debug("UsageBehaviorRecord", str);
        PrefsUtils.putStringApply(context, KEY_RECORD, str);
    }
}
