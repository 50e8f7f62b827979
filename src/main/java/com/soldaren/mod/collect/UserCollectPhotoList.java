/*
 * Keeps the user's collected wallpapers in memory as an ArrayList of WallpaperData and mirrors it
 * to an XML file. loadFromFile reads and parses that file on a background thread, swaps in the
 * parsed list, marks the list loaded and notifies RingListListener observers. Each change made by
 * add or delete runs under one lock object, fires a DDListListener change event and schedules a
 * background rewrite of the whole file. The paging and retrieval methods required by DDList do
 * nothing, because the data comes only from the local file and these mutators.
 */
package com.soldaren.mod.collect;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.util.StringUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.ThreadUtils;
import com.soldaren.wallpaper.camera.WallpaperListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class UserCollectPhotoList implements DDList {
    private static final String TAG = "CollectPhotoList";
    /**
     * loadFromFile replaces this reference with the parser's list, so a caller still holding the
     * list returned by getPhotos keeps the old list after a load.
     */
    private ArrayList<WallpaperData> photos;
    private String filePath;
    private boolean loaded; //是否已从文件里载入过收藏
    public final static String USER_COLLECT_PHOTO = "user_collect_photo";
    /**
     * This zero-length array serves only as a monitor. The mutators, the file load and the file
     * save synchronize on it, so a save never serializes the list while it is being edited.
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
        return ListType.LIST_TYPE.list_user_collect_photo;
    }

    public UserCollectPhotoList() {
        photos = new ArrayList<>();
        filePath = StoragePaths.getFilePath(6); // Collect_photo.xml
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

    /**
     * An out-of-range index yields null through getPhoto rather than throwing.
     */
    @Override
    public Object get(int index) {
        return getPhoto(index);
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
        return USER_COLLECT_PHOTO;
    }

    // 从文件解析用户收藏的数据
    public void loadFromFile() {
        // The work runs on a worker thread, so the caller returns at once. isLoaded turns true and
        // observers are told only after the parse attempt finishes, whether the file was missing,
        // empty, parsed or failed.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    File file = new File(filePath);
                    // A missing or zero-length file leaves the current list untouched, and the
                    // null check below still runs.
                    if (!file.exists() || file.length() <= 0) {
                        Logger.d(TAG, "Collect_photo.xml 不存在 或者大小为0");

                    } else {
                        FileInputStream inputStream = null;
                        ByteArrayOutputStream outputStream = null;
                        try {
                            inputStream = new FileInputStream(filePath);
                            outputStream = new ByteArrayOutputStream();
                            // The whole file is read into memory in 2048-byte chunks. For example,
                            // a 5000-byte file takes reads of 2048, 2048 and 904 bytes, and then
                            // -1 ends the loop.
                            byte[] buffer = new byte[2048];
                            while (true) {
                                int readCount = inputStream.read(buffer);
                                if (readCount == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, readCount);
                            }
                            outputStream.flush();
                            // toString() decodes the bytes with the platform default charset,
                            // while saveToFile declares utf-8.
                            String content = outputStream.toString();
                            MvpResult<List<WallpaperData>> result =
                                    (MvpResult<List<WallpaperData>>) new WallpaperListParser().parse(content);
                            // The cast assumes the parser hands back an ArrayList. A
                            // ClassCastException or any parse error is caught below, and the
                            // previous list stays.
                            photos = (ArrayList<WallpaperData>) result.getData();
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // This guarantees a non-null list after a load, because the parser's data may
                    // be null.
                    if (photos == null) {
                        photos = new ArrayList<WallpaperData>();
                    }
                }

                loaded = true;
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new EventCenter.ObserverCallback<RingListListener>() {
                    @Override
                    public void call() {
                        observer.onListLoaded(0, null, USER_COLLECT_PHOTO);
                    }
                });
            }
        });
    }

    /**
     * Duplicates are detected by id alone. Adding an id that is already present returns true
     * without notifying or saving, so the return value is always true.
     */
    public boolean add(WallpaperData photo) {
        synchronized (lock) {
            for (WallpaperData temp : photos) {
                if (temp.getId() == photo.getId()) {
                    return true;
                }
            }
            photos.add(photo);
            notifyListChanged();
            saveInBackground();
        }
        return true;
    }

    /**
     * This is a linear scan by id. It returns false before taking the lock if the list is null.
     */
    public boolean containsId(int id) {
        if (photos == null) {
            return false;
        }
        synchronized (lock) {
            for (WallpaperData photo : photos) {
                if (photo.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first entry with a matching id is removed. The break matters because removing
     * inside a for-each loop and then continuing would throw ConcurrentModificationException. The
     * method returns true even when no id matched.
     */
    public boolean delete(WallpaperData photo) {
        synchronized (lock) {
            for (WallpaperData temp : photos) {
                if (temp.getId() == photo.getId()) {
                    photos.remove(temp);
                    notifyListChanged();
                    saveInBackground();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * An out-of-range position, for example 3 in a list of size 3, returns false and triggers no
     * notification or save.
     */
    public boolean delete(int position) {
        synchronized (lock) {
            if (position >= 0 && position < photos.size()) {
                photos.remove(position);
                notifyListChanged();
                saveInBackground();
                return true;
            }
        }
        return false;
    }

    /**
     * removeAll matches entries by equals, not by id. The method returns true whenever nothing
     * throws, even if nothing was removed, while the notification and the save happen only when
     * something was.
     */
    public boolean delete(List<WallpaperData> photoList) {
        boolean result = false;
        synchronized (lock) {
            try {
                result = photos.removeAll(photoList);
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
     * Each integer is used as a list position. All entries are first gathered by position and then
     * removed by object, so earlier removals do not shift later positions. For example, {0, 2} on
     * [a, b, c] leaves [b]. A position outside the list throws IndexOutOfBoundsException before
     * anything is removed.
     */
    public boolean delete(Collection<Integer> idList) {
        if (idList == null || idList.size() == 0) {
            return false;
        }
        synchronized (lock) {
            ArrayList<WallpaperData> dataArrayList = new ArrayList<WallpaperData>();
            for (int id : idList) {
                dataArrayList.add(photos.get(id));
            }
            for (WallpaperData data : dataArrayList) {
                photos.remove(data);
            }
            notifyListChanged();
            saveInBackground();
        }
        return true;
    }

    /**
     * Each mutator calls this inside the lock, before it schedules the save.
     */
    private void notifyListChanged() {
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>() {
            @Override
            public void call() {
                observer.onDDListLoaded(UserCollectPhotoList.this, 0);
            }
        });
    }

    /**
     * This returns the live list, not a copy. Changes made through it skip the lock, the
     * notification and the save.
     */
    public ArrayList<WallpaperData> getPhotos() {
        return photos;
    }

    /**
     * Each change schedules its own save. Since saveToFile locks and writes whatever the list
     * holds at that moment, the file ends up matching the most recent save to run.
     */
    private void saveInBackground() {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                saveToFile();
            }
        });
    }


    // 将用户的收藏保存到 Collect_photo.xml 文件中
    private boolean saveToFile() {
        // The lock is held for the whole build-and-write, so no mutator can change the list while
        // it is being serialized.
        synchronized (lock) {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.newDocument();
                Element root = doc.createElement("list");
                root.setAttribute("num", String.valueOf(photos.size()));
                doc.appendChild(root);
                for (int i = 0; i < photos.size(); ++i) {
                    WallpaperData data = photos.get(i);
                    Element img = doc.createElement("img");
                    // name, thumblink and commentnum are always written. The other attributes are
                    // written only when non-empty, but numeric values pass through String.valueOf
                    // and are never empty, so upnum 0 is written as "0".
                    img.setAttribute("name", data.getName());
                    img.setAttribute("thumblink", data.getThumbLink());
                    setAttributeIfNotEmpty(img, "link", data.getLink());
                    setAttributeIfNotEmpty(img, "sharenum", String.valueOf(data.getShareNum()));
                    setAttributeIfNotEmpty(img, "upnum", String.valueOf(data.getUpNum()));
                    setAttributeIfNotEmpty(img, "dissnum", String.valueOf(data.getDissNum()));
                    img.setAttribute("commentnum", String.valueOf(data.getCommentNum()));
                    setAttributeIfNotEmpty(img, "downnum", String.valueOf(data.getDownNum()));
                    setAttributeIfNotEmpty(img, "id", String.valueOf(data.getId()));
                    setAttributeIfNotEmpty(img, "author", data.getAuthor());
                    setAttributeIfNotEmpty(img, "uploader", data.getUploader());
                    setAttributeIfNotEmpty(img, "date", data.getDate());
                    setAttributeIfNotEmpty(img, "uname", data.getUname());
                    setAttributeIfNotEmpty(img, "upic", data.getUpic());
                    setAttributeIfNotEmpty(img, "suid", String.valueOf(data.getSuid()));
                    root.appendChild(img);
                }

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                // Output is serialized from the root element, indented, with utf-8 and standalone
                // declared.
                DOMSource source = new DOMSource(doc.getDocumentElement());

                File file = new File(filePath);
                // FileOutputStream truncates an existing file, so each save rewrites the file
                // completely rather than appending.
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream output = new FileOutputStream(file);
                try {
                    StreamResult result = new StreamResult(output);
                    transformer.transform(source, result);
                } finally {
                    // The stream is closed even if transform throws. The exception then reaches
                    // the catch blocks below and the method returns false.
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
                // Any other failure, such as an IOException from createNewFile or close, is
                // printed and reported as false. saveInBackground ignores that result.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * An attribute whose value StringUtils.isEmpty reports as empty is left out of the XML rather
     * than written.
     */
    private void setAttributeIfNotEmpty(Element element, String property, String value) {
        if (!StringUtils.isEmpty(value)) {
            element.setAttribute(property, value);
        }
    }

    /**
     * This accessor is not synchronized, and it returns null for positions outside the list.
     */
    public WallpaperData getPhoto(int position) {
        if (position >= 0 && position < photos.size()) {
            return photos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int size() {
        return photos.size();
    }
}
