/*
 * Keeps the user's collected ring entries in memory as an ArrayList of CollectData and mirrors it
 * to an XML file. loadFromFile hands the file to ListContentParser on a background thread, swaps
 * in the parsed data, marks the list loaded and notifies RingListListener observers. Each change
 * made by add or delete runs under one lock object, fires a DDListListener change event and
 * schedules a background rewrite of the whole file with one collect element per entry. The paging
 * and retrieval methods of DDList do nothing.
 */
package com.soldaren.mod.collect;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 用户的收藏列表数据
 *
 */

public class UserCollectRingList implements DDList {
    private static final String TAG = "CollectRingList";
    /**
     * A successful parse replaces this with the parser's list. Otherwise the list is only changed
     * in place.
     */
    private ArrayList<CollectData> collects;
    private String filePath;
    private boolean loaded; //是否已从文件里载入过收藏
    public final static String USER_COLLECT = "user_collect";
    /**
     * This zero-length array serves only as a monitor for the mutators, the parse and the save.
     */
    private final byte[] lock = new byte[0];

    @Override
    public String getBaseURL() {
        return "";
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user_collect;
    }

    public UserCollectRingList() {
        collects = new ArrayList<CollectData>();
        filePath = StoragePaths.getFilePath(4); // Collect_ring.xml
    }

    @Override
    public void retrieveData() {

    }

    @Override
    public void reloadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public Object get(int index) {
        // An out-of-range index yields null through getCollect.
        return getCollect(index);
    }

    @Override
    public void del(int index) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public String getListId() {
        return USER_COLLECT;
    }

    // 从文件解析用户收藏的数据
    public void loadFromFile() {
        // The existence and size check runs before the lock is taken, and only the parse and the
        // list swap are locked. loaded and the observer call follow whether or not any data was
        // read.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (!file.exists() || file.length() <= 0) {
                    Logger.d(TAG, "Collect_ring.xml 不存在 或者大小为0");
                } else {
                    synchronized (lock) {
                        ListContent content = ListContentParser.parse(filePath);
                        // A null parse result leaves the previous list in place and is only logged
                        // as an error.
                        if (content != null) {
                            collects = content.data;
                            Logger.d(TAG, "user collect size:" + collects.size());
                        } else {
                            Logger.e(TAG, "read user collect file, return null");
                        }
                    }
                }

                loaded = true;
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new EventCenter.ObserverCallback<RingListListener>() {
                    @Override
                    public void call() {
                        observer.onListLoaded(0, null, USER_COLLECT);
                    }
                });
            }
        });

    }

    /**
     * Ids are compared with equals, so every stored entry needs a non-null id. Adding an id that
     * is already present returns true without notifying or saving.
     */
    public boolean add(CollectData collect) {
        synchronized (lock) {
            for (CollectData data : collects) {
                if (data.id.equals(collect.id)) {
                    return true;
                }
            }
            collects.add(collect);
            notifyListChanged();
            saveInBackground();
        }
        return true;
    }

    /**
     * Only the first entry with an equal id is removed, and the break avoids a
     * ConcurrentModificationException from the for-each loop. The method returns true even when
     * nothing matched.
     */
    public boolean delete(CollectData collect) {
        synchronized (lock) {
            for (CollectData data : collects) {
                if (data.id.equals(collect.id)) {
                    collects.remove(data);
                    notifyListChanged();
                    saveInBackground();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * An out-of-range position returns false and triggers no notification or save.
     */
    public boolean delete(int position) {
        synchronized (lock) {
            if (position >= 0 && position < collects.size()) {
                collects.remove(position);
                notifyListChanged();
                saveInBackground();
                return true;
            }
        }
        return false;
    }

    /**
     * removeAll matches entries by equals, not by id. The method returns true unless something
     * throws, but it notifies and saves only when something was removed.
     */
    public boolean delete(List<CollectData> collectDataList) {
        boolean result = false;
        synchronized (lock) {
            try {
                result = collects.removeAll(collectDataList);
                if (result) {
                    notifyListChanged();
                    saveInBackground();
                }
                result = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Each integer is used as a position. All entries are gathered first and then removed by
     * object, so {1, 0} on [a, b] removes both. A position outside the list throws
     * IndexOutOfBoundsException before anything is removed.
     */
    public boolean delete(Collection<Integer> idList) {
        if (idList == null || idList.size() == 0) {
            return false;
        }
        synchronized (lock) {
            ArrayList<CollectData> dataArrayList = new ArrayList<CollectData>();
            for (int id : idList) {
                dataArrayList.add(collects.get(id));
            }
            for (CollectData data : dataArrayList) {
                collects.remove(data);
            }
            notifyListChanged();
            saveInBackground();
        }
        return true;
    }

    /**
     * Mutators call this while holding the lock, before they schedule the save.
     */
    private void notifyListChanged() {
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>() {
            @Override
            public void call() {
                observer.onDDListLoaded(UserCollectRingList.this, 0);
            }
        });
    }

    /**
     * Each change queues a full rewrite, and the last save to run determines what the file holds.
     */
    private void saveInBackground() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                saveToFile();
            }
        });
    }

    // 将用户的收藏保存到 Collect_ring.xml 文件中
    private boolean saveToFile() {
        // The lock is held for the whole serialization, so the list cannot change while the
        // document is built and written.
        synchronized (lock) {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.newDocument();
                Element root = doc.createElement("list");
                root.setAttribute("num", String.valueOf(collects.size()));
                doc.appendChild(root);
                for (int i = 0; i < collects.size(); ++i) {
                    CollectData data = collects.get(i);
                    Element collect = doc.createElement("collect");
                    // Every attribute is set unconditionally. isNew is written as "1" or "0", and
                    // favNum is written as stored.
                    collect.setAttribute("title", data.title);
                    collect.setAttribute("content", data.content);
                    collect.setAttribute("artist", data.artist);
                    collect.setAttribute("time", data.time);
                    collect.setAttribute("pic", data.pic);
                    collect.setAttribute("id", data.id);
                    collect.setAttribute("isnew", data.isNew ? "1" : "0");
                    collect.setAttribute("fav", data.favNum);
                    root.appendChild(collect);
                }

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                DOMSource source = new DOMSource(doc.getDocumentElement());

                File file = new File(filePath);
                // FileOutputStream truncates the file, so each save replaces the whole file's
                // contents.
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream output = new FileOutputStream(file);
                try {
                    StreamResult result = new StreamResult(output);
                    transformer.transform(source, result);
                } finally {
                    // The stream is closed even when transform throws, and that failure then
                    // reaches the catch blocks below.
                    output.close();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                // Any failure is printed and reported as false, and saveInBackground ignores the
                // result.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * This accessor is not synchronized, and it returns null for positions outside the list.
     */
    public CollectData getCollect(int position) {
        if (position >= 0 && position < collects.size()) {
            return collects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int size() {
        return collects.size();
    }
}
