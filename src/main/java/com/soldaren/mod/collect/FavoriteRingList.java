/*
 * Keeps the user's favorite ringtones in three in-memory lists: a local list saved to an XML file,
 * an online list mirrored in a per-user XML cache and kept in step with the server, and a current
 * list that the UI reads, which may be the very same object as either of the other two. initData
 * loads the local file and, for a logged-in user, the online cache on a background thread, merges
 * them, posts the result, and then asks the server for fresh data. It is also the only place that
 * sets dataLoaded, which isRetrieving, retrieveData and getLocalExistingRings depend on. Login and
 * logout events from the user-center observer refresh or switch the current list. Adds and deletes
 * change the lists under a lock on TAG, write the XML files in the background, send add or delete
 * requests for logged-in users, and notify list-data observers.
 */
package com.soldaren.mod.collect;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.crypto.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

public class FavoriteRingList implements DDList {
	/**
	 * Every synchronized block in this class locks on this string constant, so those blocks
	 * exclude one another, including the background cache and file writers.
	 */
	private static final String TAG = "FavoriteRingList";
    public static final String LIST_ID = "user_favorite";
	/**
	 * Path of the local favorites XML file; readLocalRings reads it and writeLocalFile rewrites
	 * it. Unlike the online cache path, it does not depend on the user id.
	 */
	private static final String filePath = StoragePaths.getFilePath(3);
	/**
	 * Server signature taken from the online cache file; it is sent back in getUserFavorite and
	 * copied into the sig attribute whenever writeOnlineFile rewrites the cache.
	 */
	private String onlineSig = "";
	/**
	 * Set only by readOnlineCache and sent to the server with the fetch request. writeOnlineFile
	 * declares a local variable with the same name, so its computed MD5 never reaches this field.
	 */
	private String localSig = "";
	/**
	 * Count and rids of the cached online list, such as "2:a|b", or only the count with a colon,
	 * such as "35:", when there are 30 or more rings; stays null until a cache file is read.
	 */
	private String onlineRidSummary;
	/**
	 * These counters are reset to 0 right after each check passes. Since the checks pass whenever
	 * the counter is 0 or more, every maybeSave call schedules a write.
	 */
	private int onlineWriteCounter;
	private int localWriteCounter;
	/**
	 * Set to true only inside initData's posted callback, after the first load has replaced the
	 * lists.
	 */
	private boolean dataLoaded; 
	private ArrayList<RingData> currentRingList;		// 当前使用的数据，登录时是在线数据，未登录时是本地数据。
	private ArrayList<RingData> localRingList;		// 本地数据
	private ArrayList<RingData> onlineRingList;		// 在线数据
	private UserRingDbHelper dbHelper;

	/**
	 * The three lists start as distinct empty objects. Until a load makes them alias one another,
	 * appendToLocal's identity check sees different objects and adds each new ring to both current
	 * and local.
	 */
	public FavoriteRingList(){

		localRingList = new ArrayList<>();
		currentRingList = new ArrayList<>();
		onlineRingList = new ArrayList<>();

		dbHelper = new UserRingDbHelper(RingDDApp.getContext(), "melnodex.ringtone.database",
		        null, 3);
    }

	/**
	 * Subscribed to OBSERVER_APP by registerListeners; all three callbacks are empty, so playback
	 * events change nothing here.
	 */
	private PlaybackListener appListener = new PlaybackListener() {

		@Override
		public void onPrepared() {
		}

		@Override
		public void onStateChanged(boolean isPlaying, boolean isPause) {
		}


		@Override
		public void onError() {
		}
	};

    /**
     * The detailed selection callback handles a login, and onSelect is handled as a logout; the
     * other callbacks do nothing.
     */
    private SelectListener userCenterListener = new SelectListener() {
        @Override
        public void onSelectDetailed(int selectType, boolean userSelected, String name, String msg) {
            Logger.debug(TAG, "user is login, success:" + userSelected);

            // 用户登陆
            if (userSelected){
                // The uid is read when the event arrives. An empty uid skips the fetch, and the
                // current list stays as it was.
                String userId = ModMgr.getUserInfoMgr().getUid();
                if (!TextUtils.isEmpty(userId)) {
                    // 从服务端获取在线数据
                    fetchOnlineRings(userId);
                }
            }
        }

        @Override
        public void onSelect(int selectType) {
            Logger.debug(TAG, "user is logout");
            // After logout the current list is the local list object itself, so the identity
            // checks in add and delete act on local only. onlineRingList and the signatures are
            // kept as they are.
            currentRingList = localRingList;
			EventCenter.getInstance().postToObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
				@Override
				public void call() {
					observer.onDDListLoaded(FavoriteRingList.this, 0);
				}
			});
        }

        @Override
        public void onRemove(int selectType) {

        }

        @Override
        public void onNameChanged(String userName) {

        }

        @Override
        public void onNameChangedFlag(String userName, boolean isApproved) {

        }
    };

	/**
	 * Delegates to getRing, so index 0 returns the newest ring, which is the last one stored.
	 */
	@Override
	public Object get(int index) {
		return getRing(index);
	}

	public   boolean isLoaded() {
		return dataLoaded;
	}

	/**
	 * The work runs in two steps. A background pass reads the files and merges them, then a posted
	 * callback publishes the lists. For a logged-in user, a live server fetch follows, and its
	 * result can replace what the cache gave.
	 */
	public void initData(){
		Logger.info(TAG, "begin init favorite ring data");
		// Login state and uid are captured on the calling thread, so the background pass uses the
		// values from the moment initData was called, even if the user changes before it runs.
		final boolean bLogin = ModMgr.getUserInfoMgr().isLogin();
		final String userId = ModMgr.getUserInfoMgr().getUid();

		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// Null when the local file is missing, fails to parse, or throws one of the caught
				// exceptions. The posted step then keeps the previous localRingList object.
				final ArrayList<RingData> localRings = readLocalRings();
				final ArrayList<RingData> onlineRings;
				if (bLogin) {
					Logger.debug(TAG, "user is in login state, get online ring from cache");
					// 如果用户登录了，则读取本地缓存的在线数据
					ListContent<RingData> ring = readOnlineCache(userId);
					if (ring != null){
						onlineRings = ring.data;
						// Assigned directly on the worker thread, while localRingList and
						// currentRingList are only assigned inside the posted callback below.
						onlineRingList = onlineRings;
						// Rid replacements from the cache are applied to the freshly read local
						// rings before the merge, so renamed rids match their online entries. If
						// any rid changed, the local file is rewritten.
						applyRidReplacements(ring.fadeRidMap, localRings);
					} else {
						onlineRings = null;
					}
				} else {
					onlineRings = null;
				}


				// bFromCache is true, so merging with cached data never uploads local-only rings;
				// only the live fetch does that. The result is null when both inputs are null, and
				// the null check below then keeps the current list.
				final ArrayList<RingData> rings = mergeRingLists(onlineRings, localRings, true);

				// The lists and dataLoaded change inside the posted call, not on this worker. This
				// first load notifies OBSERVER_USER_RING through onListLoaded, while later changes
				// notify OBSERVER_LIST_DATA.
				EventCenter.getInstance().post(new EventCenter.EventRunnable() {
					@Override
					public void call() {
						if (localRings != null) {
							localRingList = localRings;
						}
						if (null != rings) {
							currentRingList = rings;
						}

						dataLoaded = true;
						
						EventCenter.getInstance().postToObservers(ObserverType.OBSERVER_USER_RING, new EventCenter.ObserverCallback<RingListListener>(){
							@Override
							public void call() {
								observer.onListLoaded(0, null, LIST_ID);
							}
						});
					}
				});

				// The live fetch starts only after the cached result has been posted, so its own
				// posted update arrives on top of the cached view.
				if (bLogin) {
					// 从服务器获取该用户的铃声数据
					fetchOnlineRings(userId);
				}

			}
		});
		Logger.info(TAG, "end init favorite ring data");
	}


	/**
	 * Registers the same listener objects that unregisterListeners removes, so the two calls must
	 * stay paired for removal to match.
	 */
	public void registerListeners(){
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_APP, appListener);
	}

	public void unregisterListeners(){
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_APP, appListener);
	}
	/**
	 *  判断是否要将本地收藏文件写入SDCard
	 *  客户端应视请求具体应视情况来决定何时写入本地缓存文件。
	 */
	private void maybeSaveLocal(){
		// The counter is 0 before this increment, so the check always passes. The whole
		// localRingList is then written asynchronously and the counter goes back to 0.
		localWriteCounter++;
		if (localWriteCounter >= 0) {
			Logger.debug(TAG, "local write conunter:" + localWriteCounter + "，需要写一次文件了。。。，异步写");
			writeLocalAsync(localRingList);
			localWriteCounter = 0;
		}
	}
	/**
	 * 判断是否要将收藏的在线数据写入SDCard 
	 * 客户端应视请求具体应视情况来决定何时写入本地缓存文件。
	 */
	private void maybeSaveOnline(){
		// Same scheme as maybeSaveLocal: each call writes all of onlineRingList in the background
		// and resets the counter.
		++onlineWriteCounter;
		if (onlineWriteCounter >= 0){
			Logger.debug(TAG,"online write conunter:" + onlineWriteCounter + "，需要写一次文件了。。。，异步写");
			writeOnlineAsync(onlineRingList);
			onlineWriteCounter = 0;
		}
	}

	//读取本地缓存的收藏数据
	private ListContent<RingData> readOnlineCache(String userId){
		// The cache file is named from the uid plus ".xml" in storage directory 2.
		// fetchOnlineRings and writeOnlineFile build the same path, so all three must agree on it.
		String cacheFilePath = StoragePaths.getDirPath(2) + userId + ".xml";
		File cacheFile = new File(cacheFilePath);
		if (cacheFile.exists()) {
			Logger.debug(TAG, "user online ring cache exists, cache file:" + cacheFilePath);
			try {
				ListContent<RingData> content = ListContentParser.parse(new FileInputStream(cacheFile));
				if (content != null) {
					Logger.debug(TAG, "user online ring cache size:" + content.data.size());
					// Both signatures are taken from the file before the data is checked, so the
					// next getUserFavorite request describes exactly what this cache holds.
					onlineSig = content.sig;
					localSig = content.localSig;
					if (content.data != null) {
						// Short lists send every rid so the server can compare them. For example,
						// rids a and b give "2:a|b", while 30 or more rings send only the count,
						// such as "30:".
						if (content.data.size() < 30) {
							StringBuilder strBuilder = new StringBuilder();
							for (RingData ringData : content.data) {
								strBuilder.append(ringData.rid).append("|");
							}
							// Removes the separator left after the last rid. An empty list leaves
							// nothing to remove and gives "0:".
							if (strBuilder.toString().endsWith("|")) {
								strBuilder = strBuilder.deleteCharAt(strBuilder
										.length() - 1);
							}
							onlineRidSummary = content.data.size() + ":" + strBuilder.toString();
						} else {
							onlineRidSummary = content.data.size() + ":";
						}
						Logger.debug(TAG, "online cache rid list:" + onlineRidSummary);
					}
					return content;
				}
				Logger.error(TAG, "parse user online ring cache failed!!");
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug(TAG, "user online ring cache not exists");
		}

		return null;
	}

	/**
	 * Runs on a background thread. It asks the server for the user's favorites, saves and parses
	 * the reply, merges it with the local list, and either publishes the merged list or uploads
	 * the local rings when the server holds none.
	 */
	private void fetchOnlineRings(final String userId){
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "get user online ring  begin");
				// The signatures and summary come from the last readOnlineCache. If no cache was
				// read, they are still "" and null.
				String str = HttpRequestUtil.getUserFavorite(onlineSig, localSig, onlineRidSummary);
				if (! StringUtils.isEmpty(str)) { // 请求服务端返回正确
					// The literal "no change" reply means the cache is current, so nothing is
					// written, merged or notified.
					if ("no change".equals(str)) {
						Logger.debug(TAG, "user favorite return no change");
					} else {
						Logger.debug(TAG, "save online ring to cache");
						String cacheFilePath = StoragePaths.getDirPath(2) + userId + ".xml";
						// The raw reply is saved as the cache before it is parsed. The next
						// readOnlineCache therefore reads this text even if the merge below never
						// runs.
						FileUtils.writeFile(cacheFilePath, str.getBytes());

						ByteArrayInputStream inputStream;
						try {
							inputStream = new ByteArrayInputStream(str.getBytes());

							final ListContent<RingData> ring = ListContentParser.parse(inputStream);
							if (ring != null) {
								// The merge holds the TAG lock so it cannot interleave with adds,
								// deletes or cache writes running on other threads.
								synchronized (TAG) {

									Logger.debug(TAG, "merge user local ring with online data");
									// 解析成功
									if (ring.data.size() > 0) { // 在线数据有内容，则merge本地和在线数据，并更新显示
										Logger.debug(TAG, "online ring num: " + ring.data.size());
										// 应用替换的rid，如果有需要
										applyRidReplacements(ring.fadeRidMap, localRingList);
										onlineRingList = ring.data;
										// bFromCache is false here, so local rings missing from
										// the reply are appended to onlineRingList and sent with
										// addUserFavorite.
										final ArrayList<RingData> rings = mergeRingLists(ring.data, localRingList, false);
										EventCenter.getInstance().post(new EventCenter.EventRunnable(){
											@Override
											public void call() {
												// When localRingList was empty, rings is ring.data
												// itself, so currentRingList and onlineRingList
												// become the same object from this point on.
												currentRingList = rings;

												// 通知订阅者数据已更新
												EventCenter.getInstance().postToObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
													@Override
													public void call() {
														observer.onDDListLoaded(FavoriteRingList.this, 0);
													}
												});
											}
										});
									} else {	// 服务端数据条数为0
										Logger.debug(TAG, "online ring num: 0");
										// With an empty reply, onlineRingList is not replaced.
										// syncAddToServer appends the local rings to the existing
										// onlineRingList and uploads their rids.
										if (localRingList.size() > 0) { // 如果要同步到服务端的数据有内容，则同步
											Logger.debug(TAG, "服务端数据条数为0，同步本地数据至服务器， size:" + localRingList.size());
											syncAddToServer(localRingList);
										}
									}
								}
							} else {
								Logger.error(TAG, "Get user favorite rings failed!!");
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							Logger.error(TAG, "Get user favorite rings failed!!, crash");
							e.printStackTrace();
						}
					}
				} else {
					Logger.debug(TAG, "get user online ring error, return null");
				}
			}
		});
	}

	/**
	 * For example, a map of "100" to "205" changes a ring with rid "100" to rid "205". A null map
	 * or list does nothing. When anything changed, the list that was passed in, not necessarily
	 * localRingList, is written to the local favorites file.
	 */
	private void applyRidReplacements(HashMap<String, String> map, ArrayList<RingData> list) {
		if (map == null || list == null){
			return;
		}

		boolean flag = false;
		if (map.size() > 0 && list.size() > 0){
			for (RingData ring : list){
				if(map.containsKey(ring.rid)){
					String fadeRid = map.get(ring.rid);
					Logger.debug(TAG, "replace rid:" + ring.rid + " to " + fadeRid);
					ring.rid = fadeRid;
					flag = true;
				}

			}
		}

		if (flag){
			writeLocalAsync(list);
		}
	}

    /**
     * Returns the rings of the current list that have an audio file in storage directory 2, in
     * getRing order with the newest first. As a side effect, it sets localPath on each matching
     * RingData, and those objects are shared with the lists.
     */
    public ArrayList<RingData> getLocalExistingRings(){
        ArrayList<RingData> list = new ArrayList<RingData>();
        if (!dataLoaded || currentRingList == null || currentRingList.size() <= 0){
            return list;
        }

        String favoriteRingDir = StoragePaths.getDirPath(2);
        if (!FileUtils.dirExists(favoriteRingDir)){
            return list;
        }

        File f = new File(favoriteRingDir);
        File[] files = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Accepts any name that contains "aac" or "mp3" anywhere. This keeps out the
                    // uid .xml cache files stored in the same directory, unless their names happen
                    // to contain those letters.
                    return ((filename != null) && (filename.contains("aac") || filename.contains("mp3")));
                }
            });
        if (files == null || files.length <= 0){
            return list;
        }

        // Keyed by FileUtils.getFileName of each path. The lookups below expect each key to be the
        // ring file name followed by its extension.
        HashMap<String, String> fileSigNames = new HashMap<String, String>();
        for (File file : files) {
            String path = file.getAbsolutePath();
            fileSigNames.put(FileUtils.getFileName(path), path);
        }

		Logger.debug(TAG, "mData size:" + currentRingList.size());
        for (int i = 0; i < currentRingList.size(); i++){
            RingData ring = getRing(i);

			// A ring that has both an .aac and an .mp3 file is added twice, and its localPath ends
			// up as the .mp3 path because that check runs second.
			String oldFileName = PhoneUtil.getRingFileName(ring);
			if (fileSigNames.containsKey(oldFileName + ".aac")) {
				ring.localPath = fileSigNames.get(oldFileName + ".aac");
				list.add(ring);
			}
			if (fileSigNames.containsKey(oldFileName + ".mp3")) {
				ring.localPath = fileSigNames.get(oldFileName + ".mp3");
				list.add(ring);
			}
        }
		Logger.debug(TAG, "getSdcardExistFavoriteRing, listsize:" + list.size());
        return list;
    }

	// 读取本地收藏文件
	private ArrayList<RingData> readLocalRings(){
		ArrayList<RingData> list = null;
		Logger.debug(TAG, "read Local ringlist begin");
		File file = new File(filePath);
		if (file.exists()) {
			Logger.debug(TAG, "user favorite ring file exists, file:" + filePath);
			try {
				ListContent<RingData> ring = ListContentParser.parse(new FileInputStream(file));
				if (ring != null) {
					Logger.debug(TAG, "user local favorite ring size:" + ring.data.size());

					HashMap<String, String> params = new HashMap<String, String>();
					PhoneUtil.onEventValue(RingDDApp.getContext(), "COLLECT_RING_NUM_NEW", params, ring.data.size());
					list = ring.data;
				} else {
					Logger.error(TAG, "parse user local favorite ring failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug(TAG, "user favorite ring file not exists");
		}

		return list;
	}

	/**
	 * 合并本地收藏和在线收藏数据
	 * @param bFromCache 是否来自缓存的数据
	 */
	private ArrayList<RingData> mergeRingLists(ArrayList<RingData> onlineRingList, ArrayList<RingData> localRingList, boolean bFromCache){
		Logger.debug(TAG, "mergeRingdata begin, bFromCache:" + bFromCache);
		// When one side is empty, the other input is returned as the same object, not a copy. This
		// is how currentRingList comes to alias localRingList or onlineRingList. If both inputs
		// are null, the result is null.
		if (onlineRingList == null || onlineRingList.size() == 0){
			Logger.debug(TAG, "online list is null or size is 0, return localRinglist");
			return localRingList;
		}

		if (localRingList == null || localRingList.size() == 0){
			Logger.debug(TAG, "localRinglist is null or size is 0, return online list");
			return onlineRingList;
		}

		HashMap<String, RingData> onlineDatas = new HashMap<String, RingData>();
		ArrayList<RingData> mergedRingDatas = new ArrayList<RingData>();
		ArrayList<RingData> needAddToServer = new ArrayList<RingData>();
		Logger.debug(TAG, "local ring size:" + localRingList.size());
		Logger.debug(TAG, "online ring size:" + onlineRingList.size());
		//将在线铃声放到HashMap里，key为铃声的rid。
		for (RingData ring:onlineRingList) {
			// Keys are getRid() turned into a string and compared exactly. When a local ring has
			// the same rid as an online one, only the online object is kept.
			onlineDatas.put(ring.getRid() + "", ring);
		}
		mergedRingDatas.addAll(onlineRingList);
		for (RingData localData : localRingList) {
			if (!onlineDatas.containsKey(localData.getRid() + "")) { // 在线数据不包含该铃声rid，则加入列表
				mergedRingDatas.add(localData);
				needAddToServer.add(localData);// 本地有 服务端没有的加入需要加服务端列表
			}
		}
		// 将本地有，服务器没有的收藏同步至服务器
		if (needAddToServer.size() > 0 && !bFromCache) {
			syncAddToServer(needAddToServer);
		}

		Logger.debug(TAG, "merge ring size:" + mergedRingDatas.size());
		return mergedRingDatas;
	}



	/**
	 * Joins the rids for the request, appends the rings to onlineRingList at once, and then
	 * rewrites the cache and sends the add request on a worker thread.
	 */
	private void syncAddToServer(ArrayList<RingData> needAddList) {
		StringBuilder strBuilder = new StringBuilder();
		for (RingData addData : needAddList) {
			strBuilder.append(addData.rid + "|");
		}
		// The rings are appended before the task starts, so the cache write below includes them.
		this.onlineRingList.addAll(needAddList);

		// Drops the final "|". Callers only pass non-empty lists, because an empty one would make
		// substring(0, -1) throw.
		final String ridList = strBuilder.substring(0, strBuilder.length() - 1);
		Logger.debug(TAG, "本地有新增铃声，需要同步至服务器");
		Logger.debug(TAG, "add user favorite, size:" + needAddList.size()
				+ ", rid:" + ridList);
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				// The cache is rewritten first so that the MD5 signature of all online rids goes
				// with the add request. If the write fails, the signature is "".
				String str = writeOnlineFile(onlineRingList);
				//发起收藏同步请求
				String ret = HttpRequestUtil.addUserFavorite(ridList, str);
				if (StringUtils.isEmpty(ret)) {
					Logger.debug(TAG, "sync to server error, return null");
				} else {
					Logger.debug(TAG, "sync to server, return:" + ret);
				}
			}
		});
	}

    /**
     * Returns the same value as size(), but reads it while holding the TAG lock.
     */
    public int count2(){
        synchronized (TAG){
            return currentRingList.size();
        }
    }

    
    /**
     * Returns the first ring in storage order whose rid matches, ignoring case, or null when no
     * ring matches.
     */
    public RingData findByRid(String rid){
        synchronized (TAG){
            for(int i = 0; i < currentRingList.size(); i++){
                if (rid.equalsIgnoreCase(currentRingList.get(i).rid)){
                    return currentRingList.get(i);
                }
            }
        }
        return null;
    }
    
	public boolean containsRing(RingData ring) {
        return containsRid(ring.rid);
    }

	/**
	 * The int is turned into its decimal string and compared, ignoring case, like any other rid.
	 */
	public boolean containsId(int id) {
		return containsRid(id+"");
	}

    public boolean containsRid(String rid){
        synchronized (TAG){
            for(int i = 0; i < currentRingList.size(); i++){
                if (rid.equalsIgnoreCase(currentRingList.get(i).rid)){
                    return true;
                }
            }
        }
        return false;
	}

	// 写入本地缓存文件
	private void writeLocalFile(ArrayList<RingData> list) {
		synchronized (TAG) {

			DocumentBuilderFactory dbf;
			DocumentBuilder db;
			Document doc = null;
			Transformer transformer = null;
			try {
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				doc = db.newDocument();// 创建Document对象，用于后面在这个对象创建元素、属性等
				// 创建root结点
				Element root = doc.createElement("list");
				root.setAttribute("num", String.valueOf(list.size()));
				doc.appendChild(root);// 追加根结点到doc上
				for (int i = 0; i < list.size(); i++) {
					RingData ring = list.get(i);

					// 创建子结点
					Element child = doc.createElement("ring");

					// name, artist and rid are always set. The other attributes are left out when
					// they are empty or zero.
					child.setAttribute("name", ring.name);
					child.setAttribute("artist", ring.artist);

					setAttrIfNotEmpty(child, "uid", ring.uid);
					setAttrIfNonZero(child, "duration", ring.duration);
					setAttrIfNonZero(child, "score", ring.score);
					setAttrIfNonZero(child, "playcnt", ring.playcnt);

					child.setAttribute("rid", ring.rid);
					setAttrIfNotEmpty(child, "bdurl", ring.baiduURL);
					setAttrIfNonZero(child, "hbr", ring.getHighAACBitrate());
					setAttrIfNotEmpty(child, "hurl", ring.getHighAACURL());
					setAttrIfNonZero(child, "lbr", ring.getLowAACBitrate());
					setAttrIfNotEmpty(child, "lurl", ring.getLowAACURL());
					setAttrIfNonZero(child, "mp3br", ring.getMp3Bitrate());
					setAttrIfNotEmpty(child, "mp3url", ring.getMp3URL());

					setAttrIfNonZero(child, "isnew", ring.isNew);
					setAttrIfNotEmpty(child, "cid", ring.cid);
					setAttrIfNotEmpty(child, "valid", ring.valid);
					setAttrIfNonZero(child, "hasmedia", ring.hasmedia);
					setAttrIfNotEmpty(child, "singerId", ring.singerId);

					setAttrIfNotEmpty(child, "ctcid", ring.ctcid);
					setAttrIfNotEmpty(child, "ctvalid", ring.ctvalid);
					setAttrIfNonZero(child, "cthasmedia", ring.cthasmedia);
					setAttrIfNonZero(child, "ctvip", ring.ctVip);
					setAttrIfNotEmpty(child, "wavurl", ring.ctWavUrl);

					setAttrIfNonZero(child, "cuvip", ring.cuvip);
					setAttrIfNotEmpty(child, "cuftp", ring.cuftp);
					setAttrIfNotEmpty(child, "cucid", ring.cucid);
					setAttrIfNotEmpty(child, "cusid", ring.cusid);
					setAttrIfNotEmpty(child, "cuurl", ring.cuurl);
					setAttrIfNotEmpty(child, "cuvalid", ring.cuvalid);

					setAttrIfNonZero(child, "hasshow", ring.hasshow);
					setAttrIfNonZero(child, "ishot", ring.isHot);
					setAttrIfNotEmpty(child, "head_url", ring.userHead);
					setAttrIfNonZero(child, "comment_num", ring.commentNum);
					setAttrIfNotEmpty(child, "date", ring.date);

					root.appendChild(child);
				}

				// 将xml写到指定文件
				transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");

				DOMSource source = new DOMSource(doc.getDocumentElement());
				File file = new File(filePath);
				// Unlike writeOnlineFile, this creates any missing parent directories before it
				// creates the file.
				if (!file.exists()) {
					file.getParentFile().mkdirs(); // the app folder may not exist yet on a fresh device
					file.createNewFile();
				}
				@SuppressWarnings("resource")
				FileOutputStream outputStream = new FileOutputStream(file);
				// The stream is closed in finally, so a failed transform still releases the file
				// before the catch below logs the error.
				try {
					transformer.transform(source, new StreamResult(outputStream));
				} finally {
					outputStream.close();
				}
				Logger.debug(TAG, "write local favorite ring file success");
				// Returning here skips the error log, which every caught exception falls through
				// to.
				return;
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

			Logger.debug(TAG, "write favorite fing file error");
		}
	}
	
	// 异步写在线数据缓存
	private void writeOnlineAsync(final ArrayList<RingData> list) {
		ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                writeOnlineFile(list);
            }
        });
	}

	// 写在线数据缓存
	// 计算localSig并写入当前用户的在线数据缓存文件，返回localSig。
	private String writeOnlineFile(ArrayList<RingData> list) {
		// Holding TAG keeps the locked methods of this class from changing the list while it is
		// walked. The method returns "" on any failure and also when the list is empty, because
		// then no localsig attribute is set.
		synchronized (TAG) {
            DocumentBuilderFactory dbf;
            DocumentBuilder db;
            Document doc = null;
            Transformer transformer = null;
			String localSig = "";
            try {
                dbf = DocumentBuilderFactory.newInstance();
                db = dbf.newDocumentBuilder();
                doc = db.newDocument();// 创建Document对象，用于后面在这个对象创建元素、属性等
                // 创建root结点
                Element root = doc.createElement("list");
                root.setAttribute("num", String.valueOf(list.size()));
				// sig carries the server signature from the last cache read unchanged, so the next
				// readOnlineCache restores the same onlineSig.
				root.setAttribute("sig", onlineSig);
                doc.appendChild(root);// 追加根结点到doc上
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    RingData ring = list.get(i);

                    Element child = doc.createElement("ring");
                    child.setAttribute("name", ring.name);
                    child.setAttribute("artist", ring.artist);
                    setAttrIfNotEmpty(child, "uid", ring.uid);
                    setAttrIfNonZero(child, "duration", ring.duration);
                    setAttrIfNonZero(child, "score", ring.score);
                    setAttrIfNonZero(child, "playcnt", ring.playcnt);

                    child.setAttribute("rid", ring.rid);
                    setAttrIfNotEmpty(child, "bdurl", ring.baiduURL);
                    setAttrIfNonZero(child, "hbr", ring.getHighAACBitrate());
                    setAttrIfNotEmpty(child, "hurl", ring.getHighAACURL());
                    setAttrIfNonZero(child, "lbr", ring.getLowAACBitrate());
                    setAttrIfNotEmpty(child, "lurl", ring.getLowAACURL());
                    setAttrIfNonZero(child, "mp3br", ring.getMp3Bitrate());
                    setAttrIfNotEmpty(child, "mp3url", ring.getMp3URL());

                    setAttrIfNonZero(child, "isnew", ring.isNew);
                    setAttrIfNotEmpty(child, "cid", ring.cid);
                    setAttrIfNotEmpty(child, "valid", ring.valid);
                    setAttrIfNonZero(child, "hasmedia", ring.hasmedia);
                    setAttrIfNotEmpty(child, "singerId", ring.singerId);

                    setAttrIfNotEmpty(child, "ctcid", ring.ctcid);
                    setAttrIfNotEmpty(child, "ctvalid", ring.ctvalid);
                    setAttrIfNonZero(child, "cthasmedia", ring.cthasmedia);
                    setAttrIfNonZero(child, "ctvip", ring.ctVip);
                    setAttrIfNotEmpty(child, "wavurl", ring.ctWavUrl);

                    setAttrIfNonZero(child, "cuvip", ring.cuvip);
                    setAttrIfNotEmpty(child, "cuftp", ring.cuftp);
                    setAttrIfNotEmpty(child, "cucid", ring.cucid);
                    setAttrIfNotEmpty(child, "cusid", ring.cusid);
                    setAttrIfNotEmpty(child, "cuurl", ring.cuurl);
                    setAttrIfNotEmpty(child, "cuvalid", ring.cuvalid);
                    
                    setAttrIfNonZero(child, "hasshow", ring.hasshow);
                    setAttrIfNonZero(child, "ishot", ring.isHot);
                    setAttrIfNotEmpty(child, "head_url", ring.userHead);
                    setAttrIfNonZero(child, "comment_num", ring.commentNum);
                    setAttrIfNotEmpty(child, "date", ring.date);

                    // Rids are joined in list order. For example, rids 7 and 9 give "7|9", and the
                    // MD5 hex of that text becomes the localsig attribute and the return value.
                    strBuilder.append(ring.rid).append("|");
                    root.appendChild(child);
                }
                // rid字符串，md5校验
                if (strBuilder.toString().endsWith("|")) {
                    strBuilder = strBuilder.deleteCharAt(strBuilder.length() - 1);
					String ridStr = strBuilder.toString();
					// After one trailing "|" is removed, another one remains only when the last
					// rid was empty or itself ended with "|"; that one is removed too.
					if (ridStr.endsWith("|")) {
						ridStr = ridStr.substring(0, ridStr.length()-1);
					}
                    Logger.debug(TAG, "online ridlist:" + ridStr);
					localSig = Md5Utils.md5Hex(ridStr.getBytes());
                    Logger.debug(TAG, "md5:" + localSig);
                    root.setAttribute("localsig", localSig);
                }


                // 将xml写到指定地址
                transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");

                DOMSource source = new DOMSource(doc.getDocumentElement());

                // The uid is read when the write runs, so a write that runs after the user changes
                // goes to the new user's cache file.
                String userId = ModMgr.getUserInfoMgr().getUid();
                String cacheFilePath = StoragePaths.getDirPath(2) + userId + ".xml";
                
                File file = new File(cacheFilePath);
                // Only the file itself is created here. If its directory is missing, the write
                // fails, the error is logged, and "" is returned.
                if (!file.exists()) {
                    file.createNewFile();
                }
                @SuppressWarnings("resource")
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    transformer.transform(source, new StreamResult(outputStream));
                } finally {
                    outputStream.close();
                }
                Logger.debug(TAG, "write online favorite ring file success");
				return localSig;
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

            Logger.debug(TAG, "write online favorite fing file error");
        }

		return "";
	}
	
	// 本地数据异步写入文件
	private void writeLocalAsync(final ArrayList<RingData> list) {
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				writeLocalFile(list);
			}
		});
	}

	/*
	 * 增加非空字符串属性
	 * @param elem Element元素
	 * @param attrName 属性名
	 * @param attrValue 属性值
	 */
	private void setAttrIfNotEmpty(Element elem, String attrName, String attrValue) {
		// A value counts as empty according to StringUtils.isEmpty, and empty values are simply
		// left out of the element.
		if (!StringUtils.isEmpty(attrValue)) {
			elem.setAttribute(attrName, attrValue);
		}
	}

	private void setAttrIfNonZero(Element elem, String attrName, int attrValue) {
		// Only exactly zero is left out. Negative values are written as their decimal text.
		if (attrValue != 0) {
			elem.setAttribute(attrName, "" + attrValue);
		}
	}

	// 如果是未登录，则应该清理本地收藏相关数据
	public boolean resyncOnline(){
		synchronized (TAG) {
			// 如果用户已登陆，则清空列表并从服务端删除这些收藏
			if (ModMgr.getUserInfoMgr().isLogin()) {
				StringBuilder strBuilder = new StringBuilder();
				for (RingData ring : currentRingList) {
					strBuilder.append(ring.rid);
					strBuilder.append("|");
				}
				if (strBuilder.toString().endsWith("|")) {
					strBuilder.deleteCharAt(strBuilder.length() - 1);
				}

				// If currentRingList aliases another list, this clear empties that list too. When
				// it is onlineRingList, removeOnlineByRid then finds nothing, skips the cache
				// write, and sends the rid list with an empty signature.
				currentRingList.clear();
				localRingList.clear();
				removeOnlineByRid(strBuilder.toString());
				// Schedules a write of the now-empty local list to the local favorites file.
				maybeSaveLocal();	// 有收藏的变化后就更新本地数据
				// 通知订阅者数据已更新
				notifyListChanged();
			} else {
				// No file write and no notification happen here. If currentRingList is the local
				// list object, it is emptied as well.
				localRingList.clear();
			}
		}
		return false;
	}

	// 删除指定的ring
	public boolean delete(RingData ring){
		boolean bRet;
		synchronized(TAG){
			bRet = delete("" + ring.getRid());
		}
		return bRet;
	}

	// 删除指定的rid列表
	public boolean delete(List<RingData> list){
        synchronized(TAG){
            if (list == null || list.size() == 0){
                return false;
            }
			StringBuilder strBuilder = new StringBuilder();
			for (RingData data : list) {
				strBuilder.append(data.rid);
				strBuilder.append("|");
			}

			// A current list that aliases local needs only one removeAll. A current list that
			// aliases online is left to removeOnlineByRid, so the same ring is never removed
			// twice.
			if (currentRingList == localRingList) {
				currentRingList.removeAll(list);
			} else {
				if (currentRingList != onlineRingList) {
					currentRingList.removeAll(list);
				}
				localRingList.removeAll(list);
			}

			if (strBuilder.toString().endsWith("|")) {
				strBuilder.deleteCharAt(strBuilder.length() - 1);
			}

			removeOnlineByRid(strBuilder.toString());
			maybeSaveLocal();

			// 通知订阅者数据已更新
			notifyListChanged();
        }
		return true;
	}

    //删除选中了的条目
    public boolean delete(Collection<Integer> idxset){
        synchronized(TAG) {
            ArrayList<RingData> list = new ArrayList<RingData>();
            for (Integer idx : idxset){
                if (idx >= 0 && idx < currentRingList.size()){
                    list.add(currentRingList.get(idx));
                } else {
                    return false;
                }
            }
            return delete(list);
        }
	}

	// 删除指定的rid
	public boolean delete(String rid) {
		synchronized(TAG) {

			// If the current list is the local or the online list, removeLocalByRid or
			// removeOnlineByRid below does the removal. From a separate current list, only the
			// first matching ring is removed.
			if (currentRingList != localRingList && currentRingList != onlineRingList) {
				for (int index = 0; index < currentRingList.size(); index++) {
					if (rid.equals("" + currentRingList.get(index).getRid())) {
						currentRingList.remove(index);
						break;
					}
				}
			}

			// Removes every local ring with exactly this rid, schedules a file write for each
			// match, and deletes the matching rows from the SQLite table.
			removeLocalByRid(rid);
			removeOnlineByRid(rid);

			// 通知订阅者数据已更新
			notifyListChanged();
		}

		return true;
	}

	/**
	 * The index counts in storage order, like delete(Collection), not in the reversed order of
	 * getRing. It returns false when the index is out of range.
	 */
	public boolean delete(int index) {
		synchronized(TAG){
			if (index >= this.currentRingList.size() || index < 0){
				return false;
			}
			RingData ring = this.currentRingList.get(index);
			String rid = ring.rid;

			if (currentRingList != localRingList && currentRingList != onlineRingList) {
				currentRingList.remove(index);
			}

			removeLocalByRid(rid);
			removeOnlineByRid(rid);

			// 通知订阅者数据已更新
			notifyListChanged();
		}
		return true;
	}

	/**
	 * 根据rid删除本地数据
	 */
	private void removeLocalByRid(String rid) {
		// The rid comparison here is exact and case-sensitive, unlike containsRid and findByRid,
		// which ignore case.
		Logger.debug(TAG, "delete from local data, rid:" + rid);
		// 删除本地数据
		for (Iterator<RingData> iter = localRingList.iterator(); iter.hasNext(); ) {
			RingData ringOri = iter.next();
			if (ringOri.rid.equals(rid)) {
				Logger.debug(TAG, "found in local data, delete success");
				iter.remove();
				maybeSaveLocal();
			}
		}
		// 删除数据库中的数据
		dbHelper.deleteByRid(rid);
	}

	/**
	 * 根据rid删除在线数据，并将修改后的在线数据内容写入缓存，并上传至服务器
	 */
	private void removeOnlineByRid(final String rid) {
		// Does nothing when logged out. The rid may be a "|"-joined list; for example, "3|8"
		// removes rings 3 and 8 from onlineRingList.
		if (!ModMgr.getUserInfoMgr().isLogin()) {
			return;
		}

		// 删除在线数据
		boolean onlineFindFlag = false;
		List<String> rids = Arrays.asList(rid.split("\\|"));
		for (Iterator<RingData> iter = onlineRingList.iterator(); iter.hasNext(); ) {
			RingData ringOri = iter.next();
			if (rids.contains(ringOri.rid)) {
				Logger.debug(TAG, "found in online data, delete success");
				onlineFindFlag = true;
				iter.remove();
			}
		}

		//发起收藏同步请求
		final boolean changed = onlineFindFlag;
		Logger.debug(TAG, "delete from online data, rid:" + rid);

		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				String str = "";
				// The cache is rewritten only when something was removed. The delete request is
				// sent either way, with "" as its signature when nothing changed.
				if (changed) {
					str = writeOnlineFile(onlineRingList);
				}
				HttpRequestUtil.delUserFavorite(rid, str);
			}
		});
	}

	/**
	 * A ring whose rid exactly matches one already in the current list returns true and changes
	 * nothing. Otherwise the ring goes to current, local and, when logged in, online, and the
	 * method returns the result of ArrayList.add.
	 */
	public boolean addRing(RingData data) {
		synchronized (TAG) {
			// 如果已经存在了，则不再添加
			for (RingData rd :currentRingList){
				if (rd.rid.equals(data.rid)){
					return true;
				}
			}
			boolean bRet = currentRingList.add(data);
			// 增加到本地铃声列表
			appendToLocal(data);


			// 如果已登陆，则将铃声同步到服务器
			appendToOnline(data);


			// 通知订阅者数据已更新
			notifyListChanged();
			return bRet;
		}
	}

	/**
	 * The identity check keeps the ring from being added twice when current is the local list
	 * object. The ring is then inserted into the SQLite table and the local file is written.
	 */
	private void appendToLocal(RingData ring) {
		Logger.debug(TAG, "append to local data, name:" + ring.name);
		if (currentRingList != localRingList) {
			localRingList.add(ring);
		}
		dbHelper.insert(ring);
		maybeSaveLocal();
	}

	/**
	 * 如果用户已登录，则将铃声添加到该用户铃声列表并同步至服务器。
	 */
	private void appendToOnline(final RingData data) {
		if (!ModMgr.getUserInfoMgr().isLogin()) {
			return;
		}

		// The ring is added in memory first, unless addRing already added it to the same list. The
		// cache rewrite and the server request follow on a background thread.
		if (currentRingList != onlineRingList) {
			onlineRingList.add(data);
		}
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				String str = writeOnlineFile(onlineRingList);
				Logger.debug(TAG, "append to online data, name:" + data.name);
				HttpRequestUtil.addUserFavorite(data.rid, str);
			}
		});
	}

	/**
	 * Posts onDDListLoaded with 0 to OBSERVER_LIST_DATA. Logout and the server merge send the same
	 * notice.
	 */
	private void notifyListChanged(){
		EventCenter.getInstance().postToObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
			@Override
			public void call() {
				observer.onDDListLoaded(FavoriteRingList.this, 0);
			}
		});
	}

	// 按倒序取铃声，最新添加的在前
	public RingData getRing(int index) {
		// For example, with 5 rings, index 0 returns the element at position 4 and index 4 returns
		// position 0. Any other index returns null.
		if (index >= 0 && index < currentRingList.size()) {
			return currentRingList.get(size() - 1 - index);
		}
		return null;
	}

	/**
	 * onCreate and onUpgrade are empty, so the table exists only after createTable runs. Each
	 * method opens the database and closes it again before returning.
	 */
	private class UserRingDbHelper extends SQLiteOpenHelper {
		private static final String TABLE_NAME = "user_ring_table";
		private final String LOG_TAG = "UserRingDB";

		public UserRingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase)
		{
		}


		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
		{

		}

		public void loadAll(ArrayList<RingData> out) {
			if (out == null) return;

			SQLiteDatabase db = getReadableDatabase();

			if (db == null)  {
				return;
			}

			// SELECT * is read by column position, so the indexes below depend on createTable's
			// column order: 0 is id, 1 is rid, and so on through 11 for price. Ordering by id
			// returns rows in insertion order.
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC", null);
			if (c != null) {
				while (c.moveToNext()) {
					RingData ring = new RingData();

					ring.name = c.getString(2);
					ring.artist = c.getString(3);

					ring.baiduURL = "";
					ring.cid = c.getString(7);
					ring.duration = c.getInt(4);
					ring.hasmedia = c.getInt(9);
					ring.playcnt = c.getInt(6);
					ring.price = c.getInt(11);
					ring.rid = c.getString(1);
					ring.score = c.getInt(5);
					ring.singerId = c.getString(10);
					ring.valid = c.getString(8);

					out.add(ring);
				}

				c.close();
			}

			db.close();
		}

		public void deleteByRid(String rid) {
			SQLiteDatabase db = null;

			try {
				db = getWritableDatabase();

				// The rid is passed as a bound argument rather than placed in the SQL text.
				db.execSQL("delete from " + TABLE_NAME + " where rid=?", new Object[]{rid});
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if (db != null) {
					db.close();
				}
			}
		}

		public void insert(RingData ring) {
			SQLiteDatabase db = null;

			try {
				db = getWritableDatabase();

				// String values are quoted with sqlEscapeString and ints are written as text. Any
				// exception, such as a missing table, is ignored, and the insert is skipped.
				db.execSQL("insert into " + TABLE_NAME + " (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, " +
					"has_media, singer_id, price)" + "VALUES (" +
					DatabaseUtils.sqlEscapeString(ring.rid) + "," +
					DatabaseUtils.sqlEscapeString(ring.name) + "," +
					DatabaseUtils.sqlEscapeString(ring.artist) + "," +
					Integer.toString(ring.duration) + "," +
					Integer.toString(ring.score) + "," +
					Integer.toString(ring.playcnt) + "," +
					DatabaseUtils.sqlEscapeString(ring.cid) + "," +
					DatabaseUtils.sqlEscapeString(ring.valid) + "," +
					Integer.toString(ring.hasmedia) + "," +
					DatabaseUtils.sqlEscapeString(ring.singerId) + "," +
					Integer.toString(ring.price) + ");"
				);
			}
			catch(Exception e) {
			}
			finally {
				if (db != null) {
					db.close();
				}
			}
		}

		public boolean tableExists() {
			boolean bExists = false;
			SQLiteDatabase db = null;

			try {
				db = getReadableDatabase();

				// Counts the rows in sqlite_master for this table name. Any exception makes the
				// result false.
				Cursor c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='" + TABLE_NAME + "' ", null);
				if (c.moveToNext()) {
					int count = c.getInt(0);
					if (count > 0) {
						bExists = true;
					}
				}
			}
			catch(Exception e) {
				bExists = false;
			}
			finally {
				if (db != null) {
					db.close();
				}
			}

			return bExists;
		}

		/**
		 * Returns false for null and true for an empty list without opening the database. All
		 * inserts run in one transaction, so any failure rolls every insert back and returns
		 * false. The finally block closes the database in both cases.
		 */
		public boolean insertAll(ArrayList<RingData> ringList) {
			if (ringList == null) return false;
			if (ringList.size() == 0) return true;

			boolean bSuccess = true;
			SQLiteDatabase db = getWritableDatabase();

			db.beginTransaction();
			try {
				for (RingData ring : ringList) {
					db.execSQL("insert into " + TABLE_NAME + " (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, " +
						"has_media, singer_id, price)" + "VALUES (" +
						DatabaseUtils.sqlEscapeString(ring.rid) + "," +
						DatabaseUtils.sqlEscapeString(ring.name) + "," +
						DatabaseUtils.sqlEscapeString(ring.artist) + "," +
						Integer.toString(ring.duration) + "," +
						Integer.toString(ring.score) + "," +
						Integer.toString(ring.playcnt) + "," +
						DatabaseUtils.sqlEscapeString(ring.cid) + "," +
						DatabaseUtils.sqlEscapeString(ring.valid) + "," +
						Integer.toString(ring.hasmedia) + "," +
						DatabaseUtils.sqlEscapeString(ring.singerId) + "," +
						Integer.toString(ring.price) + ");"
					);
				}

				db.setTransactionSuccessful();
				return true;
			}
			catch (Exception e) {
				bSuccess = false;
			}
			finally {
				db.endTransaction();
				db.close();
			}

			return bSuccess;

		}

		// 创建用户铃声表，如果已经存在则不再创建
		public void createTable() {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// IF NOT EXISTS makes repeat calls harmless. The column order here is the one that
				// loadAll's indexes rely on.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"rid VARCHAR, " +
						"name VARCHAR, " +
						"artist VARCHAR, " +
						"duration INTEGER, " +
						"score INTEGER, " +
						"play_count INTEGER, " +
						"cailing_id VARCHAR, " +
						"cailing_valid_date VARCHAR, " +
						"has_media INTEGER, " +
						"singer_id VARCHAR, " +
						"price INTEGER" +
						");");
				Logger.debug(LOG_TAG, "Create cailing_id_table");
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.error(LOG_TAG, "Create cailing_id_table failed!");
			}

			db.close();
		}
		// 删除用户铃声表
		public void dropTable() {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				// Without IF EXISTS, dropping a missing table throws an SQLException, which is
				// caught here.
				db.execSQL("DROP TABLE " + TABLE_NAME + ";");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Does nothing. Removal goes through the delete overloads instead.
	 */
	@Override
	public void del(int index) {

	}

	@Override
	public int size(){
        return currentRingList.size();
	}

    /**
     * refreshData and reloadData do nothing. The lists are reloaded only through initData and the
     * user-center events.
     */
    @Override
    public void refreshData() {

    }

    @Override
	public String getBaseURL() {
		return null;
	}

    @Override
    public String getListId() {
        return LIST_ID;
    }

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_favorite;
	}

	/**
	 * Returns false because the whole list is held in memory and there is no paging.
	 */
	@Override
	public boolean hasMoreData() {
		return false;
	}

	/**
	 * Stays true until initData's posted callback sets dataLoaded.
	 */
	@Override
	public boolean isRetrieving() {
		return !this.dataLoaded;
	}

	@Override
	public void retrieveData() {
		// Replays the list-data notice through sendToObservers once the data is loaded. Before
		// that it does nothing, because initData's own completion notifies OBSERVER_USER_RING
		// instead.
		if (this.dataLoaded) {
			EventCenter.getInstance().sendToObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>() {
				@Override
				public void call() {
					observer.onDDListLoaded(FavoriteRingList.this, 0);
				}
			});
		}
	}

	@Override
	public void reloadData() {

	}
}
