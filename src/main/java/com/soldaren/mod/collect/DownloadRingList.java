/*
 * Keeps the user's downloaded rings in memory as a list guarded by a lock object, loads that list
 * from an XML file on a background thread and writes the whole list back after changes. onRelease
 * parses the file, replaces the list, sets the loaded flag and then notifies RingListListener
 * observers with the list id. When an add or delete changes the list, getCollectList posts a
 * DDListListener notice and getWallpaperList queues saveToFile on a background thread, which
 * rebuilds the document from the current list. The DDList methods give readers the size, items by
 * position and whether loading is still pending.
 */
package com.soldaren.mod.collect;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.EventCenter.ObserverCallback;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.StringUtils;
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
 * 下载铃声列表，保存在本地文件中。
 */
public class DownloadRingList implements DDList {
	/**
	 * 下载铃声数据的列表id都是"download_ring"
	 */
	public static final String DOWNLOAD_LIST_ID = "download_ring";
	private static final String TAG = "DownloadRingList";
	private String filePath;	// 下载铃声数据列表保存的文件路径
	/**
	 * Zero-length array used only as a monitor; the load, add, delete and save paths all
	 * synchronize on it.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Starts empty and is replaced by the parsed list in onRelease rather than appended to.
	 */
	private ArrayList<RingData> rings;	// 所有下载铃声
	/**
	 * Set once the background load ends, whether or not the file existed or parsed; isRetrieving,
	 * onInit and retrieveData read it.
	 */
	private boolean loaded;	// 是否加载完毕

	public DownloadRingList() {
		// The same path is read in onRelease and rewritten in saveToFile.
		filePath = StoragePaths.getFilePath(5);
		rings = new ArrayList<RingData>();
	}

	/**
	 * 在子线程中从文件加载下载铃声列表，加载完成后通知观察者。
	 */
	public void onRelease() {
		// The file check, parse and notice all run off the calling thread and the method returns
		// at once, so callers wait for onListLoaded or for isRetrieving to turn false before
		// reading the list.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				File listFile = new File(filePath);
				if (listFile.exists()) {
					// Held during parsing and the swap, so add, delete and saveToFile calls wait
					// and then work on the new list.
					synchronized (lock) {
						ListContent listData = ListContentParser.parse(filePath);
						// A null parse result keeps whatever rings already holds; the list is
						// still marked loaded below.
						if (listData != null) {
							rings = listData.data;
							Logger.debug(TAG, "download ring size:" + rings.size());
						} else {
							Logger.error(TAG, "read download file, return null");
						}
					}
				} else {
					Logger.debug(TAG, "download_ring.xml 不存在");
				}
				// Reached on every path, so a missing or unreadable file leaves an empty or
				// unchanged list that still counts as loaded.
				loaded = true;
				// Observers receive 0, null and DOWNLOAD_LIST_ID on every path, whether or not
				// anything was read.
				EventCenter.getInstance().postNotify(ObserverType.OBSERVER_USER_RING, new ObserverCallback<RingListListener>() {
					@Override
					public void call() {
						listener.onListLoaded(0, null, DOWNLOAD_LIST_ID);
					}
				});
			}
		});
	}

	// ------------------------------ 铃声相关操作接口函数 ------------------------------- //

	public boolean addRing(RingData ring) {
		// Matching is by rid: a ring whose rid is already stored returns true with no change, no
		// notice and no save, so the result can't tell a new add from a duplicate.
		synchronized (lock) {
			for (RingData existRing : rings) {
				if (existRing.rid.equals(ring.rid)) {
					return true;
				}
			}
			// Appended at the end, so positions follow insertion order; after adding rid A then
			// rid B, get(1) returns B.
			rings.add(ring);
			// 更新数据
			getCollectList();
			// After getCollectList has posted its notice, this queues saveToFile; that task also
			// takes lock, so the write starts only after this method releases it.
			getWallpaperList();
			return true;
		}
	}

	/**
	 * Removes the first stored ring with the same rid, not necessarily the same object, and
	 * deletes its audio file from the StoragePaths.getDirPath(9) directory; returns true whether
	 * or not a match was found.
	 */
	public boolean delete(RingData ring) {
		synchronized (lock) {
			for (RingData existRing : rings) {
				if (existRing.rid.equals(ring.rid)) {
					// The break right after the removal ends the loop before the iterator is used
					// again; removing and then continuing the for-each would throw
					// ConcurrentModificationException.
					rings.remove(existRing);
					// 更新数据
					getCollectList();
					getWallpaperList();
					// 删除目录下对应的铃声文件
					String cmailRingName = PhoneUtil.getRingFileName(ring);
					String cmailRingPath = StoragePaths.getDirPath(9) + cmailRingName;
					FileUtils.deleteFile(cmailRingPath);
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Out-of-range positions return false with no change; with 3 rings, positions -1 and 3 are
	 * rejected while 2 removes the last ring.
	 */
	public boolean delete(int position) {
		synchronized (lock) {
			if (position < 0 || position >= rings.size()) {
				return false;
			}
			rings.remove(position);
			// 通知刷新数据
			getCollectList();
			getWallpaperList();
			return true;
		}
	}

	/**
	 * removeAll matches with RingData.equals, not by rid as addRing does; the notice and save
	 * happen only if something was removed, yet true is returned either way, and any Throwable,
	 * such as from a null ringList, gives false.
	 */
	public boolean delete(List<RingData> ringList) {
		synchronized (lock) {
			try {
				if (rings.removeAll(ringList)) {
					// 如果有 item 被删除
					getCollectList();
					getWallpaperList();
				}
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * A null or empty collection returns false before locking; an out-of-range position throws
	 * IndexOutOfBoundsException from get.
	 */
	public boolean delete(Collection<Integer> pos) {
		if (pos == null || pos.size() == 0) {
			return false;
		}
		synchronized (lock) {
			// Rings are gathered by position first and removed by object afterwards, so earlier
			// removals don't shift later positions; with [A, B, C] and positions {0, 2}, A and C
			// are gathered and [B] remains.
			ArrayList<RingData> delRing = new ArrayList<RingData>();
			for (Integer p : pos) {
				delRing.add(rings.get(p));
			}
			for (RingData ring : delRing) {
				rings.remove(ring);
			}
			// 通知刷新数据
			getCollectList();
			getWallpaperList();
			return true;
		}
	}

	// 通知观察者列表数据已变化
	private void getCollectList() {
		// Hands this list and 0 to every DDListListener; called after each change that alters
		// rings.
		EventCenter.getInstance().postNotify(ObserverType.OBSERVER_LIST_DATA, new ObserverCallback<DDListListener>() {
			@Override
			public void call() {
				listener.onDDListLoaded(DownloadRingList.this, 0);
			}
		});
	}

	// 在子线程中保存列表到文件
	private void getWallpaperList() {
		// Every call queues its own full rewrite, so several quick changes queue several writes,
		// each serialized by lock.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				saveToFile();
			}
		});
	}

	// XML 中列表属性的字符串
	private static final String ATTR_NUM = "num"; // 列表属性：铃声数

	// XML 中铃声信息的字符串
	private static final String ATTR_NAME = "name"; // 铃声名称
	/**
	 * Attribute names for each ring element; fields written through setTextAttr or setIntAttr are
	 * left out of the file when empty or zero.
	 */
	private static final String ATTR_ARTIST = "artist"; // 艺术家
	private static final String ATTR_USER_ID = "uid"; // 用户ID
	private static final String ATTR_BAIDU_URL = "bdurl";
	private static final String ATTR_DURATION = "duration";  // 时长
	private static final String ATTR_SCORE = "score"; // 评分
	private static final String ATTR_PLAYED_TIMES = "playcnt";  // 被播放的次数
	private static final String ATTR_RING_ID = "rid";  // 铃声id
	private static final String ATTR_HIGH_KBPS = "hbr"; // 高码率
	private static final String ATTR_HIGH_URL = "hurl"; // 高码率url
	private static final String ATTR_LOW_KBPS = "lbr"; // 低码率
	private static final String ATTR_LOW_URL = "lurl"; // 低码率url
	private static final String ATTR_MP3_KBPS = "mp3br"; // mp3码率
	private static final String ATTR_MP3_URL = "mp3url"; // mp3 url
	private static final String ATTR_CM_VALID = "valid"; // 是否有效
	private static final String ATTR_IS_NEW = "isnew"; // 是否是新添加的
	private static final String ATTR_CUCC_ID = "cid"; // 彩铃 id
	private static final String ATTR_CM_HASMEDIA = "hasmedia";
	private static final String ATTR_CMCC_SINGER_id = "singerId";
	private static final String ATTR_CT_CID = "ctcid"; // 电信彩铃的id
	private static final String ATTR_CT_VALID = "ctvalid";
	private static final String ATTR_CT_HASMEDIA = "cthasmedia";
	private static final String ATTR_CT_VIP = "ctvip"; // 是否是VIP
	private static final String ATTR_CT_WAV_URL = "wavurl"; // 电信彩铃下载地址
	private static final String ATTR_CU_VIP = "cuvip";
	private static final String ATTR_CU_FTP = "cuftp";
	private static final String ATTR_CU_CID = "cucid";
	private static final String ATTR_CU_SID = "cusid";
	private static final String ATTR_CU_URL = "cuurl";
	private static final String ATTR_CU_VALID = "cuvalid";
	private static final String ATTR_HASSHOW = "hasshow";
	private static final String ATTR_ISHOT = "ishot";
	private static final String ATTR_USER_HEAD = "head_url";
	private static final String ATTR_COMMENT_NUM = "comment_num";
	private static final String ATTR_DATE = "date";

	/**
	 * Holds lock for the whole build and write, builds a fresh DOM with a list root and one ring
	 * child per entry in list order, then overwrites filePath; returns false after printing any
	 * exception, true otherwise.
	 */
	private boolean saveToFile() {
		synchronized (lock) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				Element list = doc.createElement("list");
				// Taken under the same lock as the loop below, so num equals the number of ring
				// children written.
				list.setAttribute(ATTR_NUM, String.valueOf(rings.size()));
				doc.appendChild(list);
				for (int i = 0; i < rings.size(); i++) {
					RingData ringData = rings.get(i);
					Element ring = doc.createElement("ring");
					// name, artist and rid are set directly, unlike the helper-set fields that may
					// be omitted.
					ring.setAttribute(ATTR_NAME, ringData.name);
					ring.setAttribute(ATTR_ARTIST, ringData.artist);
					setTextAttr(ring, ATTR_USER_ID, ringData.uid);
					setIntAttr(ring, ATTR_DURATION, ringData.duration);
					setIntAttr(ring, ATTR_SCORE, ringData.score);
					setIntAttr(ring, ATTR_PLAYED_TIMES, ringData.playcnt);
					ring.setAttribute(ATTR_RING_ID, ringData.rid);
					setTextAttr(ring, ATTR_BAIDU_URL, ringData.baiduURL);
					setIntAttr(ring, ATTR_HIGH_KBPS, ringData.getHighAACBitrate());
					setTextAttr(ring, ATTR_HIGH_URL, ringData.getHighAACURL());
					setIntAttr(ring, ATTR_LOW_KBPS, ringData.getLowAACBitrate());
					setTextAttr(ring, ATTR_LOW_URL, ringData.getLowAACURL());
					setIntAttr(ring, ATTR_MP3_KBPS, ringData.getMp3Bitrate());
					setTextAttr(ring, ATTR_MP3_URL, ringData.getMp3URL());
					setIntAttr(ring, ATTR_IS_NEW, ringData.isNew);
					setTextAttr(ring, ATTR_CUCC_ID, ringData.cid);
					setTextAttr(ring, ATTR_CM_VALID, ringData.valid);
					setIntAttr(ring, ATTR_CM_HASMEDIA, ringData.hasmedia);
					setTextAttr(ring, ATTR_CMCC_SINGER_id, ringData.singerId);
					setTextAttr(ring, ATTR_CT_CID, ringData.ctcid);
					setTextAttr(ring, ATTR_CT_VALID, ringData.ctvalid);
					setIntAttr(ring, ATTR_CT_HASMEDIA, ringData.cthasmedia);
					setIntAttr(ring, ATTR_CT_VIP, ringData.ctVip);
					setTextAttr(ring, ATTR_CT_WAV_URL, ringData.ctWavUrl);
					setIntAttr(ring, ATTR_CU_VIP, ringData.cuvip);
					setTextAttr(ring, ATTR_CU_FTP, ringData.cuftp);
					setTextAttr(ring, ATTR_CU_CID, ringData.cucid);
					setTextAttr(ring, ATTR_CU_SID, ringData.cusid);
					setTextAttr(ring, ATTR_CU_URL, ringData.cuurl);
					setTextAttr(ring, ATTR_CU_VALID, ringData.cuvalid);
					setIntAttr(ring, ATTR_HASSHOW, ringData.hasshow);
					setIntAttr(ring, ATTR_ISHOT, ringData.isHot);
					setTextAttr(ring, ATTR_USER_HEAD, ringData.userHead);
					setIntAttr(ring, ATTR_COMMENT_NUM, ringData.commentNum);
					setTextAttr(ring, ATTR_DATE, ringData.date);
					list.appendChild(ring);
				}

				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer former = factory.newTransformer();
				former.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				former.setOutputProperty(OutputKeys.INDENT, "yes");
				former.setOutputProperty(OutputKeys.STANDALONE, "yes");
				former.setOutputProperty(OutputKeys.METHOD, "xml");
				DOMSource doms = new DOMSource(doc.getDocumentElement());
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}

				// FileOutputStream truncates the existing file, so each save replaces the whole
				// content; the finally closes the stream even when transform throws.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					former.transform(doms, new StreamResult(fos));
				} finally {
					fos.close();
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
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Omits the attribute when StringUtils.isEmpty accepts the value, so an absent attribute in
	 * the file stands for an empty field.
	 */
	private void setTextAttr(Element e, String name, String value) {
		if (!StringUtils.isEmpty(value)) {
			e.setAttribute(name, value);
		}
	}

	/**
	 * Omits zero only: a score of 0 writes no score attribute, 7 writes score="7", and negative
	 * values are written.
	 */
	private void setIntAttr(Element e, String name, int value) {
		if (value != 0) {
			e.setAttribute(name, "" + value);
		}
	}

	/**
	 * Returns the ring at pos without removing it, or null when pos is outside 0 to size-1; get
	 * delegates here.
	 */
	public RingData deleteCollectAt(int pos) {
		if (pos < 0 || pos >= rings.size()) {
			return null;
		}
		return rings.get(pos);
	}

	/**
	 * Does nothing; UserRingListMgrImpl calls it from its onInit.
	 */
	public void isLoading() {

	}

	/**
	 * Does nothing; UserRingListMgrImpl calls it from its onRelease.
	 */
	public void isReady() {

	}

	// ---------------------------------- DDList接口 ---------------------------------- //
	@Override
	public String getListId() {
		return DOWNLOAD_LIST_ID;
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public int size() {
		return rings.size();
	}

	@Override
	public boolean isRetrieving() {
		// True until the background load started by onRelease finishes.
		return !loaded;
	}

	@Override
	public Object get(int pos) {
		return deleteCollectAt(pos);
	}

	/**
	 * Reports the loaded flag; it starts no loading itself.
	 */
	public boolean onInit() {
		return loaded;
	}

	@Override
	public boolean hasMoreData() {
		// Always false: nothing beyond the stored list is fetched.
		return false;
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void retrieveData() {
		// Before loading ends nothing is sent; completion is then announced by the
		// RingListListener notice from onRelease.
		if (loaded) {
			EventCenter.getInstance().sendNotify(ObserverType.OBSERVER_LIST_DATA,
					new ObserverCallback<DDListListener>() {
						@Override
						public void call() {
							listener.onDDListLoaded(DownloadRingList.this, 0);
						}
					});
		}
	}

	@Override
	public void reloadData() {

	}

	@Override
	public void del(int pos) {

	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_download;
	}
	// ---------------------------------- DDList接口 ---------------------------------- //
}
