/*
 * Builds, encrypts and sends the app's server requests. Most calls start from getCommonParams and
 * add "&type=" and command fields. They then pass through sendCmdRequest for a timestamp and
 * encryptParam for DES plus URL encoding, and go out as a gzip GET whose reply has script tags
 * removed. getRequestBaseUrl and getSearchBaseUrl build "cmd=...&q=" endpoints only when the
 * native cipher is loaded; otherwise they return ringPhpUrl for clear-text parameters. A failed
 * fetch retries once on an online-config host, and the config fetch tries a domain and then three
 * IPs. Other helpers give main-thread callbacks, fire-and-forget logging, resumable downloads and
 * saving a URL to a file.
 */
package com.soldaren.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.PlayProgressListener;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpRequestUtil {

	/**
	 * Receives the outcome of requestAsync and requestAsyncPost, always on the main thread. An
	 * empty or null response goes to onError with code "-1" and message "error" and never reaches
	 * onSuccess.
	 */
	public interface ResultCallback {
		void onSuccess(String result);
		void onError(String code, String msg);
	}

	static public final String baseUrl = "https://www.ringapp.example";
	/**
	 * Both paths end in "?" so "cmd=" can be appended directly. getPathForCmd picks the management
	 * path only for the commands listed in isManagementCmd and uses ringEncPath for all others.
	 */
	static public final String ringEncPath = "/ring_enc.php?";
	static public final String ringEncMgrPath = "/ring_enc_mgr.php?"; // 管理员接口

	/**
	 * Both base-URL builders return this when the native cipher is not loaded, and the unencrypted
	 * parameter string is then appended straight after its "?".
	 */
	static public final String ringPhpUrl = baseUrl + "/ring.php?";

	/**
	 * Command names are sent both as the cmd URL value and as the type field inside the parameters
	 * when passed to userRequest, postRequest or the async wrappers.
	 */
	static public final String getNaviAdCmd = "getnaviad";
	static public final String getTabsCmd = "gettabs";
	static public final String getCollectsCmd = "getcollects";
	static public final String hotArtistCmd = "hotartist";

	static public final String getListCmd = "getlist";
	/**
	 * Carries an extra "&iscol=1" pair, so it appears as "cmd=getlist&iscol=1&q=..." in the URL
	 * and "type=getlist&iscol=1" inside the parameters.
	 */
	static public final String getCollectListCmd = "getlist&iscol=1";

	static public final String getUserRingListCmd = "getuserringlist";		// 获取用户的作品
	static public final String userVideoListCmd = "uservideolist";				// 获取用户的视频
	static public final String getFavoringListCmd = "getfavoringlist";
	static public final String getFavoVideoListCmd = "gefavovideolist";	// 获取喜欢视频列表

	// 用户
	static public final String getUserInfoCmd = "getuserinfo";
	static public final String followCmd = "follow";
	static public final String unfollowCmd = "unfollow";
	static public final String myFollowingCmd = "myfollowing";		// 我关注的用户列表
	static public final String myFollowerCmd = "myfollower";			// 关注我的用户列表
	static public final String setUserInfoCmd = "setuserinfo";

	static public final String getCommentListCmd = "getcommentlist";		// 获取评论列表
	static public final String delCommentCmd = "delcomment";						// 删除评论
	static public final String commentCmd = "comment";								// 添加评论

	static public final String upvoteCmd = "upvote";								// 赞评论
	static public final String complainCmd = "complain";							// 举报评论
	static public final String adminDelCommentCmd = "admindelcomment";		// 删除评论
	static public final String blacklistCmd = "blacklist";							// 黑名单
	static public final String recoveryCmd = "recovery";
	static public final String concernedCmd = "concerned";
	static public final String videoConcernedCmd = "videoconcerned";

	static public final String getFeedsCmd = "getfeeds";				// 获取feeds流
	static public final String openVipCmd = "openvip";
	static public final String ringLyricCmd = "ringlyric";
	static public final String lyricListCmd = "lyriclist";

	// 消息功能
	static public final String sendCmd= "send";
	static public final String setMessageCmd = "setmessage";
	static public final String getMessageCmd = "getmessage";			// 获取消息
	static public final String getSessionCmd = "getsession";			// 获取会话列表
	static public final String blockUserCmd = "blockuser";
	static public final String delSessionCmd = "delsession";			// 删除会话

	static public final String setCailingUrlCmd = "setcailingurl";

	static public final String query3rdCmd = "query3rd";
	static public final String clear3rdCmd = "clear3rd";
	static public final String connect3rdCmd = "connect3rd";
	static public final String uploadSuccCmd = "uploadsucc";

	// 视频相关
	static public final String getVideoListCmd = "getvideolist";
	static public final String getCallShowListCmd = "getcallshowlist";
	static public final String getWallpaperListCmd = "getwallpaperlist";	//获取图片壁纸列表
	static public final String getRingtoneListCmd = "getringtonelist"; // 获取彩铃列表

	/**
	 * Key of the online-config value that retryRequest uses as the host for its single retry.
	 */
	static public final String dnsConfigKey = "melnodex_dns";

	static public final String getAdminVideoListCmd = "getadminvideolist";
	static public final String getAdminHotListCmd = "getadminhotlist";
	static public final String getVideoFavoriteCmd = "getvideofavorite";
	static public final String delVideoFavoriteCmd = "delvideofavorite";
	static public final String addVideoFavoriteCmd = "addvideofavorite";
	static public final String getRelatedVideoCmd = "getrelatedvideo";
	static public final String delVideoCmd = "delvideo";								// 删除视频
	static public final String setVideoInfoCmd = "setvideoinfo";
	static public final String pickRingCmd = "pickring";
	static public final String videoFavoriteIdListCmd = "videofavoriteidlist";


	private static final String logTag = "HttpRequest";
	public static String fallbackValue = "unknow";
	/**
	 * A single shared cipher instance, used by encryptParam for every encrypted request.
	 */
	public static final NativeDES desCipher = new NativeDES();

	/**
	 * Read once at class load. Only the device name is URL-encoded here, because it goes into the
	 * query string exactly as stored.
	 */
	static private final String prodParam = PhoneUtil.getProdName();
	static private final String srcParam = PhoneUtil.getSrcName();
	static private final String spareParam = PhoneUtil.getSpareName();
	static private final String devParam = URLEncoder.encode(PhoneUtil.getDevName());

	/**
	 * Built lazily by getCommonParams and then reused for the life of the process. A user id or
	 * locale change after the first call is therefore not reflected in later requests.
	 */
	static private String cachedCommonParams = null;
	static private String cachedUserId;
	static private String reservedStringA;
	static private String reservedStringB;

	/**
	 * Caches isIpAddress results keyed by host string. Entries are never removed.
	 */
	private static final Map<String, Boolean> ipHostCache = new HashMap<>();

	/**
	 * Returns the shared prefix "user=...&prod=...&isrc=...&dev=...&vc=...&loc=...&sp=..." that
	 * starts almost every parameter string. It has no leading "&", so callers append fields that
	 * begin with "&".
	 */
	public static String getCommonParams() {
		if (cachedCommonParams == null) {
			cachedUserId = PhoneUtil.getUserId();

			cachedCommonParams = "user=" + cachedUserId + "&prod=" + prodParam + "&isrc=" + srcParam + "&dev=" + devParam
					+ "&vc=" + PhoneUtil.getVersionCode() + "&loc=" + Locale.getDefault().getCountry()
					+ "&sp=" + PhoneUtil.getSecureParam().toString();
		}
		return cachedCommonParams;
	}

	/**
	 * Requests the config from one host by adding type getconfig to the common params, encrypting
	 * them and sending them to that host's ringEncPath endpoint. It returns null when the fetch
	 * fails, and fetchServerConfig tests for that null to move on to the next host.
	 */
	private static byte[] fetchConfigBytes(String serverAddr) {
		String paraString = getCommonParams();
		paraString += ("&type=" + "getconfig");
		String encoded = encryptParam(paraString);
		String url = withProtocol(serverAddr) + ringEncPath +"cmd=" + "getconfig" + "&q=" + encoded;
		Logger.info(logTag, "request config, url:" + url);

		return HttpUtils.httpGetGzip(url);
	}

	/**
	 * Tries the configured domain, then dd_server_ip_1, 2 and 3, stopping at the first non-null
	 * response. For example, if the domain fails and ip1 answers, res is "ip1-success" and ip2 and
	 * ip3 are never tried. It returns the body with script tags removed, or "" when all four hosts
	 * fail.
	 */
	public static String fetchServerConfig() {
		Logger.d(logTag, "method: getconfig");
		String logMsg = "httpGetConfig: " + getCommonParams() + "&type=" + "getconfig";
		Logger.info(logTag, logMsg);

		String domainName = AppConfig.getInstance().getString("dd_server_ip_domain");
		String serviceIp1 = AppConfig.getInstance().getString("dd_server_ip_1");
		String serviceIp2 = AppConfig.getInstance().getString("dd_server_ip_2");
		String serviceIp3 = AppConfig.getInstance().getString("dd_server_ip_3");

		HashMap<String, String> map = new HashMap<>();
		byte[] response = fetchConfigBytes(domainName);
		if (response == null) {
			Logger.info(logTag, "httpGetConfig retry 1");
			response = fetchConfigBytes(serviceIp1);
			if (response == null) {
				Logger.info(logTag, "httpGetConfig retry 2");
				response = fetchConfigBytes(serviceIp2);
				if (response == null) {
					Logger.info(logTag, "httpGetConfig retry 3");
					response = fetchConfigBytes(serviceIp3);
					if (response == null) {
						map.put("res", "fail");
						map.put("network", NetworkStateUtil.getNetworkTypeName());
					} else {
						map.put("res", "ip3-success");
					}
				} else {
					map.put("res", "ip2-success");
				}
			} else {
				map.put("res", "ip1-success");
			}
		} else {
			map.put("res", "domain_name-success");
		}
		// The analytics event, which records the winning host or "fail" with the network type
		// name, is sent only while a network is available. Failures while offline therefore
		// produce no event.
		if (NetworkStateUtil.isNetworkAvailable()) {
			MobclickAgent.onEvent(RingDDApp.getContext(), "get_server_config_new2", map);
		}

		if (null != response) {
			return StringUtils.removeScriptTag(new String(response));
		}

		return "";
	}

	/**
	 * @return null if search fail
	 */
	public static String searchSuggest(String key) {
		Logger.d(logTag, "method: search suggest");

		// Uses the search domain directly rather than DnsDetector's active server. The request is
		// not encrypted and has no retry, and null is returned on failure instead of "".
		String serviceHostDomain = AppConfig.getInstance().getString("service_domain_search");
		String serviceHost = withProtocol(serviceHostDomain);
		String suggestPath = "/ringv1/suggest.php?";

		String url = serviceHost + suggestPath;

		// If encoding throws, the word field is left out entirely and the URL ends
		// "suggest.php?&count=10".
		try {
			url += "word=" + URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "&count=10";
		Logger.info(logTag, "url:" + url);

		byte[] response = HttpUtils.httpGetGzip(url);
		if (response == null){
			return null;
		}
		return StringUtils.removeScriptTag(new String(response));
	}

	/**
	 * The ring argument is appended exactly as given after "&type=geturlv1", so it must already
	 * begin with "&" and be URL-safe.
	 */
	public static String getAntiStealUrl(String ring){
		Logger.d(logTag, "method: geturlv1");
		StringBuilder sb=new StringBuilder();
		sb.append(getCommonParams()).append("&type=" + "geturlv1").append(ring);
		Logger.info(logTag, "httpGetAntiStealLink: paraString = " + sb.toString());
		return sendCmdRequest("geturlv1", sb.toString());
	}

	public static String getCmCailingUrl(String rid, boolean bDownload, String cailingUrl) {
		Logger.d(logTag, "method: cailingurl");

		// The IMSI is optional. If reading it throws or returns empty, the "&imsi=" field is
		// omitted rather than sent blank.
		String imsi = null;
		try {
			imsi = PhoneUtil.getImsi();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		StringBuilder sb=new StringBuilder();
		// mode carries cailingUrl, and nocache is "1" when bDownload is true and "0" otherwise.
		sb.append(getCommonParams()).append("&type=" + "cailingurl")
				.append("&mode=").append(cailingUrl)
				.append("&cid=").append(rid)
				.append("&nocache=").append(bDownload ? "1" : "0")
				.append(TextUtils.isEmpty(imsi) ? "" : ("&imsi=" + imsi))
		;
		Logger.info(logTag, "httpGetCMCailingUrl: " + sb.toString());
		return sendCmdRequest("cailingurl", sb.toString());
	}


	/**
	 * Expects exactly three tab-separated fields. For example, "128\tMP3\tlink" yields bitrate
	 * 128, format "mp3" and url "link". It returns null for an empty reply, any field count other
	 * than three, or a non-numeric first field.
	 */
	public static RingAntiStealData getCuCailingUrl(String rid, boolean bDownload) {
		//cucailingurl
		//返回值格式: 码率\t格式\t链接
		Logger.d(logTag, "method: cucailingurl");
		StringBuilder sb=new StringBuilder();
		sb.append(getCommonParams()).append("&type=" + "cucailingurl")
				.append("&cucid=").append(rid)
				.append("&nocache=").append(bDownload ? "1" : "0");
		Logger.info(logTag, "httpGetCUCailingUrl, paraString:" + sb.toString());

		String ret = sendCmdRequest("cucailingurl", sb.toString());
		if (StringUtils.isEmpty(ret)){
			return null;
		}

		RingAntiStealData data = null;
		String splitChar = "\t";
		String[] result;
		try {
			// Splitting with limit 0 drops trailing empty strings, so "128\tmp3\t" yields two
			// fields and is rejected by the length check below.
			result = ret.split(splitChar, 0);
		} catch (Exception ignored) {
			return null;
		}
		int len = result.length;
		if (len != 3) {
			return null;
		}

		for (int i = 0; i < result.length; ++i) {
			String logmsg = "result " + i + ": " + result[i];
			Logger.info(logTag, logmsg);
		}

		String logmsg = "httpGetCUCailingUrl: url =" + result[2];
		Logger.info(logTag, logmsg);
		logmsg = "httpGetCUCailingUrl: bitrate =" + result[0];
		Logger.info(logTag, logmsg);
		logmsg = "httpGetCUCailingUrl: format =" + result[1];
		Logger.info(logTag, logmsg);

		int bitrate;
		try {
			bitrate = Integer.valueOf(result[0]);
		} catch (NumberFormatException e) {
			return null;
		}

		String format = result[1].toLowerCase();
		String url = result[2];
		data = new RingAntiStealData(url, format, bitrate);
		return data;
	}

	/**
	 * Parses the same way as getCuCailingUrl, but only null is checked up front. An empty reply
	 * from sendCmdRequest splits into one field and is rejected by the length check.
	 */
	public static RingAntiStealData getCtCailingUrl(String rid, boolean bDownload) {
		//ctcailingurl
		//返回值格式: 码率\t格式\t链接
		Logger.d(logTag, "method: ctcailingurl");
		StringBuilder sb=new StringBuilder();
		sb.append(getCommonParams()).append("&type=" + "ctcailingurl")
				.append("&ctcid=").append(rid)
				.append("&nocache=").append(bDownload ? "1" : "0");
		Logger.info(logTag, "httpGetCTCailingUrl, paraString:" + sb.toString());

		String retString = sendCmdRequest("ctcailingurl", sb.toString());
		if (null != retString) {
			String splitChar = "\t";
			String[] result;
			try {
				result = retString.split(splitChar, 0);
			} catch (Exception ignored) {
				return null;
			}
			int len = result.length;
			if (len != 3) {
				return null;
			}

			for (int i = 0; i < result.length; ++i) {
				String logMsg = "result " + i + ": " + result[i];
				Logger.info(logTag, logMsg);
			}

			String logMsg = "httpGetCTCailingUrl: url =" + result[2];
			Logger.info(logTag, logMsg);
			logMsg = "httpGetCTCailingUrl: bitrate =" + result[0];
			Logger.info(logTag, logMsg);
			logMsg = "httpGetCTCailingUrl: format =" + result[1];
			Logger.info(logTag, logMsg);

			int bitrate;
			try {
				bitrate = Integer.valueOf(result[0]);
			} catch (NumberFormatException e) {
				return null;
			}

			String format = result[1].toLowerCase();
			String url = result[2];

			return new RingAntiStealData(url, format, bitrate);
		}
		return null;
	}

	/**
	 * The keyword is GBK URL-encoded only when the native cipher is missing, because the
	 * parameters then travel as clear text. With the cipher loaded, the keyword goes in raw and
	 * encryptParam encodes the whole ciphertext. If GBK encoding throws, sb keeps only the common
	 * params and type, so the search is sent without keyword or paging fields.
	 */
	public static String searchRings(String keyword, String src, int page, int pageSize) {
		Logger.d(logTag, "method: search");
		StringBuilder sb=new StringBuilder();
		try {
			sb.append(getCommonParams())
					.append("&type=" + "search")
					.append("&keyword=" + (!NativeDES.isUrlEncodeLoaded() ? URLEncoder.encode(keyword,"GBK") : keyword))
					.append("&src=" + src)
					.append("&page=" + page)
					.append("&pagesize=" + pageSize)
					.append("&include=all&ctdb=1&cudb=1")
			;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.info(logTag, "paraString before encod:" + sb.toString());
		return sendCmdRequest("search", sb.toString());
	}

	/**
	 * Same as searchRings except that "&searchtype=video" replaces the include flags. Both send
	 * the method "search", so sendCmdRequest routes them to the search base URL.
	 */
	public static String searchVideos(String keyword, String src, int page, int pageSize) {
		Logger.d(logTag, "method: search");
		StringBuilder sb=new StringBuilder();
		try {
			sb.append(getCommonParams())
					.append("&type=" + "search")
					.append("&keyword=" + (!NativeDES.isUrlEncodeLoaded() ? URLEncoder.encode(keyword,"GBK") : keyword))
					.append("&src=" + src)
					.append("&page=" + page)
					.append("&pagesize=" + pageSize)
					.append("&searchtype=video")
			;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.info(logTag, "paraString before encod:" + sb.toString());
		return sendCmdRequest("search", sb.toString());

	}

	public static String getCategoryList() {
		Logger.d(logTag, "method: getcategory");
		StringBuilder sb=new StringBuilder();
		Logger.info(logTag, "httpGetCategoryList, st:" + PhoneUtil.getSecureParam());
		// Sends only the common params plus type getcategory through the ordinary command path,
		// with no extra fields.
		sb.append(getCommonParams()).append("&type=" + "getcategory");
		Logger.info(logTag, "httpGetCategoryList: paraString = " + sb.toString());
		return sendCmdRequest("getcategory", sb.toString());
	}

	// 获取搜索广告，使用dns_detector 获取的服务器
	public static String getSearchAd() {
		Logger.d(logTag, "method: getSearchAd");
		// Fetches a fixed XML path from DnsDetector's active server, with no encryption and no
		// retry. It returns "" rather than null on failure.
		String serverHost = DnsDetector.getInstance().getActiveServerDomain();
		serverHost =  withProtocol(serverHost);

		String url = serverHost + "/ringv1/xmldata/searchad.xml";
		Logger.info(logTag,  url);

		byte[] resultBytes =  HttpUtils.httpGetGzip(url);
		if (resultBytes != null) {
			Logger.info(logTag,  "get search ad success");
			return StringUtils.removeScriptTag(new String(resultBytes));
		} else {
			Logger.info(logTag,  "get search ad failed");
			return "";
		}
	}

	/**
	 * The shared send path for most commands. It appends a ptime marker and tstamp in
	 * milliseconds, so identical calls yield different encrypted strings, then encrypts. The
	 * method "search" goes to getSearchBaseUrl and every other method to getRequestBaseUrl. A null
	 * fetch is retried once through retryRequest with the same encrypted value. It returns ""
	 * rather than null when both attempts fail, so callers should test for emptiness.
	 */
	public static String sendCmdRequest(String method, String paramString) {
		paramString += "&ptime=2023-02-11";
		paramString += ("&tstamp=" + System.currentTimeMillis());
		Logger.info(logTag, "param:" + paramString);
		String encodedParam = encryptParam(paramString);

		// 搜索请求走搜索服务器
		String realRequestUrl = "";
		if ("search".equals(method)) {
			realRequestUrl = getSearchBaseUrl(method) + encodedParam;
		} else {
			realRequestUrl = getRequestBaseUrl(method) + encodedParam;
		}
		Logger.info(logTag, "realRequest: url = " + realRequestUrl);
		byte[] resultBytes = HttpUtils.httpGetGzip(realRequestUrl);
		if (resultBytes == null) {
			Logger.info(logTag, "retry request");
			resultBytes = retryRequest(method, encodedParam);
		}
		if (resultBytes != null) {
			return StringUtils.removeScriptTag(new String(resultBytes));
		} else {
			return "";
		}
	}

	/**
	 * Reads a fallback host from online config. When that value is null or empty, no request is
	 * made and null is returned. The retry URL always uses ringEncPath, even for management
	 * commands.
	 */
	private static byte[] retryRequest(String method, String encodedParam) {
		String host = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), dnsConfigKey);
		byte[] resultBytes = null;
		if (host!=null && !host.equals("")) {
			String retryUrl = buildUrlWithHost(method, host) + encodedParam;
			Logger.info(logTag, "retryRequest, url:" + retryUrl);
			resultBytes = HttpUtils.httpGetGzip(retryUrl);
		}
		return resultBytes;
	}

	/**
	 * With the cipher loaded, "send" (case-insensitive) goes to the SMS service domain and every
	 * other command to DnsDetector's active server, each ending in "cmd=<method>&q=" ready for the
	 * encrypted value. Without the cipher, ringPhpUrl is returned and the method name is not
	 * placed in the URL. The command is then identified only by whatever type field the parameters
	 * carry.
	 */
	public static String getRequestBaseUrl(String method) {
		String serviceHost;

		if (NativeDES.isUrlEncodeLoaded()) {
			if ("send".equalsIgnoreCase(method)) {
				String serviceHostDomain = AppConfig.getInstance().getString("service_domain_sms");
				serviceHost = withProtocol(serviceHostDomain);
				String url = serviceHost + getPathForCmd(method) + "cmd="+ method+"&q=";
				return url;
			} else {
				String serviceHostDomain = DnsDetector.getInstance().getActiveServerDomain();
				serviceHost = withProtocol(serviceHostDomain);
				String url = serviceHost + getPathForCmd(method) + "cmd="+ method+"&q=";
				return url;
			}
		}
		return ringPhpUrl;
	}

	private static String getPathForCmd(String method) {
		return isManagementCmd(method) ? ringEncMgrPath : ringEncPath;
	}

	/**
	 * Lists the commands routed to ringEncMgrPath. Adding a command here changes its URL in
	 * getRequestBaseUrl but not in retryRequest or getSearchBaseUrl.
	 */
	private static boolean isManagementCmd(String method) {
		return getAdminHotListCmd.equals(method) ||
				getAdminVideoListCmd.equals(method) ||
				delVideoCmd.equals(method) ||
				adminDelCommentCmd.equals(method) ||
				pickRingCmd.equals(method) ||
				setVideoInfoCmd.equals(method);
	}

	/**
	 * Used only when the cipher is loaded. If the active domain ends in "com" or "cn", searches go
	 * to service_domain_search. Any other ending, such as an IP address ending in a digit, keeps
	 * the active server. The path is always ringEncPath.
	 */
	public static String getSearchBaseUrl(String method) {
		String serviceHostDomain;

		if (NativeDES.isUrlEncodeLoaded()) {
			String searchServiceDomain = AppConfig.getInstance().getString("service_domain_search");
			String activeServerDomain = DnsDetector.getInstance().getActiveServerDomain();

			if (activeServerDomain.endsWith("com") || activeServerDomain.endsWith("cn")) {
				serviceHostDomain = searchServiceDomain;
			} else {
				serviceHostDomain = DnsDetector.getInstance().getActiveServerDomain();
			}

			String serviceHost = withProtocol(serviceHostDomain);
			String url = serviceHost + ringEncPath + "cmd="+ method+"&q=";
			return url;
		}
		return ringPhpUrl;
	}

	/**
	 * Used only by retryRequest. It always uses ringEncPath and picks http or https through
	 * withProtocol.
	 */
	private static String buildUrlWithHost(String method, String host) {
		String url = withProtocol(host) + ringEncPath + "cmd="+ method+"&q=";
		return url;
	}

	/**
	 * 使用回调实现,callback在主线程执行
	 */
	public static void requestAsync(final String cmd, final String param, final ResultCallback callback) {
		// Runs userRequest on a ThreadUtils worker and posts the outcome through a Handler bound
		// to the main looper. Any thread may call this, and the callback must be non-null because
		// it is invoked without a check.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				final String result = userRequest(cmd, param);
				if (!StringUtils.isEmpty(result)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError("-1", "error");
						}
					});
				}
			}
		});
	}

	public static void requestAsyncPost(final String cmd, final String param, final JSONObject data, final ResultCallback callback) {
		// Threads the same way as requestAsync but calls postRequest with the JSON body, and it
		// treats an empty response body as an error.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				final String result = postRequest(cmd, param, data);
				if (!StringUtils.isEmpty(result)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError("-1", "error");
						}
					});
				}
			}
		});
	}

	/**
	 * 对于需要携带userid，username等参数的用户相关的命令
	 * @param param 请求参数(类型+值)，如&username=xxx&passwd=yyy
	 * @return String
	 */
	public final static String postRequest(String method, String param, JSONObject jsonObject) {
		String logMsg = "post method: " + method;
		Logger.d(logTag, logMsg);

		logMsg = "param: " + param;
		Logger.info(logTag, logMsg);

		// The in-memory user ids are preferred. Each id falls back independently to its saved
		// preference, and becomes "" if neither source has it.
		String uid = ModMgr.getUserInfoMgr().getUserInfo().getUid();
		String unionid = ModMgr.getUserInfoMgr().getUserInfo().getUnionId();
		if (StringUtils.isEmpty(uid)) {
			// 从sharedpreference里读
			uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		}

		if (StringUtils.isEmpty(unionid)) {
			// 从sharedpreference里读
			unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		}

		String requestParam = getCommonParams();
		// param must begin with "&". ptime and tstamp are added here because this path bypasses
		// sendCmdRequest, so it also skips search routing and the retry.
		requestParam += ("&type=" + method + "&uid=" + uid + "&unionid=" + unionid + param);
		requestParam += "&ptime=2023-02-11";
		requestParam += ("&tstamp=" + System.currentTimeMillis());

		logMsg = "request param:" + requestParam;
		Logger.info(logTag, logMsg);

		String encodedParam = encryptParam(requestParam);
		String url = getRequestBaseUrl(method) + encodedParam;
		Logger.info(logTag, "request url encoded:" + url);
		// The encrypted parameters go in the URL and jsonObject becomes the POST body. The
		// response is returned exactly as httpPostJson gives it, with no script-tag stripping.
		String res = HttpUtils.httpPostJson(url, jsonObject);
		return res;
	}

	/**
	 * 对于需要携带userid，username等参数的用户相关的命令
	 * @param param 请求参数(类型+值)，如&username=xxx&passwd=yyy
	 * @return String
	 */
	public final static String userRequest(String method, String param) {
		String logMsg = "method: " + method;
		Logger.d(logTag, logMsg);

		logMsg = "param: " + param;
		Logger.info(logTag, logMsg);

		String uid = ModMgr.getUserInfoMgr().getUserInfo().getUid();
		String unionid = ModMgr.getUserInfoMgr().getUserInfo().getUnionId();
		if (StringUtils.isEmpty(uid)) {
			// 从sharedpreference里读
			uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		}

		if (StringUtils.isEmpty(unionid)) {
			// 从sharedpreference里读
			unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		}

		// The command-specific param must begin with "&", and a null or empty param is skipped.
		// Timestamp, encryption, routing and retry are all left to sendCmdRequest.
		String paramString = getCommonParams();
		paramString += "&type=" + method + "&uid=" + uid + "&unionid=" + unionid;
		paramString += TextUtils.isEmpty(param) ? "" : param;

		logMsg = "request param:" + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest(method, paramString);
	}

	/**
	 * 不带公共参数的用户相关命令
	 */
	public final static String userRequestRaw(String method, String param) {
		String logMsg = "method: " + method;
		Logger.d(logTag, logMsg);

		logMsg = "param: " + param;
		Logger.info(logTag, logMsg);

		String uid = ModMgr.getUserInfoMgr().getUserInfo().getUid();
		String unionid = ModMgr.getUserInfoMgr().getUserInfo().getUnionId();
		if (StringUtils.isEmpty(uid)) {
			// 从sharedpreference里读
			uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		}

		if (StringUtils.isEmpty(unionid)) {
			// 从sharedpreference里读
			unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		}

		// Without the common params, the string begins with "type=" and carries no user, device or
		// sp fields. sendCmdRequest still appends ptime and tstamp.
		String paramString = "type=" + method + "&uid=" + uid + "&unionid=" + unionid;
		paramString += TextUtils.isEmpty(param) ? "" : param;

		logMsg = "request param:" + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest(method, paramString);
	}


	/**
	 * genrid
	 * 生成铃声rid
	 *
	 * @return String
	 */
	public static String genRid(boolean bMakeVideo) {
		Logger.d(logTag, "method: genrid");
		String paramString = getCommonParams();
		// Reads both ids only from preferences, never from the in-memory UserInfo, so an empty uid
		// is sent when nothing is saved.
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		paramString += "&type=" + "genrid" + "&uid=" + uid + "&unionid=" + unionid;
		// 增加是否是视频isvideo的字段，如果是视频的话。
		paramString += bMakeVideo ? "&isvideo=1" : "";
		String logMsg = "httpGenRid: param = " + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest("genrid", paramString);
	}

	/**
	 * 获取用户自制铃声列表
	 *
	 * @return String
	 */
	public static String getUserMakeRingList() {
		String logMsg = "method: httpGetUserMakeRingList, type = userringlist";
		Logger.d(logTag, logMsg);
		// Reads both ids from preferences only and sends type userringlist with no further fields.
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		String paramString = getCommonParams();
		paramString += "&type=" + "userringlist" + "&uid=" + uid + "&unionid=" + unionid;
		logMsg = "httpGetUserMakeRingList: param = " + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest("userringlist", paramString);
	}

	public static String getUserFavorite(String sig, String localSig, String ridList) {
		String logMsg = "method: httpGetUserFavorite, type = getuserfavorite";
		Logger.d(logTag, logMsg);
		// Returns null without making any request when no uid is saved, whereas most other user
		// calls simply send an empty uid.
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid;
		if (TextUtils.isEmpty(uid)) {
			Logger.w(logTag, "not login, no online favorite ring list");
			return null;
		} else {
			unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		}

		String paramString = getCommonParams();
		// localsig is left out when empty, but ridlist1 is always sent, with an empty value when
		// ridList is empty.
		paramString += "&type=" + "getuserfavorite" + "&uid=" + uid + "&sig=" + sig + "&unionid=" + unionid + (
				StringUtils.isEmpty(localSig) ? "" : ("&localsig=" + localSig));

		String ridlist1 = "&ridlist1=";
		if (!StringUtils.isEmpty(ridList)) {
			// ridList is UTF-8 URL-encoded so that characters such as "&" or "=" inside it cannot
			// split the query string.
			ridlist1 += HttpRequestUtil.urlEncode(ridList);
		} else {
			ridlist1 += "";
		}

		paramString += ridlist1;

		logMsg = "httpGetUserFavorite: param = " + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest("getuserfavorite", paramString);
	}

	public static String addUserFavorite(String rid, String localSig) {
		String logMsg = "method: adduserfavorite";
		Logger.d(logTag, logMsg);
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		String paramString = getCommonParams();
		paramString += "&type=" + "adduserfavorite" + "&uid=" + uid + "&rid=" + rid + "&unionid=" + unionid;
		// localsig is always present, as an empty value when localSig is empty, unlike
		// getUserFavorite, which omits it.
		paramString += ("&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig));
		logMsg = "httpAddUserFavorite: param = " + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest("adduserfavorite", paramString);
	}

	public static String delUserFavorite(String rid, String localSig) {
		String logMsg = "method: deluserfavorite";
		Logger.d(logTag, logMsg);
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		String paramString = getCommonParams();
		paramString += "&type=" + "deluserfavorite" + "&uid=" + uid + "&rid=" + rid + "&unionid=" + unionid;
		paramString += ("&localsig=" + (StringUtils.isEmpty(localSig) ? "" : localSig));
		logMsg = "httpDelUserFavorite: param = " + paramString;
		Logger.info(logTag, logMsg);
		return sendCmdRequest("delusefavorite".equals("") ? "" : "deluserfavorite", paramString);
	}


	/**
	 * 铃声制作上传
	 * 在制作上传完成后，调用该接口通知服务器
	 * 阻塞方法，内部有网络请求和I/O操作，子线程执行
	 *
	 * @return boolean
	 */
	public static boolean uploadSuccess(RingData mkRing, String duration, String ringId) {
		Logger.d(logTag, "method: uploadsucc");
		String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");
		// The cast requires mkRing to be a MakeRingData; any other RingData subtype throws
		// ClassCastException here.
		MakeRingData makeRingData = (MakeRingData) mkRing;
		String paramString = "&type=" + "uploadsucc";
		paramString += "&rid=" + ringId;
		paramString += "&uid=" + uid;
		paramString += "&unionid=" + unionid;
		String bcsRingUrl = "";
		// isrec is 1 exactly when makeType is 0 and 0 for any other makeType. For example,
		// makeType 0 gives the "/record-ring/<ringId>.<ext>" URL and makeType 1 gives
		// "/edit-ring/<ringId>.<ext>".
		int isrec = makeRingData.makeType;
		// makeType 为 0 表示录制的铃声
		if (isrec == 0)
			isrec = 1;
		else
			isrec = 0;
		// 获取用户上传的用户名
		String user_upload_name = PrefsUtils.getString(RingDDApp.getContext(), "user_upload_name", "");
		String path = makeRingData.localPath;
		// f.length() supplies the length field. File.length returns 0 when the file does not
		// exist, so a missing file is reported as length 0 rather than failing.
		File f = new File(path);

		String ext = FileUtils.getFileExtension(path);
		String BASE = withProtocol(AppConfig.getInstance().getString("bcs_domain_name")) + "/melnodex-ring-user-upload";
		if (isrec == 1) {
			bcsRingUrl = BASE + "/record-ring/" + ringId + "." + ext;
		} else {
			bcsRingUrl = BASE + "/edit-ring/" + ringId + "." + ext;
		}
		String headpic = PrefsUtils.getString(RingDDApp.getContext(), "user_headpic", "");

		paramString += ("&url=" + urlEncode(bcsRingUrl));
		paramString += ("&isrec=" + isrec);
		paramString += ("&audiocate=" + duration);
		paramString += ("&username=" + urlEncode(user_upload_name));
		paramString += ("&artist=" + urlEncode(mkRing.artist));
		// duration is multiplied by 1000 before sending, so a value of 30 is sent as 30000.
		paramString += ("&duration=" + mkRing.duration * 1000);
		paramString += ("&length=" + f.length());
		paramString += ("&fmt=" + ext);
		paramString += ("&name=" + urlEncode(mkRing.name));
		paramString += ("&date=" + urlEncode(makeRingData.makeDate));
		paramString += ("&headurl=" + HttpRequestUtil.urlEncode(headpic));

		// The common params come first because paramString begins with "&". This method builds and
		// sends its own URL, so it gets no ptime, tstamp or retry.
		String param = getCommonParams() + paramString;

		Logger.info(logTag, "httpUploadSuccess: url = " + getRequestBaseUrl("uploadsucc") + param);

		String encodedParam = encryptParam(param);
		String url = getRequestBaseUrl("uploadsucc") + encodedParam;
		Logger.info(logTag, "httpUploadSuccess: url = " + url);

		byte[] resultBytes = HttpUtils.httpGetGzip(url);
		if (resultBytes != null) {
			String res = new String(resultBytes);
			// Success requires the whole body to be exactly "0". Any other text, including
			// surrounding whitespace, returns false.
			if (res.equals("0")) {
				return true;
			}
		}
		return false;
	}

	public static void deleteUserRing(final String ringId) {
		// The ids are read on the calling thread before the worker starts. The server's reply is
		// only logged, and the caller gets no result.
		final String uid = PrefsUtils.getString(RingDDApp.getContext(), "user_uid", "");
		final String unionid = PrefsUtils.getString(RingDDApp.getContext(), "user_unionid", "");

		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				Logger.info(logTag, "method: userringdel, 删除用户作品");

				String paramString = getCommonParams() + "&type=userringdel" + "&uid=" + uid + "&rid=" + ringId + "&unionid=" + unionid;

				Logger.info(logTag, "httpUploadSuccess: url = " + getRequestBaseUrl("userringdel") + paramString);
				String encodedParam = encryptParam(paramString);
				String url = getRequestBaseUrl("userringdel") + encodedParam;
				Logger.info(logTag, "httpUploadSuccess: url = " + url);

				byte[] resultBytes = HttpUtils.httpGetGzip(url);
				if (resultBytes != null) {
					String res = new String(resultBytes);
					Logger.info(logTag, "delete ring, ret:" + res);
				}
			}
		});
	}


	/**
	 * Returns null if UTF-8 encoding throws, so callers concatenating the result would append the
	 * text "null".
	 */
	public static String urlEncode(String str) {
		String res = null;
		try {
			res = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void sendLog(String action, String param) {
		sendLogEvent(action, param, "");
	}

	public static void sendLogEvent(final String action,
									final String param, final String otherParam) {
		// Runs on a worker and sends parameters in clear text to the log endpoint, with no
		// encryption. Only param is encoded, and it is sent as "" if encoding throws. otherParam
		// is appended raw, so it must be empty or begin with "&". The ids come from the in-memory
		// UserInfo without the preference fallback.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				String logMsg = "method: duoduolog， action:" + action;
				Logger.d(logTag, logMsg);
				String encodeParam;
				try {
					encodeParam = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					encodeParam = "";
				}
				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				String paraString = getCommonParams();
				paraString += "&type=keyvalue&key=ringDD_ar:" + action
						+ "&param=" + encodeParam + "&uid=" + userInfo.getUid() + "&unionid=" + userInfo.getUnionId();
				paraString += "&ptime=2023-02-11";
				paraString += ("&tstamp=" + System.currentTimeMillis());
				paraString += (otherParam);
				String logUrl = "https://log.ringapp.example/log.php?";
				String url = logUrl + paraString;
				Logger.info(logTag, url);

				HttpUtils.httpGet(url);
			}
		});

	}

	/**
	 * Null or empty input is returned unchanged. Without the native cipher the text is returned as
	 * is, in the clear. With the cipher, the encrypted output is URL-encoded so it can stand as
	 * the q value.
	 */
	public static String encryptParam(String param) {
		String newParam = param;
		if (!TextUtils.isEmpty(newParam)) {
			if (NativeDES.isUrlEncodeLoaded()) {
				String tmpParam = desCipher.Encrypt(newParam);
				newParam = URLEncoder.encode(tmpParam);
			}
		}
		return newParam;
	}

	public static void reportOfflineError(final int rid) {
		// Fire-and-forget report. An id above 1000000000 has that amount subtracted before
		// sending, so 1000000123 becomes 123, while 1000000000 itself and smaller ids are sent
		// unchanged.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {

				String paramString = getCommonParams();
				paramString += ("&type=" + "cailing" + "&method=" + "error" + "&param=" + "offline" + "&rid=" +
						(rid > 1000000000 ? (rid - 1000000000) : rid) + "&network=" + NetworkStateUtil.getNetworkTypeName());

				Logger.info(logTag, "paramString2:" + paramString);
				String encodedParam = encryptParam(paramString);
				String url = getRequestBaseUrl("cailing") + encodedParam;
				Logger.info(logTag, "paramUrl:" + url);
				HttpUtils.httpGet(url);
			}
		});
	}


	public static String getHotKeyword() {

		Logger.info(logTag, "method: gethotkeyword");
		// Sends type gethotkeyword with "&searchtype=video" through sendCmdRequest. Because the
		// method is not "search", this goes to the normal server rather than the search server.
		StringBuilder sb = new StringBuilder();
		sb.append(getCommonParams()).append("&type=" + "gethotkeyword")
				.append("&searchtype=video");
		Logger.info(logTag, "httpGetHotKeyword: paraString = " + sb.toString());

		return sendCmdRequest("gethotkeyword", sb.toString());
	}


	/**
	 * Writes the response into destination starting at startPos, using a Range header. The
	 * listener gets onSeek with the content length, which is only the remaining bytes for a
	 * partial response. It then gets onPosition with the absolute file offset after each 10 KB
	 * read, and finally onStart. Returns false on URL or IO errors, and also on a non-positive
	 * length, in which case onProgress(0) is called first.
	 */
	public static boolean downloadResumable(String url, String destination, long startPos, PlayProgressListener listener) {
		boolean ret;
		URL myURL = null;
		Logger.info(logTag, "download soft: url = " + url);
		Logger.info(logTag, "download soft: path = " + destination);
		Logger.info(logTag, "start_pos = " + startPos);

		try {
			myURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			Logger.info(logTag, "download soft: conn = " + conn.toString());
			conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			conn.connect();
			Logger.info(logTag, "download soft: connect finished!");
			// A 200 status instead of 206 on a resumed request means the body starts at byte 0, so
			// startPos is reset before it is used for the seek.
			if (startPos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 服务器忽略了RANGE请求，返回完整文件，从头写入
				startPos = 0;
			}
			// getContentLength returns -1 when the server sends no length, so such responses are
			// rejected here.
			int nFileSize = conn.getContentLength();
			if (nFileSize <= 0) {
				Logger.info(logTag, "download soft: filesize Error! filesize= " + nFileSize);
				ret = false;
				if (listener != null) {
					listener.onProgress(0);
				}
			} else {
				if (listener != null) {
					listener.onSeek(nFileSize);
				}
				Logger.info(logTag, "download soft: filesize = " + nFileSize);
				InputStream in = conn.getInputStream();
				RandomAccessFile rf = new RandomAccessFile(destination, "rw");
				// Opening with "rw" does not truncate the file, so seeking to startPos keeps the
				// earlier bytes and a resumed download continues after them.
				rf.seek(startPos);
				byte[] buffer = new byte[1024 * 10];
				int len;
				while ((len = in.read(buffer, 0, buffer.length)) > 0) {
					rf.write(buffer, 0, len);
					startPos += len;
					if (listener != null) {
						listener.onPosition(startPos);
					}
				}
				rf.close();
				conn.disconnect();
				if (listener != null) {
					listener.onStart();
				}
				ret = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;

	}

	/**
	 * Opening the connection sends nothing by itself; asking for the content encoding triggers the
	 * request. A gzip-encoded reply is wrapped in GZIPInputStream. A readTimeout of 0 or less
	 * leaves the connection's default read timeout. Returns null on any exception, and the caller
	 * owns and must close the returned stream.
	 */
	public static InputStream openStream(String url, boolean gzip, int connectTimeout, int readTimeout) {
		InputStream in = null;
		try {
			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url
					.openConnection();
			if (gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			conn.setConnectTimeout(connectTimeout);
			if (readTimeout > 0) {
				conn.setReadTimeout(readTimeout);
			}
			String cntEncoding = conn.getContentEncoding();
			if ("gzip".equalsIgnoreCase(cntEncoding)) {
				in = new GZIPInputStream(conn.getInputStream());
			} else {
				in = conn.getInputStream();
			}
			return in;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	/**
	 * Deletes any existing destFile, creates missing parent directories, then copies the stream in
	 * 4 KB chunks. Returns true only after a full copy and flush. A null stream, a file-creation
	 * failure or a copy error returns false. Both the inner and outer finally blocks close the
	 * streams and ignore close errors.
	 */
	public static boolean saveUrlToFile(String url, String destFile,
										boolean decompress, int connectTimeout, int readTimeout) {
		InputStream in = null;
		OutputStream os = null;
		try {
			in = openStream(url, decompress, connectTimeout, readTimeout);
			if (in != null) {
				File file = null;
				try {
					file = new File(destFile);
					// Parent directories are checked only when the file is absent, since an
					// existing file already has its parent.
					if (file.exists()) {
						file.delete();
					} else {
						File parent = new File(file.getParent());
						if (!parent.exists()) {
							parent.mkdirs();
						}
					}
					file.createNewFile();
					os = new FileOutputStream(file);
				} catch (Exception e) {
					return false;
				}
				try {
					byte[] buff = new byte[4 * 1024];
					int readed = 0;
					while ((readed = in.read(buff)) > 0) {
						os.write(buff, 0, readed);
					}
					os.flush();
				} catch (Exception e) {
					return false;
				} finally {
					try {
						os.close();
						in.close();
					} catch (Exception ig) {
					}
				}
				return true;
			}
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ig) {
			}
		}
		return false;
	}

	public static boolean saveUrlToFileDefault(String url, String destFile,
											   boolean decompress) {
		// Uses a 10-second connect timeout and passes 0 as the read timeout, so openStream keeps
		// the connection's default read timeout.
		return saveUrlToFile(url, destFile, decompress, 10000, 0);
	}

	public static String withProtocol(String host) {
		Logger.info(logTag, "getHostWithProtocol: " + host);
		return (isIpAddress(host)? "http" : "https") + "://" + host;
	}

	private static boolean isIpAddress(String host) {
		if (StringUtils.isEmpty(host)) {
			return false;
		}

		if (ipHostCache.containsKey(host)) {
			return ipHostCache.get(host);
		}


		boolean isIp = true;
		// split drops trailing empty strings, so a host like "1.2.3.4." still yields four tokens
		// and is treated as an IP.
		String[] tokens = host.split("\\.");
		if (tokens.length == 4) {
			for (String token : tokens) {
				try {
					int number = Integer.parseInt(token);
					if (number < 0 || number > 255) {
						isIp = false;
						break;
					}
				} catch (Exception e) {
					isIp = false;
					break;
				}
			}
		} else {
			isIp = false;
		}
		ipHostCache.put(host, isIp);
		return isIp;
	}
}
