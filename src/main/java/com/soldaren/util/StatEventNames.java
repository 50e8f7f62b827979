/*
 * Defines string keys for usage-statistics events in one place: ad shows, clicks and failures,
 * carrier channel actions, CDN and DNS checks, ringtone actions, continuous play and login. The
 * class has only constants and no behaviour. Because each one is a compile-time constant String,
 * its value is inlined into every class that uses it. A class compiled against an old value keeps
 * that value until it is recompiled. The string values, not the Java names, are what callers pass
 * on, and they follow no single case style.
 */
package com.soldaren.util;

public class StatEventNames {
    /**
     * The modifiers final static and static final mean the same thing in Java. Both forms appear
     * in this file.
     */
    public final static String MAKE_RING_NUM = "MAKE_RING_NUM";
    public final static String USER_ACCOUNT_INFO = "USER_ACCOUNT_INFO";
    public static final String CLICK_MUSIC_ALBUM = "CLICK_MUSIC_ALBUM";
    public static final String CLICK_SEARCH_AD_DOWN = "CLICK_SEARCH_AD_DOWN";

    /**
     * LOAD_SO_ERROR and MODMGR_ERROR are error-report keys. They sit apart from the ad and
     * ringtone events further down.
     */
    public static final String LOAD_SO_ERROR = "LOAD_SO_ERROR";
    public static final String MODMGR_ERROR = "MODMGR_ERROR";

// 广告相关统计
    public static final String GDT_SPLASH_AD = "GDT_SPLASH_AD";
    /**
     * The splash-ad keys come in upper case here, while the later *_SPLASH_SHOW keys are lower
     * case. String comparison is case-sensitive, so BAIDU_SPLASH_AD and baidu_splash_show are two
     * separate events.
     */
    public static final String BAIDU_SPLASH_AD = "BAIDU_SPLASH_AD";
    public static final String DUOMOB_SPLASH_AD = "DUOMOB_SPLASH_AD";
    public static final String DD_SPLASH_AD = "DD_SPLASH_AD";
    /**
     * DD_SPLASH_AD_CLICK and MELNODEX_SPLASH_AD_CLICK are two distinct values despite their similar
     * names.
     */
    public static final String DD_SPLASH_AD_CLICK = "DD_SPLASH_AD_CLICK";
    public static final String MELNODEX_SPLASH_AD_CLICK = "MELNODEX_SPLASH_AD_CLICK";

    /**
     * This is the only BAIDU_BANNER key in upper case. BAIDU_BANNER_SHOW below uses a lower-case
     * value.
     */
    public static final String BAIDU_BANNER_FAILED = "BAIDU_BANNER_FAILED";

    public final static String CREATE_WALLPAPER_SHORTCUT = "CREATE_WALLPAPER_SHORTCUT";
    /**
     * The value is lower case even though the constant name is upper case. Anything that matches
     * events must use the value exactly as written.
     */
    public final static String SEARCH_VIEW_SHOW = "search_view_show";   // 搜索框展示

    public final static String UNKNOWN_PHONE_TYPE = "unknown_phone_type";  // 未知手机类型

    // 联通音乐盒相关渠道
    public final static String AREA_SUPPORT_CUCC = "area_support_cucc";
    /**
     * The CUCC keys share the cucc_ prefix in their values. New keys for this group should keep
     * that prefix so they stay grouped.
     */
    public final static String CUCC_OPEN_VIP = "cucc_open_vip";
    public final static String CUCC_OPEN_CAILING = "cucc_open_cailing";
    public final static String CUCC_SET_RING = "cucc_set_ring";
    public final static String CUCC_UPLOAD_RING = "cucc_upload_ring";

    // 电信star相关
    public final static String CTCC_FIND_MDN_BY_IMSI = "ctcc_find_mdn_by_imsi";
    /**
     * The CTCC keys share the ctcc_ prefix in their values, as the CUCC group does with cucc_.
     */
    public final static String CTCC_QUERY_RINGBOX = "ctcc_query_ringbox";
    public final static String CTCC_OPEN_CHECK = "ctcc_open_check";

    public final static String BAIDU_BANNER_SHOW = "baidu_banner_show";
    public final static String BAIDU_SPLASH_SHOW = "baidu_splash_show";

    /**
     * The value carries a CMCC_ prefix that the constant name lacks. Searching by name will not
     * find the string that is actually sent.
     */
    public final static String SUNSHINE_SDK_USER_INIT = "CMCC_SUNSHINE_SDK_USER_INIT";

    /**
     * CDN的无效DNS统计
     */
    public final static String CDN_DNS_CHECK = "cdn_dns_check";    // 检测
    /**
     * Each MELNODEX_* DNS key mirrors a CDN_* key with the same suffix. CDN_DNS_ERROR_NEW and
     * MELNODEX_SERVER_DNS_ERROR_NEW form the matching error pair.
     */
    public final static String MELNODEX_SERVER_DNS_CHECK = "melnodex_server_dns_check";    // 检测
    public final static String CDN_DNS_ERROR_NEW = "cdn_dns_error_new";
    public final static String MELNODEX_SERVER_DNS_ERROR_NEW = "melnodex_server_dns_error_new";

    // 分类点击
    public final static String CATEGORY_CLICK = "category_click";

    /**
     * 统计CDN的文件是否有异常的情况
     */
    public final static String CDN_FILE_CHECK_BY_NETWORK = "cdn_file_check_by_network";    // 检测
    /**
     * These four file-check keys form two pairs, by network and by content. The CDN_ and MELNODEX_
     * variants mirror each other.
     */
    public final static String CDN_FILE_CHECK_BY_CONTENT = "cdn_file_check_by_content";    // 检测
    public final static String MELNODEX_FILE_CHECK_BY_NETWORK = "melnodex_file_check_by_network";    // 检测
    public final static String MELNODEX_FILE_CHECK_BY_CONTENT = "melnodex_file_check_by_content";    // 检测

    public static final String CMCC_SUNSHINE_SDK_CRASH = "cmcc_sunshine_sdk_crash";
    /**
     * The 303 variant is a separate key from CMCC_SUNSHINE_SDK_CRASH. The two are counted apart.
     */
    public static final String CMCC_SUNSHINE_303_SDK_CRASH = "cmcc_sunshine_303_sdk_crash";

    public static final String RING_DOWN = "ring_down";
    public static final String CDN_BUILD_CONNECTION = "cdn_build_connection";

    // 开屏广告展示
    public static final String DUOMOB_SPLASH_SHOW = "duomob_splash_show";
    /**
     * GDT_SPLASH_SHOW (gdt_splash_show) differs from GDT_SPLASH_AD (GDT_SPLASH_AD) in more than
     * case.
     */
    public static final String GDT_SPLASH_SHOW = "gdt_splash_show";
    public static final String TOUTIAO_SPLASH_SHOW = "toutiao_splash_show";
    // 信息流广告相关
    public static final String QIHU_FEED_AD_SHOW = "qihu_feed_ad_show";
    /**
     * The feed-ad keys follow a <source>_feed_ad_show and <source>_feed_ad_click pattern. Some
     * sources also have a bare <source>_feed_ad key.
     */
    public static final String QIHU_FEED_AD_CLICK = "qihu_feed_ad_click";
    public static final String TOUTIAO_FEED_AD_SHOW = "toutiao_feed_ad_show";
    public static final String TOUTIAO_FEED_AD_CLICK = "toutiao_feed_ad_click";

    public static final String BAIDU_FEED_AD_SHOW = "baidu_feed_ad_show";
    public static final String BAIDU_FEED_AD_CLICK = "baidu_feed_ad_click";
    /**
     * Unlike the _show and _click keys beside it, this key has no action suffix.
     */
    public static final String BAIDU_FEED_AD = "baidu_feed_ad";

    public static final String GDT_FEED_AD_SHOW = "gdt_feed_ad_show";
    public static final String GDT_FEED_AD_CLICK = "gdt_feed_ad_click";
    public static final String GDT_FEED_AD = "gdt_feed_ad";

    public static final String DUOMOB_FEED_AD_SHOW = "duomob_feed_ad_show";
    public static final String DUOMOB_FEED_AD_CLICK = "duomob_feed_ad_click";
    /**
     * The value uses list_feed_ad, not the feed_ad_* pattern of the two keys above it.
     */
    public static final String DUOMOB_LIST_FEED_AD = "duomob_list_feed_ad";

    // 返回键弹出对话框的按钮点击统计
    public static final String MUSICALBUM_QUIT_DIALOG = "musicalbum_quit_dialog";

    // 统计多盟开屏广告失败次数
    public static final String DUOMOB_SPLASHAD_FAIL = "duomob_splashad_fail";
    // 统计百度开屏广告失败次数
    public static final String BAIDU_SPLASHAD_FAIL = "baidu_splashad_fail";
    // 统计百度开屏广告消失
    public static final String BAIDU_SPLASHAD_DISMISS = "baidu_splashad_dismiss";
    // 统计多盟开屏广告消失
    public static final String DUOMOB_SPLASHAD_DISMISS = "duomob_splashad_dismiss";
    // 统计开屏广告超时次数
    public static final String SPLASHAD_OVER_TIME = "splashad_over_time";

    // 统计应用墙的crash
    public static final String BAIDU_APP_WALL_CRASH = "baidu_app_wall_crash";
    /**
     * KUAIXIU_WALL_CRASH has no app_ in its value, unlike baidu_app_wall_crash.
     */
    public static final String KUAIXIU_WALL_CRASH = "kuaixiu_wall_crash";

    // 统计联通WO+API达到上限
    public static final String CUCC_API_REACH_LIMIT = "cucc_api_reach_limit";
    // 统计联通WO+APP达到上限
    public static final String CUCC_APP_REACH_LIMIT = "cucc_app_reach_limit";

    /**
     * As with SUNSHINE_SDK_USER_INIT, the value adds a CMCC_ prefix that the constant name does
     * not have.
     */
    public static final String ENTERPRISE_SDK_USER_INIT = "CMCC_ENTERPRISE_SDK_USER_INIT";

    // 获取手机号码相关的
    // 读取手机号成功
    public static final String SDK_INIT_PHONE_NUM_SUCCESS = "CM_SDK_INIT_PHONE_NUM_SUC";
    // 读取手机号失败
    public static final String SDK_INIT_PHONE_NUM_FAIL = "CM_SDK_INIT_PHONE_NUM_FAIL";

    // 热门列表统计
    public final static String HOT_LIST_CHANGE_BATCH = "HOT_LIST_CHANGE_BATCH"; // 切换一组

    // 连续播放统计
    public final static String CONTINUOUS_PLAY_DISABLE = "CONTINUOUS_PLAY_DISABLE";
    /**
     * CONTINUOUS_PLAY_DISABLE and CONTINUOUS_PLAY_ENABLE are separate keys. The toggle is counted
     * per direction, not as one event with a state.
     */
    public final static String CONTINUOUS_PLAY_ENABLE = "CONTINUOUS_PLAY_ENABLE";
    // 连续播放下，通知栏暂停，播放，重新播放的事件统计
    public final static String CONTINUOUS_PLAY_PAUSE_IN_NOTIF = "CONTINUOUS_PLAY_PAUSE_IN_NOTIF";
    /**
     * There are three notification-bar actions in continuous play mode: pause, play and resume.
     * Each has its own key.
     */
    public final static String CONTINUOUS_PLAY_PLAY_IN_NOTIF = "CONTINUOUS_PLAY_PLAY_IN_NOTIF";
    public final static String CONTINUOUS_PLAY_RESUME_IN_NOTIF = "CONTINUOUS_PLAY_RESUME_IN_NOTIF";

    /**
     * Recording and editing each have a start key and a matching _SAVE key. Comparing the two
     * counts gives a save rate.
     */
    public final static String RECORD_RING = "RECORD_RING";
    public final static String EDIT_RING = "EDIT_RING";
    public final static String EDIT_RING_SAVE = "EDIT_RING_SAVE";
    public final static String RECORD_RING_SAVE = "RECORD_RING_SAVE";
    public final static String CONNECTION_ERROR = "CONNECTION_ERROR";        // 数据服务器连接异常
    public final static String DUAL_SIM_CARD_CMCC = "DUAL_SIM_CARD_CMCC";        // 双卡手机

    /**
     * START_AD_SHOW is upper case and separate from the per-source splash-show keys above.
     */
    public final static String START_AD_SHOW = "START_AD_SHOW";

    public final static String USER_CLICK_UPLOAD = "USER_CLICK_UPLOAD";
    public final static String USER_RING_UPLOAD = "USER_RING_UPLOAD";
    public final static String USER_VIDEO_UPLOAD = "USER_VIDEO_UPLOAD";

    /**
     * USER_LOGIN and USER_LOGOUT are the only account-session keys in this file.
     */
    public final static String USER_LOGIN = "USER_LOGIN";               // 用户登录成功的事件
    public final static String USER_LOGOUT = "USER_LOGOUT";              // 用户登出的事件

    public final static String CLICK_SPLASH_APK_DOWN = "CLICK_SPLASH_APK_DOWN"; // 点击开屏下载按钮次数
    public final static String CLICK_BANNER_AD = "CLICK_BANNER_AD"; // 点击顶部Banner广告
    public final static String APK_DOWN_DIALOG_CLICK = "APK_DOWN_DIALOG_CLICK";
    /**
     * COLLECT_RING_NUM_NEW is a separate key from MAKE_RING_NUM at the top of the class.
     */
    public final static String COLLECT_RING_NUM_NEW = "COLLECT_RING_NUM_NEW";

}
