/*
 * Sends usage statistics for ringtone, video and picture actions. logRingAction works on a
 * background thread: it builds a query from the common request parameters, the ids and the
 * caller's extra params, then encrypts it. It appends the result to the URL from getFavoriteUrl,
 * issues an HTTP GET and then records a "setring" event. The video and picture methods only send a
 * log event on the calling thread; video actions whose params name a listed key are also kept
 * through VideoActionRecord. The user type is persisted in preferences under a fixed key.
 */
package com.soldaren.util;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.ringtone.RingDDApp;

/**
 * 上报用户操作的统计日志。
 */

public class RingActionLogger {
    public static final int MAX_TYPE_COUNT = 5;
    public static final int USER_TYPE_NONE = 0;
    public static final int USER_TYPE_NORMAL = 1;
    public static final int USER_TYPE_VIP = 2;
    public static final int USER_TYPE_PRO = 3;

    public static final String HOME_LIST_KEY = "home_list";
    public static final String CALL_SHOW_LIST_KEY = "call_show_list";
    public static final String WALLPAPER_KEY = "wallpaper";
    public static final String VIDEO_RINGTONE_KEY = "video_ringtone";

    private static String TAG = "UserLog";
    private static final String USER_TYPE_PREF_KEY = "duoshow_analysis_user_type";

    public static final int SOURCE_DEFAULT = 0;
    public static final int SOURCE_HOME = 1;
    public static final int SOURCE_SEARCH = 2;
    public static final int SOURCE_CATEGORY = 3;
    public static final int SOURCE_RANKING = 4;
    public static final int SOURCE_FAVORITE = 5;
    public static final int SOURCE_RECENT = 6;
    public static final int SOURCE_DOWNLOAD = 7;
    public static final int SOURCE_LOCAL = 8;
    public static final int SOURCE_SHARE = 9;
    public static final int SOURCE_PLAYER = 10;
    public static final int SOURCE_CALL = 11;
    public static final int SOURCE_ALARM = 12;
    public static final int SOURCE_NOTIFY = 13;
    public static final int SOURCE_WIDGET = 14;
    public static final int SOURCE_OTHER = 15;
    public static final int SOURCE_VIDEO = 19;
    public static final int SOURCE_WALLPAPER_PREVIEW = 20;
    public static final int SOURCE_PIC = 21;
    public static final int SOURCE_AD = 22;
    public static final int SOURCE_CUSTOM = 23;

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CANCELLED = 4;

    /**
     * When NativeDES reports URL encoding as loaded, this picks the encrypted endpoint on the
     * domain DnsDetector currently reports. That URL ends in "q=" so the encrypted payload becomes
     * its value. Otherwise a fixed endpoint is used.
     */
    public static String getFavoriteUrl() {
        if (NativeDES.isUrlEncodeLoaded()) {
            return "http://" + DnsDetector.getInstance().getActiveServerDomain() + "/ring_enc.php?type=favorite&q=";
        } else {
            return "http://www.ringapp.example/ring.php?";
        }
    }

    /**
     * params is appended as is, so it must already be in "&key=value" form. The plain query is
     * logged before it is encrypted.
     */
    public static void logRingAction(final String rid, final int op, final String params) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                String unionId = userInfo.getUnionId();
                String uid = userInfo.getUid();
                String ptime = "2023-02-11";

                builder.append(HttpRequestUtil.getCommonParams())
                        .append("&type=favorite")
                        .append("&rid=").append(rid)
                        .append("&setring=").append(op)
                        .append("&uid=").append(uid)
                        .append("&unionid=").append(unionId)
                        .append("&ptime=").append(ptime)
                        .append(params);

                Logger.log(TAG, "logUserRingAction: url = " + builder.toString());
                String encrypted = HttpRequestUtil.encryptParam(builder.toString());
                // The builder is cleared and reused to assemble the final URL: the endpoint
                // followed by the encrypted query.
                builder.setLength(0);
                builder.append(getFavoriteUrl()).append(encrypted);
                HttpUtils.httpGet(builder.toString());

                // For rid "123" and params "&from=home_list" this gives "&rid=123&from=home_list",
                // with op sent as the event value.
                String umengParam = "&rid=" + rid + params;
                HttpRequestUtil.sendLogEvent("setring", "" + op, umengParam);
            }
        });
    }

    public static void logVideoAction(String rid, int op, String params) {
        // Only params that mention one of the four list keys are recorded locally; the log event
        // below is sent on every call.
        if (isTrackedSource(params)) {
            VideoActionRecord.addRecord(rid, op);
        }

        String umengParam = "&rid=" + rid + params;
        HttpRequestUtil.sendLogEvent("setvideo", "" + op, umengParam);
    }
    /**
     * 记录图片设置操作
     *
     * @param picId  图片ID
     * @param op     操作类型
     * @param from   记录操作入口
     */
    public static void logPicSet(int picId,  int op, String from) {
        // For picId 42 and from "home", the parameter string is "&picId=42&from=home".
        String umengParam = "&picId=" + picId + "&from=" + from;
        HttpRequestUtil.sendLogEvent("setpic", "" + op, umengParam);
    }

    /**
     * 预览浏览图片日志
     */
    public static void logPicView(int picId, String op, String from) {
        HttpRequestUtil.sendLogEvent("viewpic", op, "&picId=" + picId + "&from=" + from);
    }

    /**
     * A plain substring test: null or empty params yield false, and any params containing
     * "wallpaper" anywhere match.
     */
    private static boolean isTrackedSource(String params) {
        return !StringUtils.isEmpty(params) && (params.contains(CALL_SHOW_LIST_KEY) || params.contains(HOME_LIST_KEY) || params
                .contains(WALLPAPER_KEY) || params.contains(VIDEO_RINGTONE_KEY));
    }

    /**
     * Returns USER_TYPE_NONE until setUserType has stored a value. setUserType stores any int
     * without checking it against the USER_TYPE constants.
     */
    public static int getUserType() {
        return PrefsUtils.getInt(RingDDApp.getContext(), USER_TYPE_PREF_KEY, USER_TYPE_NONE);
    }

    public static void setUserType(int userType) {
        PrefsUtils.putInt(RingDDApp.getContext(), USER_TYPE_PREF_KEY, userType);
    }
}
