/*
 * Holds the app's server-driven settings as string key/value pairs in one static map, along with a
 * sorted list of ad entries and a list of navigation links. loadServerConfig first writes
 * hard-coded defaults and then overlays them with the cached XML file. It starts a background
 * download when that cache is missing, unreadable, older than ten minutes, or when a refresh is
 * forced. The download rewrites the cache file, parses it again through the same path, stores the
 * update time and notifies config observers. Readers use getString, getInt and getBoolean, which
 * lock the shared map the same way the loaders do.
 */
package com.soldaren.util;

import com.soldaren.base.log.Logger;
import com.soldaren.listener.AutoRefreshListener;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.ringtone.RingDDApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 服务器配置，默认值加载后由本地缓存文件覆盖，缓存过期时从服务器重新获取。
 */

public class AppConfig {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String logTag = "ServerConfig";

	//升级相关的key
	public static final String updateVersion = "update_version";
	/**
	 * The three update keys are filled only from the update item's ver, url and type attributes,
	 * stored exactly as read with no fallback. loadDefaults resets them to empty strings, so an
	 * empty value here means the cache carried no update item or left those attributes empty.
	 */
	public static final String updateUrl = "update_url";
	public static final String updateType = "update_type";

	/**
	 * The ad item in the cache sets these three keys from its cancel_enable, switch_time and
	 * install_immediately attributes. The matching Default strings repeat the literals used in
	 * loadDefaults and in the parser fallbacks, so a changed default has to be changed in all
	 * three places to behave the same everywhere.
	 */
	public static final String adCancelDownload = "ad_cancel_download";
	public static final String adSwitchTime = "ad_switch_time";
	public static final String adInstallImmediately = "ad_install_immediately";
	public static final String adCancelDownloadDefault = "false";
	public static final String adSwitchTimeDefault = "10000";
	public static final String adInstallImmediatelyDefault = "true";

	/**
	 * Filled from the ad_wall item's default attribute. The duration keys that follow are written
	 * by parseAdEntry, one key per ad item type, each with its own empty-duration fallback.
	 */
	public static final String adWallDefault = "ad_wall_default";
	public static final String adWallDefaultValue = "ebusiness";
	public static final String melnodexAdDuration = "melnodex_ad_duration";
	public static final String domobAdDuration = "domob_ad_duration";
	public static final String baiduAdDuration = "baidu_ad_duration";
	public static final String tencentAdDuration = "tencent_ad_duration";
	public static final String taobaoAdDuration = "taobao_ad_duration";
	/**
	 * These fallbacks match the empty-duration branch in parseAdEntry. For example, a BAIDU-type
	 * item with no duration attribute stores 3000 under its key, while a MELNODEX-type item stores
	 * 0.
	 */
	public static final String melnodexAdDurationDefault = "0";
	public static final String domobAdDurationDefault = "0";
	public static final String baiduAdDurationDefault = "3000";
	public static final String tencentAdDurationDefault = "30";
	public static final String taobaoAdDurationDefault = "0";

	//taobao广告配置
	public static final String taobaoWallV2 = "taobao_wall_v2";
	/**
	 * Set only from the type attribute of the item named taobao_wall_v2, which the parser matches
	 * by that literal rather than through the taobaoWallV2 constant.
	 */
	public static final String taobaoWallType = "taobao_wall_type";
	public static final String taobaoWallTypeDefault = "sdk";
	public static final String adturbo = "adturbo";
	/**
	 * The default stored here is the text 1, not true, so getBoolean reports false for this key;
	 * read it with getInt, which turns "1" into 1.
	 */
	public static final String adturboEnable = "adturbo_enable";
	public static final String adturboEnableDefault = "1";

	/**
	 * Falls back to true when the ad_wall item has no news_ad_enable value.
	 */
	public static final String adWallNewsAdEnable = "ad_wall_news_ad_enable"; //广告墙是否显示新闻广告
	public static final String adWallNewsAdEnableDefault = "true";

	/**
	 * loadDefaults writes no entry for this key, so until a cache item named game_url1 sets it,
	 * getString returns an empty string and getInt returns the caller's default.
	 */
	public static final String gameUrl1 = "game_url1";
	public static final String gameUrl1Default = "";

	/**
	 * Single store for every setting, shared by all users of the class and guarded by its own
	 * monitor on each read and write. Loads write into it in place instead of swapping in a new
	 * map. A reader that runs between loadDefaults and loadCacheFile sees defaults only, but never
	 * a half-parsed cache, because the whole parse holds this lock.
	 */
	private static final HashMap<String, String> configMap = new HashMap<>();
	/**
	 * Ad entries sorted by their neworder attribute. Each load replaces the list with a new one
	 * instead of clearing it, so a reference taken from getAdList earlier keeps its old contents.
	 */
	private ArrayList<AdItem> adList = new ArrayList<>();
	/**
	 * Fallback that getNaviAdList returns while naviAdList is empty.
	 */
	private ArrayList<NaviAdEntry> defaultNaviAdList = new ArrayList<>();
	/**
	 * Filled only from the child elements of a navi_ad3 cache item. It is cleared and refilled
	 * each time such an item is parsed, and left as it was when the cache has no such item.
	 */
	private ArrayList<NaviAdEntry> naviAdList = new ArrayList<>();

	/**
	 * Cleared at the start of each loadServerConfig. Set only after a background fetch has both
	 * downloaded and parsed the config, so a load that uses the cache alone leaves it false.
	 */
	private boolean loaded = false;

	// BCS 域名
	public static final String bcsDomainName = "bcs_domain_name";
	/**
	 * Fallback for bcs_domain_name, used both by loadDefaults and when the matching cache item has
	 * an empty value attribute.
	 */
	public static final String bcsDomain = "bj.bcebos.com";

	// push开关
	public static final String miPush = "mi_push";
    /**
     * Fed by the enable attribute of the mi_push item; an empty value gives true.
     */
    public static final String miPushEnable = "mi_push_enable";
    public static final String miPushEnableDefault = "true";

	// ctcc配置
	public static final String ctcc = "ctcc";
	/**
	 * The ctcc item fills these from its enable, ctfree and package_name attributes, each falling
	 * back separately when empty.
	 */
	public static final String ctccEnable = "ctcc_enable";
	public static final String ctccEnableDefault = "true";
	public static final String ctccFree = "ctcc_free";
	public static final String ctccFreeDefault = "true";
	public static final String ctccPackageName = "ctcc_package_name";
	public static final String ctccPackageNameDefault = "悦音盒-活力无限音乐包";

    //分享的配置
    public static final String share = "share";
    /**
     * The share item maps its url, comment_url and set_title attributes onto these three keys.
     * set_title has no fallback beyond an empty string.
     */
    public static final String shareUrl = "share_url";
    public static final String shareUrlDefault = "http://main.example/share/index.php";
    public static final String shareComment = "share_comment";
    public static final String shareCommentDefault = "http://musicstory.example/mstory/serv/cor.php";
    public static final String emptyString2 = "";
    public static final String shareSetRingTitle = "share_set_ring_title";

	/**
	 * Preference key, not a map key. It holds the epoch-millisecond time of the last successful
	 * network refresh; isCacheExpired reads it and fetchFromNetwork writes it.
	 */
	public static final String updateConfigTime = "update_config_time";

	// DNS配置
	public static final String dns = "dns";
	/**
	 * The dns item maps retry, timeout, value1, value2, check1, check2, duoduocheck,
	 * switchcondition and defaultfmt2 onto these keys. Some attribute names differ from the key
	 * suffixes: the melnodex check key is read from duoduocheck, and the media format from
	 * defaultfmt2.
	 */
	public static final String dnsTimeout = "dns_timeout";
	public static final String dnsTimeoutDefault = "8000";
	public static final String dnsRetry = "dns_retry";
	public static final String dnsRetryDefault = "3";
	public static final String dnsValue1 = "dns_value1";
	public static final String dnsValue1Default = "cdn-ring-1.example";
	public static final String dnsValue2 = "dns_value2";
	public static final String dnsValue2Default = "cdn-ring-2.example";
	public static final String dnsSwitchCondition = "dns_switchcondition";
	public static final String dnsSwitchConditionDefault = "network";
	public static final String dnsCheck1 = "dns_check1";
	public static final String dnsCheck1Default = "http://cdn-ring-1.example/ringres/verify.dat";
	public static final String dnsCheck2 = "dns_check2";
	public static final String dnsCheck2Default = "http://cdn-ring-2.example/ringres/verify.dat";
	public static final String dnsMelnodexCheck = "dns_melnodex_check";
	public static final String dnsMelnodexCheckDefault = "http://ring-main.example/ringv1/verify.dat";
	public static final String dnsMediaDefaultFormat = "dns_media_default_format";
	public static final String dnsMediaDefaultFormatDefault = "mp3";

	// 爱唱配置
	public static final String aichang = "aichang";
	/**
	 * The parser matches items named aichang3 for the enable and title keys below; the shorter
	 * aichang constant is not the name it compares against.
	 */
	public static final String aichang3 = "aichang3";
	public static final String aichangEnable = "aichang_enable";
	public static final String aichangEnableDefault = "false";
	public static final String aichangTitle = "aichang_title";
	public static final String aichangTitleDefault = "K歌";

	// 广告延迟时间
	public static final String adDelay = "ad_delay";
	/**
	 * Filled from the time attribute of the item named ad_delay, which the parser matches through
	 * the adDelay constant.
	 */
	public static final String adDelayTime = "ad_delay_time";
	public static final String adDelayTimeDefault = "0";

	// FeedAd V2 配置
	public static final String feedAdV2 = "feed_ad_v2";
	/**
	 * One feed_ad_v2 element sets every feed_ad_v2 key below. Each key has its own attribute name,
	 * such as type, enable, gap, start_pos, channel, show_limit, fav_enable, down_enable,
	 * capacity_gdt or comment_type.
	 */
	public static final String feedAdV2Type = "feed_ad_v2_type";
	public static final String feedAdV2TypeDefault = "baidu";
	public static final String feedAdV2Channel = "feed_ad_v2_channel";
	public static final String feedAdV2ChannelDefault = "all";
	// feed广告开关
	public static final String feedAdV2Enable = "feed_ad_v2_enable";
	public static final String feedAdV2EnableDefault = "true";
	//控制feed广告插入的gap
	public static final String feedAdV2Gap = "feed_ad_v2_gap";
	public static final String feedAdV2GapDefault = "9";
	//控制feed广告插入的起始位置
	public static final String feedAdV2StartPos = "feed_ad_v2_start_pos";
	public static final String feedAdV2StartPosDefault = "6";
	// feed广告显示数量限制
	public static final String feedAdV2ShowLimit = "feed_ad_v2_show_limit";
	public static final String feedAdV2ShowLimitDefault = "3";
	/**
	 * 广告来源比例
	 */
	public static final String feedAdV2PercentBaidu = "feed_ad_v2_percent_baidu";
	public static final String feedAdV2PercentBaiduDefault = "1";
	public static final String feedAdV2PercentGdt = "feed_ad_v2_percent_gdt";
	public static final String feedAdV2PercentGdtDefault = "1";
	public static final String feedAdV2PercentToutiao = "feed_ad_v2_percent_toutiao";
	public static final String feedAdV2PercentToutiaoDefault = "0";
	/**
	 * feed广告最大缓存数量
	 */
	public static final String feedAdV2CapacityBaidu = "feed_ad_v2_capacity_baidu";
	public static final String feedAdV2CapacityBaiduDefault = "20";
	public static final String feedAdV2CapacityGdt = "feed_ad_v2_capacity_gdt";
	public static final String feedAdV2CapacityGdtDefault = "20";
	public static final String feedAdV2CapacityToutiao = "feed_ad_v2_capacity_toutiao";
	public static final String feedAdV2CapacityToutiaoDefault = "10";
	// 评论链接类型
	public static final String feedAdV2CommentType = "feed_ad_v2_comment_type";
	public static final String feedAdV2CommentTypeDefault = "toutiao";
	// 各页面的feed广告开关
	public static final String feedAdV2FavoriteEnable = "feed_ad_v2_favorite_enable";
	public static final String feedAdV2FavoriteEnableDefault = "true";
	public static final String feedAdV2CommentEnable = "feed_ad_v2_comment_enable";
	public static final String feedAdV2CommentEnableDefault = "false";
	public static final String feedAdV2AichangEnable = "feed_ad_v2_aichang_enable";
	public static final String feedAdV2AichangEnableDefault = "false";
	public static final String feedAdV2DownloadEnable = "feed_ad_v2_download_enable";
	public static final String feedAdV2DownloadEnableDefault = "false";
	public static final String feedAdV2ToutiaoEnable = "feed_ad_v2_toutiao_enable";
	public static final String feedAdV2ToutiaoEnableDefault = "false";

    //闪屏广告配置
    public static final String splashAd = "splash_ad";
    /**
     * Fed by the splash_ad item's enable, type and video_count attributes. Its video_count lands
     * in the shared video_count key, not in the screen_ad count key.
     */
    public static final String splashAdEnable = "splash_ad_enable";
    public static final String splashAdEnableDefault = "true";
    public static final String splashAdType = "splash_ad_type";
    public static final String splashAdTypeDefault = "gdt";
	public static final String videoCount = "video_count";
	public static final String videoCountDefault = "30";

	//退屏广告配置
	public static final String quitAd = "quit_ad";
	/**
	 * The quit_ad item supplies enable and type. An empty type falls back to baiduLiteral, the
	 * same text loadDefaults writes.
	 */
	public static final String quitAdEnable = "quit_ad_enable";
	public static final String quitAdEnableDefault = "true";
	public static final String quitAdType = "quit_ad_type";
	public static final String baiduLiteral = "baidu";

	public static final String utype = "utype";
	/**
	 * Set from the value attribute of the utype item; empty by default and when the attribute is
	 * empty.
	 */
	public static final String utypeValue = "utypevalue";
	public static final String utypeValueDefault = "";

	// 服务器IP配置
	public static final String ddServerIp = "dd_server_ip";
	/**
	 * The dd_server_ip item supplies domain, delay and up to three addresses. Each empty attribute
	 * falls back on its own, so a cache that gives only ip1 keeps the default second and third
	 * addresses.
	 */
	public static final String ddServerIpDomain = "dd_server_ip_domain";
	public static final String ddServerIpDomainDefault = "ring.example";
	public static final String ddServerIpDelay = "dd_server_ip_delay";
	/**
	 * Fallback for dd_server_ip_delay, in the parser and in loadDefaults alike.
	 */
	public static final String twoThousandLiteral = "2000";
	public static final String ddServerIp1 = "dd_server_ip_1";
	public static final String ddServerIp1Default = "203.0.113.1";
	public static final String ddServerIp2 = "dd_server_ip_2";
	public static final String ddServerIp2Default = "203.0.113.2";
	public static final String ddServerIp3 = "dd_server_ip_3";
	public static final String ddServerIp3Default = "203.0.113.3";

	// 导航广告配置
	public static final String naviAd = "navi_ad";
	/**
	 * Of these three item names, the parser matches only navi_ad3. Its enable, type and title
	 * attributes feed the keys below, and its child elements become naviAdList.
	 */
	public static final String naviAd2 = "navi_ad2";
	public static final String naviAd3 = "navi_ad3";
	public static final String naviAdEnable = "navi_ad_enable";
	public static final String naviAdEnableDefault = "false";
	public static final String naviAdType = "navi_ad_type";
	public static final String naviAdTypeDefault = "news";
	public static final String naviAdTitle = "navi_ad_title";
	public static final String naviAdTitleDefault = "头条";

	// apk安装方式
	public static final String appInstall = "app_install";
	/**
	 * Read from the app_install item's mode attribute, with selfLiteral as the fallback.
	 */
	public static final String appInstallMode = "app_install_mode";
	public static final String selfLiteral = "self";

	public static final String cmcc = "cmcc"; //彩铃配置
	/**
	 * The cmcc item maps month_id, web_url, web_switch and web_new_order_url onto the keys of this
	 * group.
	 */
	public static final String cmccMonthId = "cmcc_month_id";
	public static final String cmccMonthIdDefault = "YOUR_CMCC_MONTH_ID";
	public static final String cmccWebUrl = "cmccweb_url";
	public static final String cmccWebUrlDefault = "https://vip.example/cailing/vip/new201803/";
    // 使用web来订制彩铃
	public static final String cmccWebSwitch = "cmcc_web_switch";
	/**
	 * Shared fallback for several flags in the parser, among them cmcc web_switch, the child_app
	 * enable and dialog flags, the toutiao flags and most video flags.
	 */
	public static final String trueLiteral = "true";
	// web 订购彩铃的新版地址
	public static final String cmccWebNewOrderUrl = "cmcc_web_new_order_url";
	public static final String cmccWebNewOrderUrlDefault = "https://vip.example/cailing/vip/smartvip/vip.html";

	// 联通 2 次确认
	public static final String cucc = "cucc";
	/**
	 * The cucc item supplies secondconfirm, secondconfirm_buyring and confirmurl. Only the
	 * buy-ring flag falls back to false.
	 */
	public static final String cuccSecondConfirm = "cucc_second_confirm";
	public static final String cuccSecondConfirmDefault = "true";
	public static final String cuccSecondConfirmBuyRing = "cucc_second_confirm_buy_ring"; // 买铃声也使用 2 次确认
	/**
	 * Fallback for cucc secondconfirm_buyring and for the video watch_filter flag.
	 */
	public static final String falseLiteral = "false";
	public static final String cuccSecondConfirmUrl = "cucc_second_confirm_url";
	public static final String cuccSecondConfirmUrlDefault = "https://vip.example/cailing/vip/smartvip/cucc/confirmresult.html";

	// ring 铃声搜索配置
	public static final String search = "search";
	/**
	 * Read from the domain attribute of the search item.
	 */
	public static final String searchDomain = "search_domain";
	public static final String searchDomainDefault = "ringsearch.example";

	// ring 服务配置
	public static final String serviceDomain = "service_domain";
    /**
     * The service_domain item's search and sms attributes feed these two keys separately.
     */
    public static final String serviceDomainSearch = "service_domain_search";
    public static final String serviceDomainSearchDefault = "ringsearch.example";
	public static final String serviceDomainSms = "service_domain_sms";
	public static final String serviceDomainSmsDefault = "ringsms.example";

	//微信小程序
	public static final String wxApp = "wx_app";
	/**
	 * Apart from wx_app_first, the wx_app keys get no entry from loadDefaults, and the parser
	 * keeps an empty attribute empty. They therefore read as an empty string unless the cache
	 * supplies them.
	 */
	public static final String wxAppUrl = "wx_app_url";
	public static final String wxAppUrlDefault = "";
	public static final String wxAppThumbUrl = "wx_app_thumburl";
	public static final String wxAppThumbUrlDefault = "";
	public static final String wxAppTitle = "wx_app_title";
	public static final String wxAppTitleDefault = "";
	// 微信小程序拉起参数
	public static final String wxAppPath = "wx_app_path";
	public static final String wxAppPathDefault = "";
	public static final String wxAppUsername = "wx_app_username";
	public static final String wxAppUsernameDefault = "";
	public static final String wxAppFirst = "wx_app_first";
	public static final String wxAppFirstDefault = "true";

	// 宝宝学配置
	public static final String childApp = "child_app";
	/**
	 * The child_app item fills this group from its enable, list, title, url, popuplist,
	 * popuplist2, downurl, shortname, freeaddlg and dlgtitle attributes.
	 */
	public static final String childAppEnable = "child_app_enable";
	public static final String childAppEnableDefault = "true";
	public static final String childAppList = "child_app_list"; // app包名列表，正则表达式
	/**
	 * The doubled backslashes are Java escaping. The stored pattern contains \. so that each dot
	 * matches only a literal dot, and | separates the alternatives.
	 */
	public static final String childAppListDefault = "com\\.example|com\\.xiaobanlong|com\\.babaytree|sinyee\\.babybbus|com\\.mampod";

	public static final String childAppTitle = "child_app_title";
	public static final String childAppTitleDefault = "宝宝学";
	public static final String childAppUrl = "child_app_url";
	public static final String childAppUrlDefault = "http://bb.example/baby/cartoon.php?act=recapp";
	public static final String childAppDownUrl = "child_app_down_url";
	public static final String childAppDownUrlDefault = "http://cdn-bb.example/bb/apps/201811/com.example.child.story_3.9.5.0_3950.apk";
	public static final String childAppPopupList = "child_app_popup_list";
	/**
	 * Fallback for both child_app popuplist attributes, so an absent list is stored as an empty
	 * string.
	 */
	public static final String emptyString = "";
	public static final String childAppPopupList2 = "child_app_popup_list2";
	public static final String childAppPopupList2Default = "";
	public static final String childAppUseShortname = "child_app_use_shortname"; // 使用shortname作为app名称
	public static final String childAppUseShortnameDefault = "true";

	// 可免广告对话框
	public static final String childAppFreeAdDialog = "child_app_freead_dialg";
	public static final String childAppFreeAdDialogDefault = "true";
	public static final String childAppFreeAdDialogTitle = "child_app_freead_dialg_title";	// 可免广告的对话框标题
	public static final String childAppFreeAdDialogTitleDefault = "可以免广告啦!";

	//头条
	public static final String toutiao = "toutiao";
	/**
	 * The toutiao item supplies enable, search_enable, title, video_first, ring_vkey and
	 * video_type. Only the title and video_type have non-boolean fallbacks.
	 */
	public static final String toutiaoEnable = "toutiao_enable";
	public static final String toutiaoEnableDefault = "true";
	public static final String toutiaoTitle = "toutiao_title";
	public static final String toutiaoTitleDefault = "头条";
	public static final String toutiaoSearchEnable = "toutiao_search_enable"; // 头条搜索开关
	public static final String toutiaoSearchEnableDefault = "true";
	public static final String toutiaoVideoFirst = "toutiao_video_first";
	public static final String toutiaoVideoFirstDefault = "true";
	public static final String toutiaoRingVkey = "toutiao_ring_vkey";
	public static final String toutiaoRingVkeyDefault = "true";
	public static final String toutiaoVideoType = "toutiao_video_type"; // 头条视频类型
	public static final String toutiaoVideoTypeDefault = "0";

	//video
	public static final String video = "video";
	/**
	 * The video item supplies package, path, enable, share_enable, unlogin_upload, relate,
	 * watch_filter and duplicate_filter for the keys of this group.
	 */
	public static final String videoPackage = "video_package"; // 抖音视频包名
	public static final String videoPackageDefault = "com.ss.android.ugc.aweme";
	public static final String videoPath = "video_path"; // 抖音视频路径
	public static final String videoPathDefault = "Android/data/com.ss.android.ugc.aweme/cache/cache/";
	public static final String videoEnable = "video_enable";
	public static final String videoEnableDefault = "true";
	public static final String videoShareEnable = "video_share_enable";
	public static final String videoShareEnableDefault = "true";
	public static final String videoUnloginUpload = "video_unlogin_upload";
	public static final String videoUnloginUploadDefault = "true";
	public static final String videoRelate = "video_relate";
	public static final String videoRelateDefault = "true";
	public static final String videoWatchFilter = "video_watch_filter";
	public static final String videoWatchFilterDefault = "false";
	public static final String videoDuplicateFilter = "video_duplicate_filter";
	public static final String videoDuplicateFilterDefault = "true";

	/**
	 * Matched by the literal auto_switch; its enable attribute feeds the key below.
	 */
	private static final String autoSwitch = "auto_switch";
	public static final String autoSwitchEnable = "auto_switchenable";
	public static final String autoSwitchEnableDefault = "true";

	// screen广告
	private static final String screenAdItemName = "screen_ad";
	/**
	 * Item name compared against in the parser. That item supplies enable, gap, flavor,
	 * video_count and link.
	 */
	public static final String screenAdEnable = "screen_ad_enable";
	public static final String screenAdEnableDefault = "true";
	public final static String screenAdGap = "screen_ad_gap";
	public static final String screenAdGapDefault = "3";
	public static final String screenAdFlavor = "screen_ad_flavor";
	/**
	 * Lists like this one are |-separated text; the parser stores whatever the cache gives without
	 * splitting it.
	 */
	public static final String screenAdFlavorDefault = "qq|qh360ch|qq_publish|qh360ch_publish";
	public static final String screenAdVideoCount = "screen_ad_video_count";
	public static final String screenAdVideoCountDefault = "30";
	public static final String screenAdLink = "screen_ad_link";
	public static final String screenAdLinkDefault = "https://cpu.baidu.com/1022/YOUR_APP_ID?scid=YOUR_SCID&chk=1";

	//权限配置
	public final static String permissionCfg = "permission_cfg";
	/**
	 * Read from the permission_cfg item's tip_count attribute, defaulting to 0.
	 */
	public final static String permissionCfgTipCount = "permission_cfg_tip_count";
	public final static String permissionCfgTipCountDefault = "0";

	//call show
	public final static String callShow = "call_show";
	/**
	 * The call_show item's enable_list and black_list attributes feed these two keys.
	 */
	public final static String callShowEnableList = "call_show_enable_list";
	public final static String callShowEnableListDefault = "xiaomi|vivo|oneplus";
    public final static String callShowBlackList = "call_show_black_list";
    public final static String callShowBlackListDefault = "call_showXiaomi-MIX";

	// draw视频广告
	public static final String drawAd = "draw_ad";
	/**
	 * The draw_ad item supplies video_enable, video_startpos, video_gap and video_count.
	 */
	public static final String drawAdVideoEnable = "draw_ad_video_enable";
	public static final String drawAdVideoEnableDefault = "false";
	public static final String drawAdVideoStartPos = "draw_ad_video_start_pos";
	public static final String drawAdVideoStartPosDefault = "5";
	public static final String drawAdVideoGap = "draw_ad_video_gap";
	public static final String drawAdVideoGapDefault = "6";
	public static final String drawAdVideoCount = "draw_ad_video_count";
	public static final String drawAdVideoCountDefault = "50";

	//原生广告
	private static final String nativeAd = "native_ad";
	/**
	 * The native_ad item supplies the vl_enable, vl_startpos, vl_gap, vl_play_count,
	 * vl_cache_count and vl_res_type attributes.
	 */
	public static final String nativeAdVlistEnable = "native_ad_vlist_enable";
	public static final String nativeAdVlistEnableDefault = "true";
	public static final String nativeAdVlistStartPos = "native_ad_vlist_start_pos";
	public static final String nativeAdVlistStartPosDefault = "5";
	public static final String nativeAdVlistGap = "native_ad_vlist_gap";
	public static final String nativeAdVlistGapDefault = "5";
	public static final String nativeAdVlistPlayCount = "native_ad_vlist_play_count";
	public static final String nativeAdVlistPlayCountDefault = "50";
	public static final String nativeAdVlistCacheCount = "native_ad_vlist_cache_count";
	public static final String nativeAdVlistCacheCountDefault = "10";
	public static final String nativeAdVlistResType = "native_ad_vlist_res_type";
	public static final String nativeAdVlistResTypeDefault = "1";

	/**
	 * reward广告相关配置
	 */
	public static final String rewardAd = "reward_ad";
	/**
	 * The reward_ad item supplies down_initial, down_skip and down_enable.
	 */
	public static final String rewardAdDownInitial = "reward_ad_down_initial";
	public static final String rewardAdDownInitialDefault = "2";
	public static final String rewardAdDownSkip = "reward_ad_down_skip";
	public static final String rewardAdDownSkipDefault = "2";
	public static final String rewardAdDownEnable = "reward_ad_down_enable";
	public static final String rewardAdDownEnableDefault = "true";

	/**
	 * 广点通广告相关配置
	 */
	private static final String cfgGdtAd = "cfg_gdt_ad";
	/**
	 * The cfg_gdt_ad item supplies app_id, feed_ad_id and splash_ad_id; each empty attribute keeps
	 * the constant default.
	 */
	public static final String cfgGdtAdAppId = "cfg_gdt_ad_app_id";
	public static final String cfgGdtAdAppIdDefault = "YOUR_GDT_APP_ID";
	public static final String cfgGdtAdFeedAdId = "cfg_gdt_ad_feed_ad_id";
	public static final String cfgGdtAdFeedAdIdDefault = "YOUR_GDT_FEED_AD_ID";
	public static final String cfgGdtAdSplashAdId = "cfg_gdt_ad_splash_ad_id";
	public static final String cfgGdtAdSplashAdIdDefault = "YOUR_GDT_SPLASH_AD_ID";

	/**
	 * 头条广告相关配置
	 */
	private static final String cfgTtAd = "cfg_tt_ad";
	/**
	 * The cfg_tt_ad item supplies app_id. Its down_reward_ad_id attribute fills the down-reward
	 * key, and video_draw_ad_id fills the video-draw key.
	 */
	public static final String cfgTtAdAppId = "cfg_tt_ad_app_id";
	public static final String cfgTtAdAppIdDefault = "YOUR_TT_APP_ID";
	public static final String cfgTtAdVideoDrawAdId = "cfg_tt_ad_video_draw_ad_id";
	public static final String cfgTtAdVideoDrawAdIdDefault = "YOUR_TT_VIDEO_DRAW_AD_ID";
	public static final String cfgTtAdDownRewardId = "cfg_tt_ad_down_reward_id";
	public static final String cfgTtAdDownRewardIdDefault = "YOUR_TT_DOWN_REWARD_AD_ID";

	/**
	 * The cache parser maps melnodex_ad, domob_ad, baidu_ad, tencent_ad and taobao_ad to these
	 * values; no item maps to GOOGLE.
	 */
	public enum AdType
	{
		/**
		 * AdItem's no-argument constructor uses BAIDU as its starting type until parseAdEntry
		 * overwrites it.
		 */
		DOMOB, GOOGLE, MELNODEX, BAIDU, TENCENT, TAOBAO
	}
	
	/**
	 * One navigation link. The no-argument form is filled field by field from a child element's
	 * name and url attributes.
	 */
	public static class NaviAdEntry
	{
		public String name;
		public String url;
		public NaviAdEntry()
		{
			
		}
		public NaviAdEntry(String name, String url)
		{
			this.name = name;
			this.url = url;
		}
	}

	/**
	 * One ad source in the rotation. duration is the raw attribute text, order the parsed neworder
	 * value, and type the item it came from.
	 */
	public static class AdItem
	{
		public String duration;
		public int order;
		public AdType type;
		
		/**
		 * These starting values mark an item that parseAdEntry would keep out of adList: order -1
		 * fails its order check, and duration 0 fails its duration check.
		 */
		AdItem()
		{
			duration = "0";
			order = -1;
			type = AdType.BAIDU;
		}
		
		/**
		 * Used by loadDefaultAdList to build the built-in rotation.
		 */
		AdItem(int inOrder, String inDuration, AdType inType)
		{
			duration = inDuration;
			order = inOrder;
			type = inType;
		}
	}

	/**
	 * Holder idiom: the JVM creates the instance when this class is first initialised, which
	 * happens on the first getInstance call. Class initialisation is thread-safe, so no lock is
	 * needed.
	 */
	private static class InstanceHolder {
		public static AppConfig instance = new AppConfig();
	}
	/**
	 * Private, so getInstance is the only way to get an instance. The constructor loads nothing:
	 * until loadConfig, loadServerConfig or reset runs, every getString returns an empty string
	 * and every getBoolean returns false.
	 */
	private AppConfig() {
		adList = new ArrayList<>();
	}

	public static AppConfig getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Writes the built-in value for each seeded key and resets adList to the two-entry default
	 * rotation, all under the map lock so a reader never sees a partial set. Keys are overwritten,
	 * not cleared: a key with no line here, such as game_url1, keeps whatever an earlier cache
	 * load stored.
	 */
	private void loadDefaults() {
		synchronized (configMap) {

			configMap.put(updateVersion, "");
			configMap.put(updateUrl, "");
			configMap.put(updateType, "");

			configMap.put(adCancelDownload, "false");
			configMap.put(adSwitchTime, "10000");
			configMap.put(adInstallImmediately, "true");

			// 广告默认
			configMap.put(adWallDefault, "ebusiness");
			configMap.put(melnodexAdDuration, "0");
			configMap.put(domobAdDuration, "0");
			configMap.put(baiduAdDuration, "3000");
			configMap.put(tencentAdDuration, "30");
			configMap.put(taobaoAdDuration, "0");

			configMap.put(adturboEnable, "1");
			configMap.put(taobaoWallType, "sdk");

			configMap.put(adWallNewsAdEnable, "true"); //广告墙是否显示新闻广告

			configMap.put(shareUrl, "http://main.example/share/index.php");

			configMap.put(shareComment, "http://musicstory.example/mstory/serv/cor.php");

			configMap.put(shareSetRingTitle, "");

			configMap.put(bcsDomainName, bcsDomain);  // BCS 域名

			configMap.put(miPushEnable, "true");

			configMap.put(ctccEnable, "true");
			configMap.put(ctccFree, "true");
			configMap.put(ctccPackageName, "悦音盒-活力无限音乐包");

			// DNS配置
			configMap.put(dnsRetry, "3");
			configMap.put(dnsTimeout, "8000");  // 8s超时
			configMap.put(dnsValue1, dnsValue1Default);
			configMap.put(dnsValue2, dnsValue2Default);

			configMap.put(dnsMediaDefaultFormat, "mp3");
			configMap.put(dnsCheck1, dnsCheck1Default);
			configMap.put(dnsCheck2, dnsCheck2Default);
			configMap.put(dnsSwitchCondition, "network");

			configMap.put(dnsMelnodexCheck, dnsMelnodexCheckDefault);

			configMap.put(aichangEnable, "false");
			configMap.put(aichangTitle, "K歌");

			configMap.put(adDelayTime, "0");

			//FeedAd V2版本增加的配置
			configMap.put(feedAdV2Type, "baidu");
			configMap.put(feedAdV2Enable, "true");
			configMap.put(feedAdV2Gap, "9");
			configMap.put(feedAdV2StartPos, "6");
			configMap.put(feedAdV2Channel, "all");
			configMap.put(feedAdV2ShowLimit, "3");
			configMap.put(feedAdV2FavoriteEnable, "true");
			configMap.put(feedAdV2CommentEnable, "false");
			configMap.put(feedAdV2AichangEnable, "false");
			configMap.put(feedAdV2DownloadEnable, "false");
			configMap.put(feedAdV2ToutiaoEnable, "false");
			configMap.put(feedAdV2CapacityBaidu, "20");
			configMap.put(feedAdV2CapacityGdt, "20");
			configMap.put(feedAdV2CapacityToutiao, "10");
			configMap.put(feedAdV2CommentType, "toutiao");

			//闪屏广告
			configMap.put(splashAdEnable, "true");
			configMap.put(splashAdType, "gdt");
			configMap.put(videoCount, "30");

			//退屏广告
			configMap.put(quitAdEnable, "true");
			configMap.put(quitAdType, "baidu");

			configMap.put(ddServerIpDomain, "ring.example");
			configMap.put(ddServerIpDelay, "2000");
			configMap.put(ddServerIp1, "203.0.113.1");
			configMap.put(ddServerIp2, "203.0.113.2");
			configMap.put(ddServerIp3, "203.0.113.3");

			configMap.put(naviAdEnable, "false");
			configMap.put(naviAdType, "news");
			configMap.put(naviAdTitle, "头条");

			configMap.put(appInstallMode, "self");

			// 彩铃配置
			configMap.put(cmccMonthId, cmccMonthIdDefault);
			configMap.put(cmccWebUrl, cmccWebUrlDefault);
			configMap.put(cmccWebSwitch, "true");
			configMap.put(cmccWebNewOrderUrl, cmccWebNewOrderUrlDefault);
			configMap.put(cuccSecondConfirm, "true");
			configMap.put(cuccSecondConfirmBuyRing, "false");
			configMap.put(cuccSecondConfirmUrl, cuccSecondConfirmUrlDefault);

			configMap.put(searchDomain, searchDomainDefault);
			configMap.put(serviceDomainSearch, serviceDomainSearchDefault);
			configMap.put(serviceDomainSms, serviceDomainSmsDefault);

			// 宝宝学配置
			configMap.put(childAppEnable, "true");
			configMap.put(childAppList, childAppListDefault);
			configMap.put(childAppTitle, childAppTitleDefault);
			configMap.put(childAppUrl, childAppUrlDefault);
			configMap.put(childAppPopupList, "");
			configMap.put(childAppPopupList2, "");
			configMap.put(childAppDownUrl, childAppDownUrlDefault);
			configMap.put(childAppUseShortname, "true");
			configMap.put(childAppFreeAdDialog, "true");
			configMap.put(childAppFreeAdDialogTitle, childAppFreeAdDialogTitleDefault);

			// 头条配置
			configMap.put(toutiaoEnable, "true");
			configMap.put(toutiaoSearchEnable, "true");
			configMap.put(toutiaoTitle, "头条");
			configMap.put(toutiaoVideoFirst, "true");
			configMap.put(toutiaoRingVkey, "true");
			configMap.put(toutiaoVideoType, "0");

			// 抖音配置
			configMap.put(videoPackage, "com.ss.android.ugc.aweme");
			configMap.put(videoPath, "Android/data/com.ss.android.ugc.aweme/cache/cache/");
			configMap.put(videoEnable, "true");
			configMap.put(videoShareEnable, "true");
			configMap.put(videoUnloginUpload, "true");
			configMap.put(videoRelate, "true");
			configMap.put(videoWatchFilter, "false");
			configMap.put(videoDuplicateFilter, "true");

			configMap.put(callShowEnableList, "xiaomi|vivo|oneplus");
			configMap.put(callShowBlackList, "call_showXiaomi-MIX");

			// draw视频广告配置
			configMap.put(drawAdVideoEnable, "false");
			configMap.put(drawAdVideoStartPos, "5");
			configMap.put(drawAdVideoGap, "6");
			configMap.put(drawAdVideoCount, "50");

			configMap.put(nativeAdVlistEnable, "true");
			configMap.put(nativeAdVlistStartPos, "5");
			configMap.put(nativeAdVlistGap, "5");
			configMap.put(nativeAdVlistPlayCount, "50");
			configMap.put(nativeAdVlistCacheCount, "10");
			configMap.put(nativeAdVlistResType, "1");

			/**
			 * reward广告配置
			 */
			configMap.put(rewardAdDownInitial, "2");
			configMap.put(rewardAdDownSkip, "2");
			configMap.put(rewardAdDownEnable, "true");

			/**
			 * 广点通广告配置
			 */
			configMap.put(cfgGdtAdAppId, cfgGdtAdAppIdDefault);
			configMap.put(cfgGdtAdFeedAdId, cfgGdtAdFeedAdIdDefault);
			configMap.put(cfgGdtAdSplashAdId, cfgGdtAdSplashAdIdDefault);

			/**
			 * 头条广告配置
			 */
			configMap.put(cfgTtAdAppId, cfgTtAdAppIdDefault);
			configMap.put(cfgTtAdVideoDrawAdId, cfgTtAdVideoDrawAdIdDefault);
			configMap.put(cfgTtAdDownRewardId, cfgTtAdDownRewardIdDefault);


			configMap.put(screenAdEnable, "true");
			configMap.put(screenAdGap, "3");
			configMap.put(screenAdFlavor, "qq|qh360ch|qq_publish|qh360ch_publish");
			configMap.put(screenAdVideoCount, "30");
			configMap.put(screenAdLink, screenAdLinkDefault);

			configMap.put(autoSwitchEnable, "true");
			configMap.put(wxAppFirst, "true");
			configMap.put(utypeValue, "");
			configMap.put(permissionCfgTipCount, "0");

			// Called while the map lock is still held, so the ad list and the map are reset
			// together for any reader that also locks the map.
			loadDefaultAdList();

			Logger.debug(logTag, "load default config");
		}		
	}
	
	/**
	 * Builds the default rotation with order 0 at duration 3000 and order 1 at 60, then points the
	 * field at the new list, leaving any list handed out earlier unchanged. The entries are
	 * already in the order the sort in loadCacheFile would give them.
	 */
	private void loadDefaultAdList() {
		ArrayList<AdItem> aList = new ArrayList<>();
		aList.add(new AdItem(0, "3000", AdType.BAIDU));
		aList.add(new AdItem(1, "60", AdType.TENCENT));
		adList = aList;
	}

	/**
	 * Restores the defaults without touching the cache file, the loaded flag or the stored refresh
	 * time.
	 */
	public void reset() {
		loadDefaults();
	}

	/**
	 * Cache-first load, the same as loadServerConfig(false): the network is used only when the
	 * cache is absent, unreadable or stale.
	 */
	public void loadConfig() {
		loadServerConfig(false);
	}

	/**
	 * Returns as soon as the local work is done. Any network refresh runs later on another thread
	 * and applies its result by parsing the rewritten cache file again.
	 */
	public void loadServerConfig(boolean canConnectServer) {
		Logger.debug(logTag, "begin loadServerConfig");
		// Reset first, so isLoaded stays false until a fresh network fetch parses; a cache-only
		// load never sets it.
		loaded = false;
		// Defaults go in before the cache, so any key the cache leaves out, or gives with an empty
		// attribute, still has a value.
		loadDefaults();
		boolean localready = loadCacheFile();
		if (!localready) {
			Logger.error(logTag, "server cache not exist or load failed");
		} else {
			Logger.debug(logTag, "load server cache success");
		}

		// Worked cases: a cache that loads fine, stored five minutes ago, with canConnectServer
		// false gives no fetch; the same cache at eleven minutes gives a fetch. A missing cache
		// file gives a fetch even if the stored time is recent, and canConnectServer true always
		// fetches. isCacheExpired runs first in every case because it is the left operand.
		if (isCacheExpired() || !localready || canConnectServer) {
			Logger.debug(logTag, "cache is out of date or load failed, get server config");
			fetchFromNetwork();
		} else {
			Logger.debug(logTag, "cache is available, user cache");
		}

	}

	/**
	 * Expired when no refresh time has ever been stored (the preference default of 0), or when the
	 * last one is more than 600000 ms, that is 10 × 60 × 1000, in the past.
	 */
	private boolean isCacheExpired() {

		long updateConfigTime = PrefsUtils.getLong(RingDDApp.getContext(), AppConfig.updateConfigTime, 0);

		if (updateConfigTime != 0) {
			// Example: a stored time of 1,000,000 and a current time of 1,700,000 give 700000 >
			// 600000, so the cache is expired; at 1,500,000 the span is 500000 and the cache is
			// kept. A clock set back before the stored time gives a negative span, which also
			// counts as fresh.
			long timespan = System.currentTimeMillis() - updateConfigTime;
			Logger.debug(logTag, "cache time duration:" + timespan);
			if (timespan > 10 * 60 * 1000) {
				Logger.debug(logTag, "cache out of data, download new data");
				return true;
			} else
				return false;
		}
		return true;
	}

	/**
	 * Parses the cached XML into configMap and adList. Returns false when the file is missing or
	 * any parse step throws, and true after the ad list has been sorted.
	 */
	private boolean loadCacheFile() {
		// A missing file returns before the lock is taken, leaving the map and the ad list exactly
		// as the caller had them.
		if (!FileUtils.fileExists(getCacheFilePath())) {
			return false;
		}

		Logger.debug(logTag, "load cache config");
		synchronized (configMap) {
			// The default rotation is dropped here, before parsing. If the file has no ad item
			// with an order of 0 or more and a duration other than empty or 0, or if parsing
			// throws, adList stays empty.
			adList = new ArrayList<>();	
		
			try {
				DocumentBuilderFactory pBuilderFactory = DocumentBuilderFactory.newInstance();
				// 禁止 DOCTYPE 与实体展开，防止外部实体注入
				try {
					// Rejects any document that carries a DOCTYPE. A parser that does not know
					// this feature throws here, and parsing goes on without it.
					pBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// 解析器不支持该特性时继续解析
				}
				// Entity references are left as reference nodes instead of being replaced by their
				// replacement text.
				pBuilderFactory.setExpandEntityReferences(false);
				// Reads the same path that fetchFromNetwork writes to.
				Document xDoc = pBuilderFactory.newDocumentBuilder().parse(new FileInputStream(getCacheFilePath()));
				Element root = xDoc.getDocumentElement();
				if (root == null)
				{
					Logger.warn(logTag, "getDocumentElement return null");
					return false;
				}
				// getElementsByTagName walks all descendants of the root in document order, so
				// items at any depth are read. A later item with the same name overwrites keys set
				// by an earlier one.
				NodeList nList = root.getElementsByTagName("item");
				for (int i = 0; i < nList.getLength(); i++) {
					Node node = nList.item(i);
					NamedNodeMap attr = node.getAttributes();
					
					// Item names are compared case-insensitively, so name="DNS" selects the dns
					// branch; an item whose name matches no branch is skipped.
					String value = PhoneUtil.getAttr(attr, "name");
					// Each branch reads its attributes and, for each value that comes back empty,
					// stores the same fallback loadDefaults uses. The update branch is the
					// exception: it stores what it reads, empty or not.
					if (value.equalsIgnoreCase("update"))
					{
						configMap.put(updateVersion, PhoneUtil.getAttr(attr, "ver"));
						configMap.put(updateUrl, PhoneUtil.getAttr(attr, "url"));
						configMap.put(updateType, PhoneUtil.getAttr(attr, "type"));
					}
					else if (value.equalsIgnoreCase("ad"))
					{
						String cancelEnable = PhoneUtil.getAttr(attr, "cancel_enable");
						configMap.put(adCancelDownload, cancelEnable.equals("") ? "false" : cancelEnable);
						
						String switchTime = PhoneUtil.getAttr(attr, "switch_time");
						configMap.put(adSwitchTime, switchTime.equals("") ? "10000" : switchTime);	
						
						String  installImm = PhoneUtil.getAttr(attr, "install_immediately");
						configMap.put(adInstallImmediately, installImm.equals("") ? "true" : installImm);	
					}
					else if (value.equalsIgnoreCase("melnodex_ad"))
					{
						// Each of the five ad-type items goes through parseAdEntry, which records
						// the duration key and may append an entry to adList.
						parseAdEntry(attr, AdType.MELNODEX);
					}
					else if (value.equalsIgnoreCase("domob_ad"))
					{
						parseAdEntry(attr, AdType.DOMOB);
					}
					else if (value.equalsIgnoreCase("baidu_ad"))
					{
						parseAdEntry(attr, AdType.BAIDU);
					}
					else if (value.equalsIgnoreCase("tencent_ad"))
					{
						parseAdEntry(attr, AdType.TENCENT);
					}
					else if (value.equalsIgnoreCase("taobao_ad"))
					{
						parseAdEntry(attr, AdType.TAOBAO);
					}
					else if (value.equalsIgnoreCase("ad_wall")) {
						String aDefault = PhoneUtil.getAttr(attr, "default");
						configMap.put(adWallDefault, aDefault.equals("") ? "ebusiness" : aDefault);
						String adWallNewsAdEnableValue = PhoneUtil.getAttr(attr, "news_ad_enable");
						configMap.put(adWallNewsAdEnable, adWallNewsAdEnableValue.equals("") ? "true" : adWallNewsAdEnableValue);
					}
					else if (value.equalsIgnoreCase("game_url1")) {
						String gaeUrl = PhoneUtil.getAttr(attr, "url");
						// An empty url stays empty, since this key has no other fallback.
						configMap.put(gameUrl1, gaeUrl.equals("") ? "" : gaeUrl);
					}
					else if (value.equalsIgnoreCase("taobao_wall_v2"))  {
						String taobaoWallTypeValue = PhoneUtil.getAttr(attr, "type");
						configMap.put(taobaoWallType, taobaoWallTypeValue.equals("") ? "sdk" : taobaoWallTypeValue);
					}
					else if (value.equalsIgnoreCase(bcsDomainName)) {
						String domainValue = PhoneUtil.getAttr(attr, "value");
						configMap.put(bcsDomainName, domainValue.equals("") ? bcsDomain : domainValue);
					}
					else if (value.equalsIgnoreCase(miPush)) {
						String miPushEnableStr = PhoneUtil.getAttr(attr, "enable");
						configMap.put(miPushEnable, miPushEnableStr.equals("") ? "true" : miPushEnableStr);
					}
					else if (value.equalsIgnoreCase("adturbo")){
						String adturboEnableValue = PhoneUtil.getAttr(attr, "enable");
						configMap.put(adturboEnable, adturboEnableValue.equals("") ? "1" : adturboEnableValue);
					}
					else if (value.equalsIgnoreCase("ctcc")) {
						String isEnable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(ctccEnable, isEnable.equals("") ? "true" : isEnable);

						String ctFree = PhoneUtil.getAttr(attr, "ctfree");
						configMap.put(ctccFree, ctFree.equals("") ? "true" : ctFree);


						String packageName = PhoneUtil.getAttr(attr, "package_name");
						configMap.put(ctccPackageName, packageName.equals("") ? "悦音盒-活力无限音乐包" : packageName);
					}
					// 分享相关配置
					else if (value.equalsIgnoreCase("share")) {
						String shareUrlStr = PhoneUtil.getAttr(attr, "url");
						configMap.put(shareUrl, shareUrlStr.equals("") ? "http://main.example/share/index.php" : shareUrlStr);

						String shareComentStr = PhoneUtil.getAttr(attr, "comment_url");
						configMap.put(shareComment, shareComentStr.equals("") ? "http://musicstory.example/mstory/serv/cor.php" : shareComentStr);

						String shareSetRingTitleStr = PhoneUtil.getAttr(attr, "set_title");
						configMap.put(shareSetRingTitle, shareSetRingTitleStr.equals("") ? "" : shareSetRingTitleStr);
					}
					//FeedAd V2 版本增加的配置
                    else if (value.equalsIgnoreCase("feed_ad_v2")) {
                        String feedAdV2TypeValue = PhoneUtil.getAttr(attr, "type");
                        configMap.put(feedAdV2Type, feedAdV2TypeValue.equals("") ? "baidu" : feedAdV2TypeValue);

                        String feedAdV2EnableValue = PhoneUtil.getAttr(attr, "enable");
                        configMap.put(feedAdV2Enable, feedAdV2EnableValue.equals("") ? "true" : feedAdV2EnableValue);

                        String feedAdV2GapValue = PhoneUtil.getAttr(attr, "gap");
                        configMap.put(feedAdV2Gap, feedAdV2GapValue.equals("") ? "9" : feedAdV2GapValue);

                        String feedAdV2StartPosValue = PhoneUtil.getAttr(attr, "start_pos");
                        configMap.put(feedAdV2StartPos, feedAdV2StartPosValue.equals("") ? "6" : feedAdV2StartPosValue);

                        String feedAdV2ChannelValue = PhoneUtil.getAttr(attr, "channel");
                        configMap.put(feedAdV2Channel, feedAdV2ChannelValue.equals("") ? "all" : feedAdV2ChannelValue);

                        String feedAdV2ShowLimitValue = PhoneUtil.getAttr(attr, "show_limit");
                        configMap.put(feedAdV2ShowLimit, feedAdV2ShowLimitValue.equals("") ? "3" : feedAdV2ShowLimitValue);

                        String feedAdV2PercentBaiduValue = PhoneUtil.getAttr(attr, "baidu");
                        configMap.put(feedAdV2PercentBaidu, feedAdV2PercentBaiduValue.equals("") ? "1" : feedAdV2PercentBaiduValue);

                        String feedAdV2PercentGdtValue = PhoneUtil.getAttr(attr, "gdt");
                        configMap.put(feedAdV2PercentGdt, feedAdV2PercentGdtValue.equals("") ? "1" : feedAdV2PercentGdtValue);

                        String feedAdV2PercentToutiaoValue = PhoneUtil.getAttr(attr, "toutiao");
                        configMap.put(feedAdV2PercentToutiao, feedAdV2PercentToutiaoValue.equals("") ? "0" : feedAdV2PercentToutiaoValue);

                        String feedAdV2FavoriteEnableValue = PhoneUtil.getAttr(attr, "fav_enable");
                        configMap.put(feedAdV2FavoriteEnable, feedAdV2FavoriteEnableValue.equals("") ? "true" : feedAdV2FavoriteEnableValue);

                        String feedAdV2CommentEnableValue = PhoneUtil.getAttr(attr, "comment_enable");
                        configMap.put(feedAdV2CommentEnable, feedAdV2CommentEnableValue.equals("") ? "false" : feedAdV2CommentEnableValue);

                        String feedAdV2AichangEnableValue = PhoneUtil.getAttr(attr, "aichang_enable");
                        configMap.put(feedAdV2AichangEnable, feedAdV2AichangEnableValue.equals("") ? "false" : feedAdV2AichangEnableValue);

						String feedAdV2ToutiaoEnableValue = PhoneUtil.getAttr(attr, "toutiao_enable");
						configMap.put(feedAdV2ToutiaoEnable, feedAdV2ToutiaoEnableValue.equals("") ? "false" : feedAdV2ToutiaoEnableValue);

                        String feedAdV2DownloadEnableValue = PhoneUtil.getAttr(attr, "down_enable");
                        configMap.put(feedAdV2DownloadEnable, feedAdV2DownloadEnableValue.equals("") ? "false" : feedAdV2DownloadEnableValue);

                        String feedAdV2CapacityBaiduValue = PhoneUtil.getAttr(attr, "capacity_baidu");
                        configMap.put(feedAdV2CapacityBaidu, feedAdV2CapacityBaiduValue.equals("") ? "20" : feedAdV2CapacityBaiduValue);

                        String feedAdV2CapacityGdtValue = PhoneUtil.getAttr(attr, "capacity_gdt");
                        configMap.put(feedAdV2CapacityGdt, feedAdV2CapacityGdtValue.equals("") ? "20" : feedAdV2CapacityGdtValue);

                        String feedAdV2CapacityToutiaoValue = PhoneUtil.getAttr(attr, "capacity_toutiao");
                        configMap.put(feedAdV2CapacityToutiao, feedAdV2CapacityToutiaoValue.equals("") ? "10" : feedAdV2CapacityToutiaoValue);

						String feedAdV2CommentTypeValue = PhoneUtil.getAttr(attr, "comment_type");
						configMap.put(feedAdV2CommentType, feedAdV2CommentTypeValue.equals("") ? "toutiao" : feedAdV2CommentTypeValue);

                    }
					// 探测域名的dns对应ip的配置
					else if (value.equalsIgnoreCase("dns")) {
						String retryStr = PhoneUtil.getAttr(attr, "retry");
						configMap.put(dnsRetry, retryStr.equals("") ? "3" : retryStr);

						String timeoutStr = PhoneUtil.getAttr(attr, "timeout");
						configMap.put(dnsTimeout, timeoutStr.equals("") ? "8000" : timeoutStr);

						String vaule1Str = PhoneUtil.getAttr(attr, "value1");
						configMap.put(dnsValue1, vaule1Str.equals("") ? dnsValue1Default : vaule1Str);

						String valu2Str = PhoneUtil.getAttr(attr, "value2");
						configMap.put(dnsValue2, valu2Str.equals("") ? dnsValue2Default : valu2Str);

						String check1Str = PhoneUtil.getAttr(attr, "check1");
						configMap.put(dnsCheck1, check1Str.equals("") ? dnsCheck1Default : check1Str);

						String check2Str = PhoneUtil.getAttr(attr, "check2");
						configMap.put(dnsCheck2, check2Str.equals("") ? dnsCheck2Default : check2Str);

						String melnodexCheckStr = PhoneUtil.getAttr(attr, "duoduocheck");
						configMap.put(dnsMelnodexCheck, melnodexCheckStr.equals("") ? dnsMelnodexCheckDefault : melnodexCheckStr);

						String switchCondStr = PhoneUtil.getAttr(attr, "switchcondition");
						configMap.put(dnsSwitchCondition, switchCondStr.equals("") ? "network" : switchCondStr);

						String defaultFmtStr = PhoneUtil.getAttr(attr, "defaultfmt2");
						configMap.put(dnsMediaDefaultFormat, defaultFmtStr.equals("") ? "mp3" : defaultFmtStr);
					}
					else if (value.equalsIgnoreCase("aichang3")) {
						String aichangEnableStr = PhoneUtil.getAttr(attr, "enable");
						configMap.put(aichangEnable, aichangEnableStr.equals("") ? "false" : aichangEnableStr);

						String aichangTitleStr = PhoneUtil.getAttr(attr, "title");
						configMap.put(aichangTitle, aichangTitleStr.equals("") ? "K歌" : aichangTitleStr);
					}
					else if (value.equalsIgnoreCase(adDelay))
					{
						String delayTime = PhoneUtil.getAttr(attr, "time");
						configMap.put(adDelayTime, delayTime.equals("") ? "0" : delayTime);
					}
                    else if (value.equalsIgnoreCase("splash_ad")) {
                        String splashAdEnableStr = PhoneUtil.getAttr(attr, "enable");
                        configMap.put(splashAdEnable, splashAdEnableStr.equals("") ? "true" : splashAdEnableStr);

                        String splashAdTypeStr = PhoneUtil.getAttr(attr, "type");
                        configMap.put(splashAdType, splashAdTypeStr.equals("") ? "gdt" : splashAdTypeStr);

                        String reSplashAdCountStr = PhoneUtil.getAttr(attr, "video_count");
                        configMap.put(videoCount, reSplashAdCountStr.equals("") ? "30" : reSplashAdCountStr);
                    }
                    else if (value.equalsIgnoreCase("quit_ad")) {
                        String quitAdEnableStr = PhoneUtil.getAttr(attr, "enable");
                        configMap.put(quitAdEnable, quitAdEnableStr.equals("") ? "true" : quitAdEnableStr);

                        String quitAdTypeStr = PhoneUtil.getAttr(attr, "type");
                        configMap.put(quitAdType, quitAdTypeStr.equals("") ? baiduLiteral : quitAdTypeStr);
                    }
					else if (value.equalsIgnoreCase("dd_server_ip"))
					{
						String domainValue = PhoneUtil.getAttr(attr, "domain");
						configMap.put(ddServerIpDomain, domainValue.equals("") ? ddServerIpDomainDefault : domainValue);

						String delayValue = PhoneUtil.getAttr(attr, "delay");
						configMap.put(ddServerIpDelay, delayValue.equals("") ? twoThousandLiteral : delayValue);

						String ip1Value = PhoneUtil.getAttr(attr, "ip1");
						configMap.put(ddServerIp1, ip1Value.equals("") ? ddServerIp1Default : ip1Value);

						String ip2Value = PhoneUtil.getAttr(attr, "ip2");
						configMap.put(ddServerIp2, ip2Value.equals("") ? ddServerIp2Default : ip2Value);

						String ip3Value = PhoneUtil.getAttr(attr, "ip3");
						configMap.put(ddServerIp3, ip3Value.equals("") ? ddServerIp3Default : ip3Value);
					}
					else if (value.equalsIgnoreCase("navi_ad3"))
					{
						// enable falls back to false, so navigation ads stay off unless the item
						// turns them on.
						String valueEnable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(naviAdEnable, valueEnable.equals("") ? "false" : valueEnable);
						
						String valueType = PhoneUtil.getAttr(attr, "type");
						configMap.put(naviAdType, valueType.equals("") ? "news" : valueType);
						
						String valueTitle = PhoneUtil.getAttr(attr, "title");
						configMap.put(naviAdTitle, valueTitle.equals("") ? "头条" : valueTitle);
						
						// Cleared before refilling so repeated loads do not stack entries. The
						// clear runs under the map lock held by loadCacheFile, the same lock
						// getNaviAdList takes.
						naviAdList.clear();
						// getChildNodes includes the text and comment nodes between child
						// elements. Those return null from getAttributes and are skipped, so each
						// child element becomes exactly one entry.
						NodeList list = node.getChildNodes();
						for (int j = 0; j < list.getLength(); ++j)
						{
							NamedNodeMap aAttr = list.item(j).getAttributes();
							if (aAttr == null)
								continue;
							NaviAdEntry info = new NaviAdEntry();
							// An entry is added even when its name or url comes back empty.
							info.name = PhoneUtil.getAttr(aAttr, "name");
							info.url = PhoneUtil.getAttr(aAttr, "url");
							naviAdList.add(info);
						}
					}
					else if (value.equalsIgnoreCase("app_install"))
					{
						String valueMode = PhoneUtil.getAttr(attr, "mode");
						configMap.put(appInstallMode, valueMode.equals("") ? selfLiteral : valueMode);
					}
					else if (value.equalsIgnoreCase(cmcc)) {
						String monthId = PhoneUtil.getAttr(attr, "month_id");
						configMap.put(cmccMonthId, monthId.equals("") ? cmccMonthIdDefault : monthId);

						String webUrl = PhoneUtil.getAttr(attr, "web_url");
						configMap.put(cmccWebUrl, webUrl.equals("") ? cmccWebUrlDefault : webUrl);

						String webSwitch = PhoneUtil.getAttr(attr, "web_switch");
						configMap.put(cmccWebSwitch, webSwitch.equals("") ? trueLiteral : webSwitch);

						String webNewOrderUrl = PhoneUtil.getAttr(attr, "web_new_order_url");
						configMap.put(cmccWebNewOrderUrl, webNewOrderUrl.equals("") ? cmccWebNewOrderUrlDefault : webNewOrderUrl);
					}
					else if (value.equalsIgnoreCase(search)) {
						String domain = PhoneUtil.getAttr(attr, "domain");
						configMap.put(searchDomain, domain.equals("") ? searchDomainDefault : domain);
					}
					else if (value.equalsIgnoreCase(serviceDomain)) {
						String domainSearch = PhoneUtil.getAttr(attr, "search");
						configMap.put(serviceDomainSearch, domainSearch.equals("") ? serviceDomainSearchDefault : domainSearch);
						String domainSms = PhoneUtil.getAttr(attr, "sms");
						configMap.put(serviceDomainSms, domainSms.equals("") ? serviceDomainSmsDefault : domainSms);
					}
					// 微信小程序拉起配置
					else if (value.equalsIgnoreCase(wxApp)) {
						String urlStr = PhoneUtil.getAttr(attr, "url");
						// An empty url stays empty: in this group only first has a non-empty
						// fallback, true.
						configMap.put(wxAppUrl, urlStr.equals("") ? "" : urlStr);

						String thumbUrl = PhoneUtil.getAttr(attr, "thumburl");
						configMap.put(wxAppThumbUrl, thumbUrl.equals("") ? "" : thumbUrl);

						String title = PhoneUtil.getAttr(attr, "title");
						configMap.put(wxAppTitle, title.equals("") ? "" : title);

						String path = PhoneUtil.getAttr(attr, "path");
						configMap.put(wxAppPath, path.equals("") ? "" : path);

						String username = PhoneUtil.getAttr(attr, "username");
						configMap.put(wxAppUsername, username.equals("") ? "" : username);

						String first = PhoneUtil.getAttr(attr, "first");
						configMap.put(wxAppFirst, first.equals("") ? "true" : first);
					}
					else if (value.equalsIgnoreCase(childApp)) {
						String enable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(childAppEnable, enable.equals("") ? trueLiteral : enable);

						String list = PhoneUtil.getAttr(attr, "list");
						configMap.put(childAppList, list.equals("") ? childAppListDefault : list);

						String title = PhoneUtil.getAttr(attr, "title");
						configMap.put(childAppTitle, title.equals("") ? childAppTitleDefault : title);

						String url = PhoneUtil.getAttr(attr, "url");
						configMap.put(childAppUrl, url.equals("") ? childAppUrlDefault : url);

						String popuplist = PhoneUtil.getAttr(attr, "popuplist");
						configMap.put(childAppPopupList, popuplist.equals("") ? emptyString : popuplist);
						String popuplist2 = PhoneUtil.getAttr(attr, "popuplist2");
						configMap.put(childAppPopupList2, popuplist2.equals("") ? emptyString : popuplist2);
						String downurl = PhoneUtil.getAttr(attr, "downurl");
						configMap.put(childAppDownUrl, downurl.equals("") ? childAppDownUrlDefault : downurl);

						String shortname = PhoneUtil.getAttr(attr, "shortname");
						configMap.put(childAppUseShortname, shortname.equals("") ? trueLiteral : shortname);

						String freeAdDlg = PhoneUtil.getAttr(attr, "freeaddlg");
						configMap.put(childAppFreeAdDialog, freeAdDlg.equals("") ? trueLiteral : freeAdDlg);
						String freeAdDlgTitle = PhoneUtil.getAttr(attr, "dlgtitle");
						configMap.put(childAppFreeAdDialogTitle, freeAdDlgTitle.equals("") ? childAppFreeAdDialogTitleDefault : freeAdDlgTitle);
					}
					// 头条配置
					else if (value.equalsIgnoreCase(toutiao)) {
						String enable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(toutiaoEnable, enable.equals("") ? trueLiteral : enable);

						String searchEnable = PhoneUtil.getAttr(attr, "search_enable");
						configMap.put(toutiaoSearchEnable, searchEnable.equals("") ? trueLiteral : searchEnable);

						String title = PhoneUtil.getAttr(attr, "title");
						configMap.put(toutiaoTitle, title.equals("") ? toutiaoTitleDefault : title);

						String video_first = PhoneUtil.getAttr(attr, "video_first");
						configMap.put(toutiaoVideoFirst, video_first.equals("") ? trueLiteral : video_first);

						String ring_vkey = PhoneUtil.getAttr(attr, "ring_vkey");
						configMap.put(toutiaoRingVkey, ring_vkey.equals("") ? trueLiteral : ring_vkey);

						String video_type = PhoneUtil.getAttr(attr, "video_type");
						configMap.put(toutiaoVideoType, video_type.equals("") ? "0" : video_type);
					}
					// 2次确认配置
					else if (value.equalsIgnoreCase(cucc)) {
						String secondconfirm = PhoneUtil.getAttr(attr, "secondconfirm");
						configMap.put(cuccSecondConfirm, secondconfirm.equals("") ? trueLiteral : secondconfirm);

						String secondconfirmBuyring = PhoneUtil.getAttr(attr, "secondconfirm_buyring");
						configMap.put(cuccSecondConfirmBuyRing, secondconfirmBuyring.equals("") ? falseLiteral : secondconfirmBuyring);
						
						String confirmUrl = PhoneUtil.getAttr(attr, "confirmurl");
						configMap.put(cuccSecondConfirmUrl, confirmUrl.equals("") ? cuccSecondConfirmUrlDefault : confirmUrl);
					}
					// 抖音配置
					else if (value.equalsIgnoreCase(video)) {
						String package_name = PhoneUtil.getAttr(attr, "package");
						configMap.put(videoPackage, package_name.equals("") ? "com.ss.android.ugc.aweme" : package_name);

						String path = PhoneUtil.getAttr(attr, "path");
						configMap.put(videoPath, path.equals("") ? "Android/data/com.ss.android.ugc.aweme/cache/cache/" : path);

						String enable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(videoEnable, enable.equals("") ? trueLiteral : enable);

						String share_enable = PhoneUtil.getAttr(attr, "share_enable");
						configMap.put(videoShareEnable, share_enable.equals("") ? trueLiteral : share_enable);

						String unlogin_upload = PhoneUtil.getAttr(attr, "unlogin_upload");
						configMap.put(videoUnloginUpload, unlogin_upload.equals("") ? trueLiteral : unlogin_upload);

						String video_relate = PhoneUtil.getAttr(attr, "relate");
						configMap.put(videoRelate, video_relate.equals("") ? trueLiteral : video_relate);

						String watch_filter = PhoneUtil.getAttr(attr, "watch_filter");
						configMap.put(videoWatchFilter, watch_filter.equals("") ? falseLiteral : watch_filter);

						String duplicate_filter = PhoneUtil.getAttr(attr, "duplicate_filter");
						configMap.put(videoDuplicateFilter, duplicate_filter.equals("") ? trueLiteral : duplicate_filter);
					}
					else if (value.equalsIgnoreCase("call_show"))
					{
						String enable_list = PhoneUtil.getAttr(attr, "enable_list");
						configMap.put(callShowEnableList, enable_list.equals("") ? "xiaomi|vivo|oneplus" : enable_list);

						String black_list = PhoneUtil.getAttr(attr, "black_list");
						configMap.put(callShowBlackList, black_list.equals("") ? "call_showXiaomi-MIX" : black_list);
					}
					else if (value.equalsIgnoreCase("draw_ad")) {
						/**
						 * draw视频广告配置
						 */
						String video_enable = PhoneUtil.getAttr(attr, "video_enable");
						configMap.put(drawAdVideoEnable, video_enable.equals("") ? "false" : video_enable);

						String video_startpos = PhoneUtil.getAttr(attr, "video_startpos");
						configMap.put(drawAdVideoStartPos, video_startpos.equals("") ? "5" : video_startpos);

						String video_gap = PhoneUtil.getAttr(attr, "video_gap");
						configMap.put(drawAdVideoGap, video_gap.equals("") ? "6" : video_gap);

						String video_count = PhoneUtil.getAttr(attr, "video_count");
						configMap.put(drawAdVideoCount, video_count.equals("") ? "50" : video_count);
					}
					else if (value.equalsIgnoreCase("native_ad")) {
						String vl_enable = PhoneUtil.getAttr(attr, "vl_enable");
						configMap.put(nativeAdVlistEnable, vl_enable.equals("") ? "true" : vl_enable);

						String vl_start_pos = PhoneUtil.getAttr(attr, "vl_startpos");
						configMap.put(nativeAdVlistStartPos, vl_start_pos.equals("") ? "5" : vl_start_pos);

						String vl_gap = PhoneUtil.getAttr(attr, "vl_gap");
						configMap.put(nativeAdVlistGap, vl_gap.equals("") ? "5" : vl_gap);

						String vl_play_count = PhoneUtil.getAttr(attr, "vl_play_count");
						configMap.put(nativeAdVlistPlayCount, vl_play_count.equals("") ? "50" : vl_play_count);

						String vl_cache_count = PhoneUtil.getAttr(attr, "vl_cache_count");
						configMap.put(nativeAdVlistCacheCount, vl_cache_count.equals("") ? "10" : vl_cache_count);

						String vl_res_type = PhoneUtil.getAttr(attr, "vl_res_type");
						configMap.put(nativeAdVlistResType, vl_res_type.equals("") ? "1" : vl_res_type);
					}
					else if (value.equalsIgnoreCase("reward_ad")) {
						/**
						 * reward广告配置
						 */
						String down_initial = PhoneUtil.getAttr(attr, "down_initial");
						configMap.put(rewardAdDownInitial, down_initial.equals("") ? "2" : down_initial);

						String down_skip = PhoneUtil.getAttr(attr, "down_skip");
						configMap.put(rewardAdDownSkip, down_skip.equals("") ? "2" : down_skip);

						String down_enable = PhoneUtil.getAttr(attr, "down_enable");
						configMap.put(rewardAdDownEnable, down_enable.equals("") ? "true" : down_enable);
					}
					else if (value.equalsIgnoreCase("cfg_gdt_ad")) {
						String app_id = PhoneUtil.getAttr(attr, "app_id");
						configMap.put(cfgGdtAdAppId, app_id.equals("") ? cfgGdtAdAppIdDefault : app_id);

						String feed_ad_id = PhoneUtil.getAttr(attr, "feed_ad_id");
						configMap.put(cfgGdtAdFeedAdId, feed_ad_id.equals("") ? cfgGdtAdFeedAdIdDefault : feed_ad_id);

						String splash_ad_id = PhoneUtil.getAttr(attr, "splash_ad_id");
						configMap.put(cfgGdtAdSplashAdId, splash_ad_id.equals("") ? cfgGdtAdSplashAdIdDefault : splash_ad_id);
					}
					else if (value.equalsIgnoreCase("cfg_tt_ad")) {
						String app_id = PhoneUtil.getAttr(attr, "app_id");
						configMap.put(cfgTtAdAppId, app_id.equals("") ? cfgTtAdAppIdDefault : app_id);

						String draw_ad_id = PhoneUtil.getAttr(attr, "down_reward_ad_id");
						configMap.put(cfgTtAdDownRewardId, draw_ad_id.equals("") ? cfgTtAdDownRewardIdDefault : draw_ad_id);

						String reward_ad_id = PhoneUtil.getAttr(attr, "video_draw_ad_id");
						configMap.put(cfgTtAdVideoDrawAdId, reward_ad_id.equals("") ? cfgTtAdVideoDrawAdIdDefault : reward_ad_id);
					}
					else if (value.equalsIgnoreCase("auto_switch")) {
						String auto_enable = PhoneUtil.getAttr(attr, "enable");
						configMap.put(autoSwitchEnable, auto_enable.equals("") ? trueLiteral : auto_enable);
					}
					else if(value.equalsIgnoreCase(screenAdItemName)) {
						// The same variable holds the enable attribute first and the gap attribute
						// next.
						String gap = PhoneUtil.getAttr(attr, "enable");
						configMap.put(screenAdEnable, gap.equals("") ? "true" : gap);

						gap = PhoneUtil.getAttr(attr, "gap");
						configMap.put(screenAdGap, gap.equals("") ? "3" : gap);
						String flavor = PhoneUtil.getAttr(attr, "flavor");
						configMap.put(screenAdFlavor, flavor.equals("") ? screenAdFlavorDefault : flavor);
						String count = PhoneUtil.getAttr(attr, "video_count");
						configMap.put(screenAdVideoCount, count.equals("") ? "30" : count);
						String link = PhoneUtil.getAttr(attr, "link");
						configMap.put(screenAdLink, link.equals("") ? screenAdLinkDefault : link);
					}
					else if (value.equalsIgnoreCase("utype"))
					{
						String utypeV = PhoneUtil.getAttr(attr, "value");
						configMap.put(utypeValue, utypeV.equals("") ? "" : utypeV);
					}
					else if (value.equalsIgnoreCase(permissionCfg))
					{
						String tcount = PhoneUtil.getAttr(attr, "tip_count");
						configMap.put(permissionCfgTipCount, tcount.equals("") ? "0" : tcount);
					}
				}
			} catch (IOException | SAXException | ParserConfigurationException | DOMException err) {
				// Any failure returns false and skips the sort. Keys and ad entries already
				// written by earlier items stay in place, and loadServerConfig treats the false
				// result as a reason to fetch.
				Logger.logException(err);
				return false;
			} catch (Exception e) {
				// Any other runtime exception thrown during the parse ends the load the same way.
				Logger.logException(e);
				return false;
			}

			// Sorts ascending by order. Collections.sort is stable, so items with equal order keep
			// their document order. Example: one item with neworder 2 followed by another with
			// neworder 0 ends up with the second item first.
			Collections.sort(adList, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareItems((AdItem) o1, (AdItem) o2);
				}

				public int compareItems(AdItem a, AdItem b) {
					// Comparing instead of subtracting keeps the result correct even for orders
					// far apart, such as Integer.MAX_VALUE and 0.
					if (a.order > b.order) {
						return 1;
					} else if (a.order < b.order) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}

		// Reached only after a full parse and sort; the map lock has already been released by this
		// point.
		Logger.debug(logTag, "end load cache! return TRUE!");
		return true;
	}

	/**
	 * Reads the duration and neworder of one ad item, adds it to adList when it is active, and
	 * records its duration under the type's key. Examples: duration 3000 with neworder 1 is
	 * appended with order 1; duration 0 is not appended and the key gets 0; an empty duration on a
	 * BAIDU item is not appended and the key gets 3000.
	 */
	private AdItem parseAdEntry(NamedNodeMap attr, AdType type)
	{
		final AdItem aInfo = new AdItem();
		aInfo.duration = PhoneUtil.getAttr(attr, "duration");
		// A neworder that NumberParser cannot read is given -1 as the fallback, which keeps the
		// item out of adList.
		aInfo.order = NumberParser.parseInt(PhoneUtil.getAttr(attr, "neworder"), -1);
		aInfo.type = type;
		// Active means an order of 0 or more and a duration other than 0 or empty. There is no
		// lock here; the method relies on loadCacheFile holding the map lock while it runs.
		if (aInfo.order >= 0 && !aInfo.duration.equalsIgnoreCase("0") && !aInfo.duration.equalsIgnoreCase(""))
			adList.add(aInfo);	
		
		// The key is written whether or not the item was listed, so an item switched off with
		// duration 0 still replaces the default duration.
		switch (type)
		{
		case MELNODEX:
			configMap.put(melnodexAdDuration, aInfo.duration.equals("") ? "0" : aInfo.duration);
			break;
		case DOMOB:
			configMap.put(domobAdDuration, aInfo.duration.equals("") ? "0" : aInfo.duration);
			break;
		case BAIDU:
			configMap.put(baiduAdDuration, aInfo.duration.equals("") ? "3000" : aInfo.duration);
			break;
		case TENCENT:
			configMap.put(tencentAdDuration, aInfo.duration.equals("") ? "30" : aInfo.duration);
			break;
		case TAOBAO:
			configMap.put(taobaoAdDuration, aInfo.duration.equals("") ? "0" : aInfo.duration);
			break;
		default:
			break;
		}
		
		return aInfo;
	}

	/**
	 * Tells callers whether the most recent loadServerConfig has been followed by a successful
	 * background refresh. A cache-only start reports false even though values are loaded.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Returns the live list, not a copy. After a reload the field points to a new list, so callers
	 * should fetch it again instead of keeping the reference.
	 */
	public ArrayList<AdItem> getAdList()
	{
		return adList;
	}

	/**
	 * Prefers the server list and falls back while it is empty, for example before any navi_ad3
	 * item has been parsed. In both cases the live list is returned, not a copy.
	 */
	public ArrayList<NaviAdEntry> getNaviAdList()
	{
		synchronized (configMap)
		{
			// 如果获取到了服务器的配置，直接返回服务器的配置
			if (naviAdList.size() > 0 )
				return naviAdList;
			return defaultNaviAdList;
		}
	}

	/**
	 * A missing key yields an empty string, so callers cannot tell an unset key from one set to an
	 * empty value.
	 */
	public String getString(String key)
	{
		synchronized (configMap)
		{
			if (configMap.containsKey(key))
				return configMap.get(key);
			return "";
		}
	}

	/**
	 * A missing key returns defaultValue directly, and the same fallback is passed to NumberParser
	 * for stored text it cannot read. Example: after the defaults, getInt(feedAdV2Gap, 0) returns
	 * 9.
	 */
	public int getInt(String key, int defaultValue)
	{
		synchronized (configMap)
		{
			if (configMap.containsKey(key))
				return NumberParser.parseInt(configMap.get(key), defaultValue);
			return defaultValue;
		}
	}

	/**
	 * True only for the text true in any letter case; 1, yes or a missing key all give false,
	 * which is why adturbo_enable has to be read with getInt.
	 */
	public boolean getBoolean(String key) {
		synchronized (configMap)
		{
			if (configMap.containsKey(key))
				return "true".equalsIgnoreCase(configMap.get(key));
			return false;
		}
	}

	/**
	 * The single file that loadCacheFile reads and fetchFromNetwork writes, with its location
	 * taken from StoragePaths.
	 */
	private String getCacheFilePath() {
		return StoragePaths.getFilePath(0);
	}
	
	/**
	 * Runs the download on ThreadUtils' executor and returns at once. A failed download or parse
	 * is only logged and leaves the current values in place.
	 */
	private void fetchFromNetwork() {
		ThreadUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				Logger.debug(logTag, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
				
				// For an empty result nothing is written and the stored time is not updated, so
				// the cache stays expired and the next loadServerConfig tries again.
				String content = HttpRequestUtil.fetchServerConfig();

				if (!StringUtils.isEmpty(content))
				{
					// The write is guarded by the class monitor, not the map lock, so overlapping
					// fetches write the file one at a time. A write failure is only logged, and
					// the parse below then reads whatever file is on disk.
					synchronized (AppConfig.class) {
						if (!FileUtils.writeFile(getCacheFilePath(), content)) {
							Logger.warn(logTag, "write config to sd card failed, 请检查SD卡存取权限");
						}
					}
					// The time is taken before parsing, so the stored value reflects when the
					// content arrived rather than when parsing finished.
					final long updateTime = System.currentTimeMillis();
					// Records the config source under pref_config_src whether or not the parse
					// below succeeds.
					PrefsUtils.putStringApply(RingDDApp.getContext(),pref_config_src, PhoneUtil.getConfigSource());
                    // Parses again through the same path a cold start uses, replacing map values
                    // and the ad list in place under the map lock.
                    boolean result = loadCacheFile();
                    if (result) {
                        loaded = true;
						// The time is stored only after a successful parse, so a bad download
						// keeps isCacheExpired true and the next load fetches again.
						PrefsUtils.putLong(RingDDApp.getContext(), updateConfigTime, updateTime);
                        // Config observers get onAutoRefreshChanged(true) only after the new
                        // values and the new stored time are in place.
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CONFIG, new EventCenter.ObserverCallback<AutoRefreshListener>() {
                            @Override
                            public void call() {
                                observer.onAutoRefreshChanged(true);
                            }
                        });
                    }
                    else {
                        Logger.error(logTag, "load cache failed");
                    }
				}
				else {
					Logger.warn(logTag, "get server config error!!");
				}
			}
		});
	}

	// 取得从哪个源取到的服务器配置
	public final static String pref_config_src = "pref_config_src";
}
