/*
 * Holds banner ads and a display height parsed from the banner_ad.tmp XML file. refresh() goes to
 * loadCache(), which reads the saved update time only to log it and calls downloadBanners() on
 * both branches. parseCache() reads the file, takes adHeight from the root's height attribute, and
 * keeps only banners whose method is one of four accepted values. It is the only place in the
 * class that sets loaded to true. getBanners() hands out the live list, so clear() empties what
 * callers already hold.
 */
package com.soldaren.mod.ad;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.PhoneUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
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
 * 横幅广告数据，缓存在banner_ad.tmp中
 */
public class BannerAdData {

    public static final String UPDATE_TIME_KEY = "update_banner_ad_time";
    public static final String LIST_TAG = "list";
    public static final String METHOD_DOWN = "down";
    public static final String METHOD_WEB = "web";
    public static final String METHOD_SEARCH = "search";
    private static final String TAG = "BannerAdData";
    /**
     * Built once when the class loads. The file name is appended directly to the returned
     * directory path, with no separator added here.
     */
    private static String CACHE_FILE_PATH = StoragePaths.getDirPath(2) + "banner_ad.tmp";
    /**
     * Returned as is by getBanners, so callers see later clears and reloads.
     */
    private ArrayList<BannerAd> banners = new ArrayList<BannerAd>();
    private int adHeight;
    /**
     * Set to true only at the end of a successful parseCache. Neither clear nor any failure path
     * sets it back to false.
     */
    private boolean loaded;

    public BannerAdData() {
    }

    /**
     * 刷新数据，初始化模块的时候调用
     */
    public void refresh() {
        loadCache();
    }

    public boolean isDataReady() {
        Logger.i(TAG, "isDataReady:" + loaded);
        return loaded;
    }

    public void clear() {
        if (banners != null) {
            banners.clear();
        }
    }

    public ArrayList<BannerAd> getBanners() {
        return banners;
    }

    public int getAdHeight() {
        return adHeight;
    }

    private void loadCache() {
        // A default of 0 means no update was ever recorded. Both branches below end in the same
        // downloadBanners() call, so the value only affects logging.
        long timeLastUpdate = PrefsUtils.getLong(RingDDApp.getContext(), UPDATE_TIME_KEY, 0L);
        if (timeLastUpdate != 0) {
            Logger.i(TAG, "timeLastUpdate = " + timeLastUpdate);
            Logger.i(TAG, "current time = " + System.currentTimeMillis());
            // 不管是否过期，都先下载
            downloadBanners();
        } else {
            Logger.i(TAG, "no cache, read from net");
            downloadBanners();
        }
    }

    private void downloadBanners() {
    }

    private boolean parseCache() {
        File file = new File(CACHE_FILE_PATH);
        // A missing file returns false before any parsing, leaving the current banners and loaded
        // flag untouched.
        if (!file.exists()) {
            Logger.i(TAG, "banner_ad.tmp not exist, 不显示广告");
            return false;
        }

        Document dom;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            dom = builder.parse(new FileInputStream(CACHE_FILE_PATH));
            Element root = dom.getDocumentElement();
            if (root == null) {
                return false;
            }

            // A missing or non-numeric height falls back to 100 in the catch below. For example,
            // height="120" gives 120, while height="abc" gives 100.
            String height = root.getAttribute("height");
            try {
                adHeight = Integer.parseInt(height);
            } catch (Exception e) {
                e.printStackTrace();
                adHeight = 100;     // 默认100高度
            }
            // Logs the raw attribute text, so in the fallback case the log shows the bad value,
            // not 100.
            Logger.i(TAG, "ad height:" + height);

            NodeList nl = root.getElementsByTagName("banner");
            if (nl == null) {
                return false;
            }
            // The list is cleared only after the document has parsed, so a parse error keeps the
            // old list. An exception inside the loop returns false with the list partly rebuilt.
            // With no banner elements, the list ends empty and the method still returns true.
            banners.clear();

            for (int i = 0; i < nl.getLength(); i++) {
                BannerAd banner = new BannerAd();
                Node node = nl.item(i);
                NamedNodeMap attrs = node.getAttributes();
                banner.method = PhoneUtil.getAttr(attrs, "method");
                // Matching is exact and case-sensitive. A banner with any other method, such as
                // method="app", is skipped without error.
                if (banner.method.equals(METHOD_DOWN) || banner.method.equals(METHOD_WEB)
                        || banner.method.equals(METHOD_SEARCH) || banner.method.equals(LIST_TAG)) {
                    banner.title = PhoneUtil.getAttr(attrs, "title");
                    banner.keyword = PhoneUtil.getAttr(attrs, "keyword");
                    banner.pic = PhoneUtil.getAttr(attrs, "pic");
                    banner.url = PhoneUtil.getAttr(attrs, "url");
                    banner.tips = PhoneUtil.getAttr(attrs, "tips");
                    banner.listId = PhoneUtil.getAttr(attrs, "listid");
                    banners.add(banner);
                }
            }

            Logger.i(TAG, "read success, list size:" + banners.size());
        } catch (IOException e) {
            Logger.i(TAG, "load cache exception");
            Logger.e(e);
            return false;
        } catch (SAXException e) {
            Logger.i(TAG, "load cache exception");
            Logger.e(e);
            return false;
        } catch (ParserConfigurationException e) {
            Logger.i(TAG, "load cache exception");
            Logger.e(e);
            return false;
        } catch (DOMException e) {
            Logger.i(TAG, "load cache exception");
            Logger.e(e);
            return false;
        } catch (Exception e) {
            Logger.i(TAG, "load cache exception");
            Logger.e(e);
            return false;
        }

        loaded = true;
        return true;
    }


    /**
     * An inner, non-static class, so each BannerAd holds a reference to its enclosing
     * BannerAdData. Its fields start as empty strings, not null.
     */
    public class BannerAd {
        public String method = "";
        public String title = "";
        public String tips = "";
        public String keyword = "";
        public String pic = "";
        public String url = "";
        public String listId = "";
    }
}
