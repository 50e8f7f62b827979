/*
 * Loads the catalogue of top lists (name, type, id, url) from a network request or from a local
 * XML cache file, and announces the outcome to OBSERVER_TOP_LIST observers. onInit builds the
 * cache and the allowed-type filter, then calls onRefresh. On a background thread, onRefresh tries
 * the cache first when it is younger than six hours and the network first otherwise, falling back
 * to the other source. Both sources pass through parseTopLists, which drops unsupported types.
 * topLists is assigned on the background thread, while loaded is set inside observer callbacks,
 * and getTopListData returns the list only once loaded is true.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.TopListData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.ModeListener;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CacheFile;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TopListManager implements TopListCallback {

    private static final String TAG = "TopListMgrImpl";

    /**
     * An inner class, so readFromFile can reuse the outer parseTopLists and its allowedTypes
     * filter; onInit must therefore have filled that set first.
     */
    class TopListCache extends CacheFile {
        TopListCache(String fileName) {
            super(fileName);
        }

        TopListCache() {
            super();
        }

        /**
         * Returns null when the file is missing. Otherwise it returns whatever parseTopLists
         * returns, which is null on a parse failure.
         */
        public ArrayList<TopListData> readFromFile() {
            try {
                return parseTopLists(new FileInputStream(cacheDir + fileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        public void writeToFile(ArrayList<TopListData> list) {

            // Null or empty lists are never written, so an earlier non-empty cache survives an
            // empty fetch.
            if (list == null || list.size() == 0) {
                return;
            }

            // The whole document is built in a StringWriter, and the file is written only after
            // endDocument succeeds.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");

                serializer.attribute("", "num", String.valueOf(list.size()));

                for (int i = 0; i < list.size(); i++) {
                    TopListData data = list.get(i);
                    serializer.startTag("", "item");

                    // These four attributes match the ones parseTopLists reads back.
                    serializer.attribute("", "name", data.name);
                    serializer.attribute("", "type", "" + data.type);
                    serializer.attribute("", "id", "" + data.id);
                    serializer.attribute("", "url", "" + data.url);

                    serializer.endTag("", "item");
                }

                serializer.endTag("", "root");
                serializer.endDocument();

                FileUtils.writeFile(cacheDir + fileName, writer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void save(Object obj) {
            // Unchecked cast: obj must be an ArrayList<TopListData>.
            writeToFile((ArrayList<TopListData>)obj);
        }

        @Override
        public Object load() {
            return readFromFile();
        }
    }

    /**
     * Set to true only inside observer callbacks after a successful load; getTopListData checks
     * it.
     */
    private boolean loaded;
    private TopListCache cache;
    private ArrayList<TopListData> topLists;

    /**
     * Filled in onInit with list, collect, artist and html; parseTopLists keeps only items whose
     * type is in this set.
     */
    private HashSet<String> allowedTypes;

    @Override
    public void onInit() {
        cache = new TopListCache("toplist.tmp");
        allowedTypes = new HashSet<>();
        allowedTypes.add("list");
        allowedTypes.add("collect");
        allowedTypes.add("artist");
        allowedTypes.add("html");

        // allowedTypes must be filled before this call, because the background load parses through
        // it.
        onRefresh();
    }

    /**
     * 判断数据是否已加载，只用于查询，不触发操作
     *
     * @return 如果数据已加载则返回true，否则返回false
     */
    @Override
    public boolean isCached() {
        return loaded;
    }

    @Override
    public ArrayList<TopListData> getTopListData() {
        // Returns null until a callback has set loaded, even if topLists is already assigned.
        if (loaded) {
            return topLists;
        } else {
            return null;
        }
    }

    private ArrayList<TopListData> parseTopLists(InputStream in) {
        try {
            // External general and parameter entities are switched off when the factory supports
            // those features. If it does not, parsing goes on with the factory defaults.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不解析外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            Document dom = factory.newDocumentBuilder().parse(in);
            if (dom == null) return null;
            Element root = dom.getDocumentElement();
            if (root == null) {
                Logger.error(TAG, "cannot find root node");
                return null;
            }
            // Matches item elements at any depth under the root, in document order.
            NodeList listItem = root.getElementsByTagName("item");
            if (listItem == null) {
                Logger.error(TAG, "cannot find node named \"item\"");
                return null;
            }
            ArrayList<TopListData> topListData = new ArrayList<>();
            for (int i = 0; i < listItem.getLength(); i++) {
                Node node = listItem.item(i);
                NamedNodeMap attrs = node.getAttributes();
                TopListData item = new TopListData();
                item.name = PhoneUtil.getAttribute(attrs, "name");
                item.type = PhoneUtil.getAttribute(attrs, "type", "");
                item.id = PhoneUtil.getAttribute(attrs, "id", 0);
                item.url = PhoneUtil.getAttribute(attrs, "url");
                // html entries also require AdUtils.isRewardAdEnabled(). With it off, an html tab
                // is dropped without the unsupported-type warning.
                if (allowedTypes.contains(item.type)) {
                    if ("html".equals(item.type)) {
                        if (AdUtils.isRewardAdEnabled()) {
                            topListData.add(item);
                        }
                    } else {
                        topListData.add(item);
                    }
                } else {
                    Logger.warn(TAG, "not support top list type:" + item.type);
                }
            }

            // This may be an empty list when every item was filtered out; both callers check
            // size() > 0 and treat empty as failure.
            return topListData;
        } catch (IOException e) {
            Logger.logException(e);
        } catch (SAXException e) {
            Logger.logException(e);
        } catch (ParserConfigurationException e) {
            Logger.logException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        } catch (DOMException e) {
            Logger.logException(e);
        }
        // Each caught parse failure is logged and reported as null.
        return null;
    }

    private boolean fetchFromNetwork() {
        // 从网络获取榜单
        String appendix = "";
        // When the operator type's string form contains cu, the request gets &cucc=1 appended.
        if (PhoneUtil.getOperatorType().toString().contains("cu")) {
            appendix = "&cucc=1";
        }
        // A null response skips parsing and returns false.
        String response = HttpRequestUtil.userRequest("gettabs", appendix);
        if (response != null) {
            InputStream inputStream = new ByteArrayInputStream(response.getBytes());
            // topLists is replaced even when parsing fails, so it can be null afterwards, which
            // lets a later onRefresh run again.
            topLists = parseTopLists(inputStream);
            if (topLists != null && topLists.size() > 0) {
                Logger.log(TAG, topLists.size() + " keywords.");
                // Only a non-empty result is written to the cache file.
                cache.writeToFile(topLists);
                EventCenter.getInstance().notifyObservers(
                        ObserverType.OBSERVER_TOP_LIST,
                        new EventCenter.ObserverCallback<ModeListener>() {
                            @Override
                            public void call() {
                                // loaded is assigned inside the callback rather than directly, so
                                // it becomes true only when EventCenter runs call(); mode 1
                                // reports success.
                                loaded = true;
                                // 1: 加载成功
                                listener.onModeChanged(1);
                            }
                        }
                );
                return true;
            } else {
                Logger.error(TAG, "parse net data error");
            }
        }

        return false;
    }

    private boolean loadFromCache() {
        // Replaces topLists with the file contents, or with null when the file is missing or
        // unparsable.
        topLists = cache.readFromFile();
        if (topLists != null && topLists.size() > 0) {
            Logger.log(TAG, topLists.size() + " list. read from cache.");
            EventCenter.getInstance().notifyObservers(
                    ObserverType.OBSERVER_TOP_LIST,
                    new EventCenter.ObserverCallback<ModeListener>() {
                        @Override
                        public void call() {
                            loaded = true;
                            listener.onModeChanged(1);
                        }
                    }
            );
            return true;
        } else {
            Logger.log(TAG, "cache is not valid");
            return false;
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onRefresh() {
        // Runs only while topLists is null; after a successful load has assigned a list, later
        // refreshes do nothing.
        if (topLists == null) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // 先检查cache是否已经过期，根据过期情况决定从哪里load
                    if (cache.isExpired(6*60*60*1000)) {
                        if (!fetchFromNetwork() && !loadFromCache()) {
                            // Mode 2 is sent only when both sources fail.
                            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_TOP_LIST,
                                    new EventCenter.ObserverCallback<ModeListener>() {
                                        @Override
                                        public void call() {
                                            // 2: 加载失败
                                            listener.onModeChanged(2);
                                        }
                                    });
                        }
                    } else {
                        if (!loadFromCache() && !fetchFromNetwork()) {
                            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_TOP_LIST,
                                    new EventCenter.ObserverCallback<ModeListener>() {
                                        @Override
                                        public void call() {
                                            listener.onModeChanged(2);
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike getTopListData, this counts topLists whether or not loaded is set.
     */
    public int getCount() {
        if (topLists == null) {
            return 0;
        } else {
            return topLists.size();
        }
    }

    /**
     * Returns topLists directly without the loaded check, so the result may be null or a list not
     * yet announced to observers.
     */
    public ArrayList<TopListData> getTopLists() {
        return topLists;
    }
}
