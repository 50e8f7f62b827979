/*
 * Keeps the list of rings the user made, backed by an XML file at dataPath: the root element holds
 * the phone, alarm and notification selection indices, and each ring child holds one ring.
 * loadData reads that file on a background thread and swaps the list in through an EventCenter
 * post. For a logged-in user it then starts fetchOnlineRings, which merges the server's list with
 * the local one and swaps again the same way. Adds, deletes, status updates, finished uploads and
 * logout change rings in memory, notify OBSERVER_LIST_DATA observers and then rewrite the whole
 * file on a background thread through saveXml. Every element of rings must be a MakeRingData,
 * because saving, sorting and the listeners cast to it.
 */
package com.soldaren.mod.collect;

import android.util.Xml;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.RingDataListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用户自己制作的铃声列表
 */

public class UserMakeRingList implements DDList {
    /**
     * Used as the log tag and also as the lock object in containsRid.
     */
    private static final String TAG = "MakeRingList";
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_PENDING = 2;
    /**
     * Path of the XML file that readFromFile parses and saveXml rewrites in full.
     */
    private static final String dataPath = StoragePaths.getFilePath(2);
    public static final String LIST_ID = "user_make";
    /**
     * Index into rings of the ring chosen for the phone, or -1 for none; it is read from and
     * written back to the phone_sel root attribute.
     */
    private int phoneSel = -1;
    private int alarmSel = -1;
    private int notificationSel = -1;
    /**
     * Kept newest first: readFromFile and mergeRings sort by makeDate descending, and addRing
     * inserts at index 0.
     */
    private ArrayList<RingData> rings;
    /**
     * Becomes true once the first load task has run, even when no file existed and rings stayed
     * empty.
     */
    private boolean loaded = false;

    public UserMakeRingList() {
        rings = new ArrayList<RingData>();
    }

    /**
     * 根据位置获得RingData对象，越界时返回null
     */
    @Override
    public Object get(int index) {
        // Goes through getRing, so an index outside 0..size-1 gives null instead of an exception.
        return getRing(index);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns at once. The file is read on a background thread, and the list swap and the loaded
     * flag happen in a task posted to EventCenter. The online fetch starts from that task after the swap.
     */
    public void loadData() {
        Logger.info(TAG, "begin init makering data");

        // Login state is captured here, before the background read, so it decides whether the
        // online fetch starts later.
        final boolean isLogin = ModMgr.getUserInfoMgr().isLogin();
        // 开启线程，读取本地文件内容，并更新UI
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null result means the file did not exist and was just created, so the current
                // list is kept.
                final ArrayList<RingData> readData = readFromFile();
                EventCenter.getIns().post(new EventCenter.EventRunnable() {
                    @Override
                    public void call() {
                        if (readData != null) {
                            rings = readData;
                        }

                        loaded = true;
                        if (isLogin) {
                            // Started only after rings has been replaced, because mergeRings
                            // merges the server list against the ring list present when it runs.
                            fetchOnlineRings();
                        }
                        EventCenter.getIns().notifyObservers(ObserverType.OBSERVER_USER_RING,
                                new EventCenter.ObserverCallback<RingListListener>() {
                                    @Override
                                    public void call() {
                                        observer.onListLoaded(
                                                0,
                                                null, LIST_ID);
                                    }
                                });
                    }
                });
            }
        });

        Logger.info(TAG, "end init makering data");
    }

    public void registerObservers() {
        // The user-center listener refetches on login and drops online-only rings on logout; the
        // upload listener tracks upload progress per ring.
        EventCenter.getIns().attach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        EventCenter.getIns().attach(ObserverType.OBSERVER_RING_UPLOAD, uploadListener);
    }

    public void unregisterObservers() {
        EventCenter.getIns().detach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        EventCenter.getIns().detach(ObserverType.OBSERVER_RING_UPLOAD, uploadListener);
    }

    public int getPhoneSel() {
        return phoneSel;
    }

    public int getAlarmSel() {
        return alarmSel;
    }

    public int getNotificationSel() {
        return notificationSel;
    }

    public int getRingCount() {
        return rings.size();
    }

    public boolean containsRing(RingData ring) {
        // Matches on rid only, ignoring case, so two rings with the same rid count as the same
        // ring.
        return containsRid(ring.rid);
    }

    public boolean containsRidNumber(int rid) {
        // The number is turned into a string, so a stored rid with a leading zero or extra spaces
        // will not match.
        return containsRid("" + rid);
    }

    public boolean containsRid(String rid) {
        // Locks on the TAG string, not on this instance, so it does not exclude the synchronized
        // methods of this class.
        synchronized (TAG) {
            for (int i = 0; i < rings.size(); ++i) {
                if (rid.equalsIgnoreCase(rings.get(i).rid)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isSelectedRing(int rid) {
        // For each selection slot that is set, the selected ring's rid is parsed as an int and
        // compared; a non-numeric rid skips that slot instead of failing the call.
        if (phoneSel >= 0) {
            try {
                int selRid = Integer.valueOf(rings.get(phoneSel).rid);
                if (rid == selRid) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (alarmSel >= 0) {
            try {
                int selRid = Integer.valueOf(rings.get(alarmSel).rid);
                if (rid == selRid) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (notificationSel >= 0) {
            try {
                int selRid = Integer.valueOf(rings.get(notificationSel).rid);
                if (rid == selRid) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * Returns null only when the file was missing, in which case an empty file is created. Any
     * parse error returns an empty list and resets all three selections to -1. For example, the
     * empty file created on the first run makes parse throw SAXException on the next load, so that
     * load gets an empty list with no selection.
     */
    private synchronized ArrayList<RingData> readFromFile() {
        File file = new File(dataPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        Logger.debug(TAG, "UserRingMake: read begin");
        ArrayList<RingData> data = new ArrayList<RingData>();
        Element root = null;
        boolean readError = false;

        try {
            FileInputStream fis = new FileInputStream(dataPath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fis);
            root = document.getDocumentElement();
            // A missing or non-numeric selection attribute throws NumberFormatException here,
            // before any ring is read, so the whole file counts as unreadable.
            phoneSel = Integer.parseInt(root.getAttribute("phone_sel"));
            alarmSel = Integer.parseInt(root.getAttribute("alarm_sel"));
            notificationSel = Integer.parseInt(root.getAttribute("notification_sel"));

            NodeList ringNodes = root.getElementsByTagName("ring");
            for (int i = 0; i < ringNodes.getLength(); ++i) {
                Node node = ringNodes.item(i);
                NamedNodeMap attrs = node.getAttributes();

                MakeRingData ring = new MakeRingData();
                ring.name = PhoneUtil.getNodeAttr(attrs, "name");
                ring.artist = PhoneUtil.getNodeAttr(attrs, "artist");
                // Per-ring numeric fields fall back to 0 when they cannot be parsed, so one bad
                // value does not drop the ring.
                try {
                    ring.duration = Integer.parseInt(PhoneUtil.getNodeAttr(attrs, "duration"));
                } catch (NumberFormatException e) {
                    ring.duration = 0;
                }
                try {
                    ring.score = Integer.parseInt(PhoneUtil.getNodeAttr(attrs, "score"));
                } catch (NumberFormatException e) {
                    ring.score = 0;
                }
                try {
                    ring.playcnt = Integer.parseInt(PhoneUtil.getNodeAttr(attrs, "playcnt"));
                } catch (NumberFormatException e) {
                    ring.playcnt = 0;
                }
                ring.cid = PhoneUtil.getNodeAttr(attrs, "cid");
                ring.valid = PhoneUtil.getNodeAttr(attrs, "valid");
                ring.singerId = PhoneUtil.getNodeAttr(attrs, "singerId");

                String sprice = PhoneUtil.getNodeAttr(attrs, "price");
                // 200 is passed as the default for an unparsable price, the same as for ctprice
                // below.
                ring.price = NumberParser.parseInt(sprice, 200);

                String shasMedia = PhoneUtil.getNodeAttr(attrs, "hasmedia");
                ring.hasmedia = NumberParser.parseInt(shasMedia, 0);

                ring.ctcid = PhoneUtil.getNodeAttr(attrs, "ctcid");
                ring.ctvalid = PhoneUtil.getNodeAttr(attrs, "ctvalid");
                String sctprice = PhoneUtil.getNodeAttr(attrs, "ctprice");
                ring.ctprice = NumberParser.parseInt(sctprice, 200);
                String sctHasmedia = PhoneUtil.getNodeAttr(attrs, "cthasmedia");
                ring.cthasmedia = NumberParser.parseInt(sctHasmedia, 0);
                ring.localPath = PhoneUtil.getNodeAttr(attrs, "localPath");
                ring.makeDate = PhoneUtil.getNodeAttr(attrs, "makeDate");
                try {
                    String smakeType = PhoneUtil.getNodeAttr(attrs, "makeType");
                    String supload = PhoneUtil.getNodeAttr(attrs, "upload");
                    // An empty makeType or upload attribute is read as 0. A non-numeric value
                    // resets both fields to 0, even if only one of them was bad.
                    if (smakeType.equals("")) {
                        smakeType = "0";
                    }
                    ring.makeType = Integer.parseInt(smakeType);
                    if (supload.equals("")) {
                        supload = "0";
                    }
                    ring.upload = Integer.parseInt(supload);
                } catch (NumberFormatException e) {
                    ring.makeType = 0;
                    ring.upload = 0;
                    e.printStackTrace();
                }
                ring.rid = PhoneUtil.getNodeAttr(attrs, "rid");
                ring.baiduURL = PhoneUtil.getNodeAttr(attrs, "bdurl");

                data.add(ring);
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // Reports the number of rings read as an analytics event value.
            PhoneUtil.onEventValue(RingDDApp.getContext(), "MAKE_RING_NUM", map, data.size());
            Logger.debug(TAG, "read " + getRingCount() + " rings.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            readError = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            readError = true;
        } catch (SAXException e) {
            e.printStackTrace();
            readError = true;
        } catch (IOException e) {
            e.printStackTrace();
            readError = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            readError = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            readError = true;
        }
        if (readError) {
            phoneSel = -1;
            alarmSel = -1;
            notificationSel = -1;
        }
        // Sorting is skipped for zero or one ring, where order cannot change.
        if (data.size() > 1) {
            sortByDate(data);
        }
        return data;
    }

    /**
     * Only the file write runs off the caller's thread. It works on rings as it stands when the
     * task runs, so edits made before then are saved too.
     */
    private void saveInBackground() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveXml();
            }
        });
    }

    /**
     * Writes only name, artist, duration, score, playcnt, rid, bdurl, localPath, makeType,
     * makeDate and upload for each ring, plus num and the three selections on the root. Fields
     * such as cid and price that readFromFile also reads are not written, so they come back from
     * the file as empty or defaulted values. Returns false if any step throws.
     */
    private synchronized boolean saveXml() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element root = document.createElement("list");
            root.setAttribute("num", String.valueOf(rings.size()));
            root.setAttribute("phone_sel", "" + phoneSel);
            root.setAttribute("alarm_sel", "" + alarmSel);
            root.setAttribute("notification_sel", "" + notificationSel);
            document.appendChild(root);
            for (int i = 0; i < rings.size(); i++) {
                // The cast assumes the MakeRingData invariant; any other RingData subtype would
                // throw ClassCastException here, and the catch-all below would turn it into a
                // false return.
                MakeRingData ring = (MakeRingData) rings.get(i);
                Element node = document.createElement("ring");
                node.setAttribute("name", ring.name);
                node.setAttribute("artist", ring.artist);
                node.setAttribute("duration", String.valueOf(ring.duration));
                node.setAttribute("score", String.valueOf(ring.score));
                node.setAttribute("playcnt", String.valueOf(ring.playcnt));
                node.setAttribute("rid", ring.rid);
                node.setAttribute("bdurl", ring.baiduURL);
                node.setAttribute("localPath", ring.localPath);
                node.setAttribute("makeType", String.valueOf(ring.makeType));
                node.setAttribute("makeDate", ring.makeDate);
                node.setAttribute("upload", String.valueOf(ring.upload));
                root.appendChild(node);
            }
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty("encoding", "utf-8");
            t.setOutputProperty("indent", "yes");
            t.setOutputProperty("standalone", "yes");
            t.setOutputProperty("method", "xml");

            DOMSource domSource = new DOMSource(document.getDocumentElement());
            // Creates the parent folders first, because FileOutputStream fails with
            // FileNotFoundException when the folder is missing.
            new File(dataPath).getParentFile().mkdirs(); // the app folder may not exist yet on a fresh device
            FileOutputStream fos = new FileOutputStream(new File(dataPath));
            try {
                StreamResult result = new StreamResult(fos);
                t.transform(domSource, result);
            } finally {
                fos.close();
            }
            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 使用 android 的 Xml serialize 实现
     */
    private synchronized boolean saveXmlSerialized() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "list");
            serializer.attribute("", "num", String.valueOf(rings.size()));
            serializer.attribute("", "phone_sel", String.valueOf(phoneSel));
            serializer.attribute("", "alarm_sel", String.valueOf(alarmSel));
            serializer.attribute("", "notification_sel", String.valueOf(notificationSel));
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                serializer.startTag("", "ring");
                serializer.attribute("", "name", ring.name);
                serializer.attribute("", "artist", ring.artist);
                serializer.attribute("", "duration", String.valueOf(ring.duration));
                serializer.attribute("", "score", String.valueOf(ring.score));
                serializer.attribute("", "playcnt", String.valueOf(ring.playcnt));
                serializer.attribute("", "rid", ring.rid);
                serializer.attribute("", "bdurl", ring.baiduURL);
                serializer.attribute("", "localPath", ring.localPath);
                serializer.attribute("", "makeType", String.valueOf(ring.makeType));
                serializer.attribute("", "makeDate", ring.makeDate);
                serializer.attribute("", "upload", String.valueOf(ring.upload));
                serializer.endTag("", "ring");
            }
            serializer.endTag("", "list");
            serializer.endDocument();

            FileUtils.writeStringToFile(dataPath, writer.toString());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns false without removing anything; removal goes through the index-based delete
     * methods.
     */
    public synchronized boolean delete(RingData ring) {
        Logger.error(TAG, "请用index删除");
        return false;
    }

    /**
     * Matches the first ring with the same localPath and copies only upload and percent into it,
     * then notifies and saves. Returns true even when no ring matched.
     */
    public synchronized boolean updateRingStatus(MakeRingData ring) {
        for (int i = 0; i < rings.size(); i++) {
            MakeRingData localRing = (MakeRingData) rings.get(i);
            if (localRing.localPath.equals(ring.localPath)) {
                localRing.upload = ring.upload;
                localRing.percent = ring.percent;
                notifyListChanged();
                saveInBackground();
                break;
            }
        }
        return true;
    }

    /**
     * Compares rid exactly, case included, unlike containsRid; returns null when nothing matches.
     */
    public synchronized RingData findRingByRid(String rid) {
        for (RingData ring : rings) {
            if (ring.rid.equals(rid)) {
                return ring;
            }
        }

        return null;
    }

    public synchronized boolean delete(String name) {
        Logger.error(TAG, "请用index删除");
        return false;
    }

    /**
     * Every index must be in range, or rings.get throws IndexOutOfBoundsException partway through,
     * after some local files may already be deleted. Rids are joined with a vertical bar, and
     * empty rids are left out. For example, indexes {0, 2} with rids "11" and "" build "11|",
     * which the trailing trim turns into "11" for the server call.
     */
    public synchronized boolean delete(Collection<Integer> indexes) {
        ArrayList<RingData> delRingList = new ArrayList<RingData>();
        StringBuilder delRids = new StringBuilder();

        for (int index : indexes) {
            // Rings are collected first and removed together after the loop, so removing one does
            // not shift the positions of the indexes still to be read.
            delRingList.add(rings.get(index));
            if (!rings.get(index).rid.equals("")) {
                delRids.append(rings.get(index).rid).append("|");
            }
            try {
                File file = new File(rings.get(index).localPath);
                // File deletion errors are ignored, so the ring still leaves the list when its
                // file cannot be removed.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        if (delRids.toString().endsWith("|")) {
            delRids.deleteCharAt(delRids.length() - 1);
        }
        HttpRequestUtil.deleteUserRing(delRids.toString());
        rings.removeAll(delRingList);
        notifyListChanged();
        saveInBackground();
        return true;
    }

    public synchronized boolean delete(int index) {
        // An index outside 0..size-1 returns false and changes nothing.
        if (index >= rings.size() || index < 0) {
            return false;
        }
        try {
            File file = new File(rings.get(index).localPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server delete is requested with the ring's rid even when it is empty, and before the
        // ring leaves the list.
        HttpRequestUtil.deleteUserRing(rings.get(index).rid);
        rings.remove(index);
        notifyListChanged();
        saveInBackground();
        return true;
    }

    private synchronized void notifyListChanged() {
        EventCenter.getIns().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new EventCenter.ObserverCallback<DDListListener>() {

                    @Override
                    public void call() {
                        observer.onDDListLoaded(UserMakeRingList.this, 0);
                    }
                });
    }

    /**
     * Inserts at index 0 so the new ring comes first, matching the newest-first order; ret is the
     * addAll result, true after a successful insert.
     */
    public synchronized boolean addRing(MakeRingData ring) {
        ArrayList<RingData> tmp = new ArrayList<RingData>();
        tmp.add(ring);
        boolean ret = rings.addAll(0, tmp);
        notifyListChanged();
        saveInBackground();
        return ret;
    }

    /**
     * Drops every ring without a local file, that is, the ones that came only from the server
     * list.
     */
    private synchronized void removeEmptyLocal() {
        Iterator<RingData> it = rings.iterator();
        while (it.hasNext()) {
            MakeRingData tmp = (MakeRingData) it.next();
            if (tmp.localPath.equals("")) {
                it.remove();
            }
        }
    }

    /**
     * Builds a new list and leaves rings untouched. It first keeps every local ring that has a
     * localPath. For each server ring, a local ring with the same rid and no localPath is kept as
     * a copy; a local ring with the same rid and a localPath is already kept; a server ring with
     * no match is added as a copy. Local rings with no localPath that are absent from the server
     * list are dropped. Example: local A (path, rid 5) and B (no path, rid 7) with server rids 5,
     * 7 and 9 give A, B and a new ring 9.
     */
    private synchronized ArrayList<RingData> mergeRings(ArrayList<MakeRingData> saveList) {
        ArrayList<RingData> newRings = new ArrayList<>();
        for (RingData localRingData : rings) {
            if (!localRingData.localPath.equals("")) {
                MakeRingData mRingData = new MakeRingData();
                mRingData.copy(localRingData);
                newRings.add(mRingData);
            }
        }

        //添加线上数据
        for (RingData saveRing : saveList) {
            boolean found = false;
            for (RingData localRingData : rings) {
                if (saveRing.rid.equals(localRingData.rid)) {
                    found = true;

                    if (((MakeRingData) localRingData).localPath.equals("")) {
                        MakeRingData mRingData = new MakeRingData();
                        mRingData.copy(localRingData);
                        newRings.add(mRingData);
                    }
                    break;
                }
            }
            if (!found) {
                MakeRingData newRingData = new MakeRingData();
                newRingData.copy(saveRing);
                newRings.add(newRingData);
            }
        }

        // Re-sorted because server rings are appended after all the local ones, whatever their
        // dates.
        sortByDate(newRings);
        return newRings;
    }

    private void sortByDate(ArrayList<RingData> list) {
        // Dates are parsed in the form year-month-day hour:minute, as written in makeDate.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Collections.sort(list, new Comparator<RingData>() {

            @Override
            public int compare(RingData lhs, RingData rhs) {
                MakeRingData leftRing = (MakeRingData) lhs;
                MakeRingData rightRing = (MakeRingData) rhs;

                int compare = 0;
                try {
                    compare = sdf.parse(leftRing.makeDate).compareTo(sdf.parse(rightRing.makeDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A date that cannot be parsed compares as equal to anything, so such rings
                    // keep no defined place relative to dated ones.
                    return 0;
                }

                int ret = 0;
                // Reversed so the later date sorts first: if the left ring's date is after the
                // right one's, compare is positive and -1 puts the left ring earlier.
                if (compare > 0) {
                    ret = -1;
                } else if (compare == 0) {
                    ret = 0;
                } else {
                    ret = 1;
                }

                return ret;
            }

        });
    }

    private void fetchOnlineRings() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null response means the request failed; the list and file are left unchanged.
                String resp = HttpRequestUtil.getUserMakeRingList();
                if (null == resp) {
                    Logger.error(TAG, "get user makering failed");
                    return;
                }
                Logger.debug(TAG, "获取线上数据成功");
                ListContent mListContent = null;
                try {
                    mListContent = ListContentParser
                            .parseMakeRingList(new ByteArrayInputStream(resp.getBytes()));
                } catch (ArrayIndexOutOfBoundsException e1) {
                    Logger.error(TAG, "parse user makering exception");
                    e1.printStackTrace();
                }
                if (mListContent == null) {
                    Logger.debug(TAG, "解析线上数据失败");
                    return;
                }

                Logger.debug(TAG, "解析线上数据成功，线上数据个数：" + mListContent.data.size());
                Logger.debug(TAG, "准备merge数据");
                // Merged on this background thread; the result is swapped in only inside the
                // posted task below, as in loadData.
                final ArrayList<RingData> newRingDatas = mergeRings(mListContent.data);

                EventCenter.getIns().post(new EventCenter.EventRunnable() {
                    @Override
                    public void call() {
                        if (newRingDatas != null) {
                            rings = newRingDatas;
                        }
                        EventCenter.getIns().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                                new EventCenter.ObserverCallback<DDListListener>() {

                                    @Override
                                    public void call() {
                                        observer.onDDListLoaded(UserMakeRingList.this, 0);
                                    }
                                });
                        // The merged list, including the server-only rings, is written to the file
                        // so they are shown on the next load.
                        saveInBackground();

                    }
                });

                Logger.debug(TAG, "merge 完毕， 总共个数：" + rings.size());
            }
        });
    }

    /**
     * The login path refetches only while the user info manager still reports a logged-in user;
     * the logout path keeps just the rings with local files, saves, then notifies.
     */
    private SelectListener userCenterListener = new SelectListener() {

        @Override
        public void onSelectDetailed(int statusCode, boolean success, String cid,
                                     String rid) {
            if (success) {
                Logger.debug(TAG, "登录成功，准备更新录制铃声数据");
                if (ModMgr.getUserInfoMgr().isLogin()) {
                    fetchOnlineRings();
                }
            }

        }

        @Override
        public void onSelect(int selType) {
            Logger.debug(TAG, "退出登录，移除线上数据");
            removeEmptyLocal();
            saveInBackground();
            EventCenter.getIns().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new EventCenter.ObserverCallback<DDListListener>() {
                        @Override
                        public void call() {
                            observer.onDDListLoaded(UserMakeRingList.this, 0);
                        }
                    });
        }

        @Override
        public void onRemove(int selType) {
        }

        @Override
        public void onNameChanged(String name) {
        }

        @Override
        public void onNameChangedFlag(String cid, boolean isLock) {
        }
    };

    /**
     * Every handler finds its ring by localPath and updates only the first match.
     */
    private RingDataListener uploadListener = new RingDataListener() {
        @Override
        public void onRingUpdated(final RingData ringData, final int progress) {
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) ringData).localPath)) {
                    ring.percent = progress;
                    ring.upload = 0;
                    break;
                }
            }
        }

        @Override
        public void onRingChanged(RingData ringData) {
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) ringData).localPath)) {
                    ring.percent = -1;
                    ring.upload = 0;
                    break;
                }
            }
        }

        @Override
        public void onRingAdded(RingData ringData) {
        }

        @Override
        public void onRingRemoved(RingData ringData) {
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) ringData).localPath)) {
                    ring.percent = 100;
                    ring.upload = 1;
                    ring.rid = ringData.rid;
                    break;
                }
            }
            notifyListChanged();
            saveInBackground();
        }
    };

    @Override
    public String getListId() {
        return LIST_ID;
    }

    @Override
    public int size() {
        return rings.size();
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user_make;
    }

    /**
     * These paging and reload hooks do nothing here; loading goes through loadData,
     * fetchOnlineRings and the two listeners.
     */
    @Override
    public void del(int index) {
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
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    public RingData getRing(int index) {
        // Bounds are checked here so callers get null instead of an IndexOutOfBoundsException.
        if (index < 0 || index >= rings.size()) {
            return null;
        }
        return rings.get(index);
    }

    @Override
    public String getBaseURL() {
        // Returns an empty string, as the list has no paged URL of its own.
        return "";
    }
}
