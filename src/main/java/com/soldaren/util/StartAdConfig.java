/*
 * Holds a splash-screen ad configuration parsed from an XML string and decides whether the ad
 * should show. The constructor parses at once when the string is non-empty. parseConfig reads the
 * first startad element and rejects it unless the app version, the current hour and the source
 * channel all pass its filters. Only after those checks are the ad fields filled and loaded set
 * true. Callers should check isLoaded first, because until then the getters return field defaults.
 */
package com.soldaren.util;

import android.text.TextUtils;

import com.soldaren.base.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 开屏广告配置
 */
public class StartAdConfig {
	private static final String TAG = "StartAdConfig";
	private String xml;
	/**
	 * True only when parsing succeeded and every filter passed.
	 */
	private boolean loaded;

	private String adType;

	private String adUrl; // 广告跳转url
	private String urlBig;
	/**
	 * Raw min_time value as parsed; getMinTime clamps it before use.
	 */
	private int minTime;
	private String apkUrl;
	private String packageName;
	private String appName;

	public StartAdConfig(String xml) {
		this.xml = xml;
		if (!TextUtils.isEmpty(xml)) {
			// An empty string skips parsing and leaves loaded false.
			loaded = parseConfig();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public String getAdType() {
		return adType;
	}

	public String getUrlBig() {
		return urlBig;
	}

	/**
	 * Adds mc and device_id query parameters, using '&' when the URL already contains '?' and '?'
	 * otherwise. For example, a.html becomes a.html?mc=<channel>&device_id=<id>, while a.html?x=1
	 * becomes a.html?x=1&mc=<channel>&device_id=<id>. An empty adUrl returns "" rather than the
	 * parameters alone.
	 */
	public String getAdUrlWithParams() {
		if (TextUtils.isEmpty(adUrl)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		if (adUrl.contains("?")) {
			sb.append(adUrl).append("&mc=").append(PhoneUtil.getChannelCode())
					.append("&device_id=").append(PhoneUtil.getDeviceId());
		} else {
			sb.append(adUrl).append("?mc=").append(PhoneUtil.getChannelCode())
					.append("&device_id=").append(PhoneUtil.getDeviceId());
		}
		return sb.toString();
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Clamps the value to the range 1 to 5: a configured 8 gives 5, and 0 or a negative value
	 * gives 1.
	 */
	public int getMinTime() {
		int min_time = minTime;
		if (min_time > 5) {
			min_time = 5;
		}

		if (min_time < 1) {
			min_time = 1;
		}

		return min_time;
	}

	/**
	 * Returns true, and fills the fields, only when a startad element exists and passes every
	 * filter. Otherwise it resets loaded and returns false.
	 */
	private synchronized boolean parseConfig() {
		Logger.info(TAG, "***************begin read adconfig");

		Document doc;
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			doc = builder.parse(is);

			Element root = doc.getDocumentElement();

			Logger.info(TAG, "parse StartAd config");

			NodeList startadlist = root.getElementsByTagName("startad");
			if (startadlist != null && startadlist.getLength() > 0) {
				Node startadnode = startadlist.item(0);
				NamedNodeMap attrs = startadnode.getAttributes();
				String start_ver = PhoneUtil.getAttribute(attrs, "start_ver",
						"0.0.0.0");
				if (TextUtils.isEmpty(start_ver)) {
					start_ver = "0.0.0.0";
				}
				int startver = PhoneUtil.parseVersionCode(start_ver);

				String end_ver = PhoneUtil.getAttribute(attrs, "end_ver", "9.9.9.9");
				if (TextUtils.isEmpty(end_ver)) {
					end_ver = "9.9.9.9";
				}
				int endver = PhoneUtil.parseVersionCode(end_ver);

				String cur_ver = PhoneUtil.getCurrentVersion();
				Logger.info(TAG, "start_ver:" + start_ver + " end_ver:"
						+ end_ver + " cur_ver:" + cur_ver);
				int curver = PhoneUtil.parseVersionCode(cur_ver);

				// Both bounds are inclusive: the ad passes when startver <= curver <= endver,
				// using the integers that parseVersionCode returns.
				if (curver < startver || curver > endver) {
					Logger.info(TAG, "return, 当前版本不在投放版本内");
					return false;
				}

				String start_time = PhoneUtil
						.getAttribute(attrs, "start_time");
				String end_time = PhoneUtil.getAttribute(attrs, "end_time");
				// The times are compared as strings. yyyyMMddHH is fixed-width with the largest
				// unit first, so string order matches time order. Both ends are inclusive to the
				// hour, and the current time uses the default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
				String current_time = sdf.format(new Date());

				Logger.info(TAG, "start_time:" + start_time + " end_time:"
						+ end_time + " cur_time:" + current_time);

				if ((current_time.compareTo(start_time) < 0)
						|| (current_time.compareTo(end_time) > 0)) {
					Logger.info(TAG, "return, 当前时间不在广告投放期");
					return false;
				}
				
				String disableSrc = PhoneUtil.getAttribute(attrs, "disable_src");
				String curSrc = PhoneUtil.getSourceChannel();
				Logger.info(TAG, "disable_src:" + disableSrc + ", cursrc:" + curSrc);
				// A substring test: the ad is suppressed when the current channel appears anywhere
				// in disable_src, so a value such as "a,b" blocks both a and b.
				if (disableSrc.contains(curSrc)) {
					Logger.info(TAG, "return, cur src:" + curSrc + " 当前渠道禁止显示广告");
					return false;
				}

				String duration = PhoneUtil
						.getAttribute(attrs, "min_time");

				Logger.info(TAG, "ad duration:" + duration);
				// 2 is passed as the fallback argument for the min_time attribute.
				minTime = NumberParser.parseInt(duration, 2);

				adUrl = PhoneUtil.getAttribute(attrs, "adurl");
				apkUrl = PhoneUtil.getAttribute(attrs, "apkurl");
				packageName = PhoneUtil.getAttribute(attrs, "packagename");
				appName = PhoneUtil.getAttribute(attrs, "appname");
				urlBig = PhoneUtil.getAttribute(attrs, "url_big");
				adType = PhoneUtil.getAttribute(attrs, "adtype");

				Logger.info(TAG, "*********load startad success, 应该显示广告**********");
				loaded = true;
				return true;
			}

		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.info(TAG, "***************end read adconfig 不显示广告");
		loaded = false;
		return false;
	}

	// 将yyyyMMddHH格式的字符串转换为时间对象
	private static Calendar parseTime(String input) {
		// Returns null for null, empty or non-10-character input, and for fields that are not
		// numeric.
		if (input == null || input.length() == 0) {
			return null;
		}
		input = input.trim();
		if (input.length() != 10) {
			Logger.warn(TAG, "time format error:" + input);
			return null;
		}
		Calendar c = Calendar.getInstance();
		// clear() zeroes the minutes, seconds and milliseconds, so only the hour survives.
		c.clear();

		String year = input.substring(0, 4);
		String month = input.substring(4, 6);
		String day = input.substring(6, 8);
		String hour = input.substring(8, 10);
		try {
			c.set(Calendar.YEAR, Integer.parseInt(year));
			// Calendar months start at zero, so "03" becomes 2.
			c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			c.set(Calendar.DATE, Integer.parseInt(day));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));

		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		return c;
	}

}
