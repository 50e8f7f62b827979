/*
 * Supplies the ringtone category list from a cached XML file, falling back to a built-in list.
 * refresh() parses the cache file; if that fails, it parses the built-in string. It then consults
 * the saved update timestamp to decide whether to fetch fresh XML in the background. The download
 * only rewrites the file and timestamp, so new categories appear on a later refresh. Every
 * non-empty parse sets loaded and adds an OBSERVER_CATEGORY callback to EventCenter.
 */
package com.soldaren.mod.category;

import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.SearchListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.PhoneUtil;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 分類數據
 */
public class CategoryData {

    public static final String UPDATE_TIME_KEY = "update_category_time";
    private static final String TAG = "CategoryData";
    /**
     * Downloads write to this path, and parseXml(null) reads from it.
     */
    private static String CACHE_FILE_PATH = StoragePaths.getDirPath(2) + "category.tmp";
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * True only when the last completed parse found at least one category. A parse that throws
     * leaves it unchanged.
     */
    private boolean loaded;

    public CategoryData() {}

    /**
     * 刷新數據, 初始化模塊的時候調用
     */
    public void refresh() {
        // 先加載緩存, 緩存的有效期是24小時，如果緩存有效，則不加載網絡
        loadCache();
    }

    public void clear() {
        if (categories != null) {
            categories.clear();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    private void loadCache() {
        // This local shadows the field. It is true whenever the file parsed, even with zero
        // categories. For example, a file holding only <root/> returns true, so the built-in list
        // is not loaded and the field stays false.
        boolean loaded = parseXml(null);
        if (!loaded) {
            Logger.i(TAG, "no cache or cache read filed, load default");
            loadDefault();
        } else {
            Logger.i(TAG, "has cache, load cache success");
        }

        // 0 means no download was ever recorded, so a fetch happens regardless of what parsed.
        long timeLastUpdate = PrefsUtils.getLong(RingDDApp.getContext(), UPDATE_TIME_KEY, 0L);
        if (timeLastUpdate != 0) {
            Logger.i(TAG, "timeLastUpdate = " + timeLastUpdate);
            Logger.i(TAG, "current time = " + System.currentTimeMillis());
            long time = System.currentTimeMillis() - timeLastUpdate;
            // 86400000 ms is 24 hours. An update 25 hours ago gives 90000000, which exceeds the
            // limit and triggers a download.
            if (time > 86400000L) {
                Logger.i(TAG, "cache out of data, download new data");
                downloadCategories();
            } else {
                // Within 24 hours, a download happens only when the file did not parse and the
                // built-in list is in use.
                if (!loaded) {
                    Logger.i(TAG, "read cache failed, current data is default, so download new data");
                    downloadCategories();
                }
            }
        } else {
            Logger.i(TAG, "no cache, read from net");
            downloadCategories();
        }
    }


    // 從Xml裡數據分類列表
    private boolean parseXml(String xmldata) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = null;
            // Null or empty text selects the cache file. Any other string is parsed as XML from
            // memory, which is how loadDefault feeds its built-in list.
            if (TextUtils.isEmpty(xmldata)) {
                dom = builder.parse(new FileInputStream(CACHE_FILE_PATH));
            } else {
                StringReader sr = new StringReader(xmldata);
                InputSource is = new InputSource(sr);
                dom = builder.parse(is);
            }

            Element root = dom.getDocumentElement();
            if (root == null) {
                return false;
            }

            final String LIST_TAG = "list";
            NodeList nl = root.getElementsByTagName(LIST_TAG);
            if (nl == null) {
                return false;
            }

            // Cleared only after the document has parsed, so a missing or broken file keeps the
            // old list. An exception inside the loop returns false with the list partly rebuilt.
            categories.clear();
            for (int i = 0; i < nl.getLength(); i++) {
                Category category = new Category();
                Node node = nl.item(i);
                NamedNodeMap attrs = node.getAttributes();
                category.id = PhoneUtil.getAttr(attrs, "id");
                category.name = PhoneUtil.getAttr(attrs, "name");
                // For example, picprefix "abc" gives picNormal "abc_normal.png" and picPressed
                // "abc_pressed.png".
                category.picNormal = PhoneUtil.getAttr(attrs, "picprefix") + "_normal.png";
                category.picPressed = PhoneUtil.getAttr(attrs, "picprefix") + "_pressed.png";
                categories.add(category);
            }

            if (categories.size() > 0) {
                loaded = true;
                // addObserver is called again, with a new callback object, on every non-empty
                // parse.
                EventCenter.getInstance().addObserver(ObserverType.OBSERVER_CATEGORY, new EventCenter.ObserverCallback<SearchListener>() {
                    @Override
                    public void call() {
                        Logger.i(TAG, "onCategoryListUpdate");
                        observer.onSearchStart();
                    }
                });
            } else {
                loaded = false;
            }

            Logger.i(TAG, "read success, list size:" + categories.size());
            // Returns true even when no list elements were found; emptiness is reported through
            // loaded instead.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void downloadCategories() {

        // Runs off the calling thread and touches only the file and timestamp. The in-memory
        // categories are not reparsed here.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String response = HttpRequestUtil.getCategoryList();
                // An empty response leaves both the file and the timestamp as they were.
                if (!StringUtils.isEmpty(response)) {
                    // load成功，写入文件
                    FileUtils.writeString(CACHE_FILE_PATH, response);
                    Logger.i(TAG, "loadFromNetwork, write to local cache file");
                    // 记录当前时间
                    long currentTime = System.currentTimeMillis();
                    PrefsUtils.putLong(RingDDApp.getContext(), UPDATE_TIME_KEY, currentTime);
                }
            }
        });

    }


    public static class Category {
        public String id;
        public String name;
        public String picNormal;
        public String picPressed;
    }

    private void loadDefault() {
        // A built-in list of eleven categories, parsed from memory. It is never written to the
        // cache file or timestamp, so the download check in loadCache still applies.
        String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><list id=\"2\" name=\"流行金曲\" picprefix=\"http://pics.example/ringtones/pic%2Fpop_songs\"/><list id=\"3\" name=\"影视广告\" picprefix=\"http://pics.example/ringtones/pic%2Fmovie_and_ads\"/><list id=\"4\" name=\"动漫游戏\" picprefix=\"http://pics.example/ringtones/pic%2Fcomic_and_game\"/><list id=\"5\" name=\"信息短信\" picprefix=\"http://pics.example/ringtones/pic%2Fsms\"/><list id=\"6\" name=\"DJ舞曲\" picprefix=\"http://pics.example/ringtones/pic%2Fdance_music\"/><list id=\"7\" name=\"幽默搞笑\" picprefix=\"http://pics.example/ringtones/pic%2Falternative\"/><list id=\"101\" name=\"纯音乐\" picprefix=\"http://pics.example/ringtones/pic%2Fmusic\"/><list id=\"102\" name=\"欧美热歌\" picprefix=\"http://pics.example/ringtones/pic%2Foumei\"/><list id=\"103\" name=\"日韩风潮\" picprefix=\"http://pics.example/ringtones/pic%2Frihan\"/><list id=\"12\" name=\"用户上传\" picprefix=\"http://pics.example/ringtones/pic%2Fuser_upload\"/><list id=\"9\" name=\"其他另类\" picprefix=\"http://pics.example/ringtones/pic%2Fothers\"/></root>";
        if (parseXml(str)) {
            Logger.i(TAG, "loadDefault, load success");
        } else {
            Logger.i(TAG, "loadDefault, load failed");
        }
    }
}
