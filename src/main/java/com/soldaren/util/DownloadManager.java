/*
 * Keeps a local cache of ring audio files: a SQLite table maps each rid to its name, sizes,
 * bitrate, format, source URL and cache file path, and background threads fill those files over
 * HTTP. getSong is the main entry point. It looks up the row, cancels other waiting downloads, and
 * reuses a finished file or one already on disk; otherwise it starts a DownloadThread, whose
 * progress is written back through updateSongInfo and reported to the registered CacheListeners.
 * download copies a finished cache file into a separate directory and adds the ring to a user
 * list, or flags a running thread so the copy happens when that thread finishes. getInstance
 * builds the single instance; if a table from an earlier schema is still present, the constructor
 * starts a CacheCleanThread that renames cache files and empties that table. Database work is
 * serialized by locking on the TAG string, and the thread map by locking on the map itself.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.ExceptionUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.CacheListener;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * onCreate is empty. The resource table is created explicitly by createTable, which the
 * constructor calls, and again at the start of onUpgrade, so on both paths the table exists before
 * any row is read or written.
 */
public class DownloadManager extends SQLiteOpenHelper {
	public static final String DB_NAME = "melnodex.ringtone.database";
	/**
	 * Version 3 is the resource-table schema; onUpgrade copies rows from the version 1 or version
	 * 2 tables into it.
	 */
	public static final int DB_VERSION = 3;
	/**
	 * The two older tables are only read. They are migrated by onUpgrade and later emptied and
	 * dropped by CacheCleanThread; normal operation writes only TABLE_RESOURCE.
	 */
	private static final String TABLE_OLD = "ringtoneduoduo_downloadtable";
	private static final String TABLE_OLD_2 = "ringtoneduoduo_downloadtable_2";
	private static final String TABLE_RESOURCE = "ringtoneduoduo_resourcetable_3";
	/**
	 * Assigned once by getInstance while holding the TAG lock, and never reset afterwards.
	 */
	private static DownloadManager INSTANCE = null;
	/**
	 * Besides tagging logs, this string is the monitor for every database operation of the outer
	 * class. Inside DownloadThread a field with the same name shadows it, but that field is used
	 * there only for logging.
	 */
	private static final String TAG = "DownloadManager";
	/**
	 * State flags passed to notifyListeners. STATE_CANCEL is 0, so it is grouped with the
	 * non-negative states rather than with the errors.
	 */
	private static int STATE_START = 1;
	private static int STATE_PROGRESS = 2;
	private static int STATE_FINISH = 3;
	private static int STATE_CANCEL = 0;
	/**
	 * Every error code is negative; notifyListeners forwards any negative flag to onCacheProgress.
	 * These codes also travel inside DownloadException.
	 */
	private static int ERR_NO_NETWORK = -1; // 无网络
	private static int ERR_GET_URL = -2; // 获取url失败
	private static int ERR_RESERVED_3 = -3;
	private static int ERR_RESPONSE_FORMAT = -4;
	private static int ERR_PARSE = -5; // 解析失败
	private static int ERR_UNKNOWN_HOST = -6;
	private static int ERR_INDEX_OUT_OF_BOUNDS = -7;
	private static int ERR_MALFORMED_URL = -8;
	private static int ERR_IO = -9;
	private static int ERR_HTTP_STATUS = -10;
	private static int ERR_NULL_POINTER = -11;
	private static int ERR_RESERVED_12 = -12;
	private static int ERR_RESERVED_13 = -13;
	private static int ERR_STORAGE = -14; // 文件不正常
	private static int ERR_RESERVED_15 = -15;
	private static int ERR_NO_SPACE = -16;
	private static int ERR_RESERVED_17 = -17;
	private static int ERR_RESERVED_18 = -18;
	/**
	 * Static rid of the ring most recently requested through getSong. clearUnusedRings spares this
	 * rid, and getSong sets it even when the ring has no row yet.
	 */
	private static int currentRid = 0;

	/**
	 * May be null. When set, clearUnusedRings spares the rid it is playing and the anti-steal
	 * request adds its list id; otherwise an empty value is sent.
	 */
	private PlayerService playerService = null;
	private Context context = null;
	/**
	 * Created and started only when the constructor finds an older table; otherwise it stays null.
	 */
	private CacheCleanThread cleanThread = null;
	/**
	 * Download threads call back into these listeners from their own threads. Adding the same
	 * listener twice means it is notified twice.
	 */
	private ArrayList<CacheListener> listeners = new ArrayList<CacheListener>();
	// 正在运行的下载线程，以rid为键
	private HashMap<Integer, DownloadThread> downloadThreads;
	/**
	 * Keyed by rid as text. download fills it when the ring is still being fetched, and
	 * updateSongInfo drains it when a FINISH arrives for that rid.
	 */
	private HashMap<String, RingData> pendingDownloads = new HashMap<String, RingData>();
	/**
	 * Used only as the initial capacity of downloadThreads.
	 */
	private int cacheSize = 10; // downloadThreads的初始容量

	private DownloadManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		downloadThreads = new HashMap<Integer, DownloadThread>(cacheSize);
		this.context = context;
		Logger.debug(TAG, "DownloadManager constructor begins.");
		// In SQLiteOpenHelper, the getWritableDatabase call inside createTable is what runs
		// onUpgrade on an old file. Migrated rows are therefore already in place before the lookup
		// below for the older tables.
		createTable();
		int nTable = 0; // 1:老版本1,2:老版本2
		SQLiteDatabase db;
		// This handle is used only for the sqlite_master lookup and is closed afterwards; later
		// methods open a new one through getWritableDatabase.
		db = getReadableDatabase();
		if (db != null) {
			// sqlite_master lists every table in the file. A non-empty result means the older
			// table is still present, and its surviving rows still need their files renamed.
			String sqlStr = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_OLD + "'";
			Cursor c = db.rawQuery(sqlStr, null);
			// The version 1 table is checked first; the version 2 table is queried only when the
			// first one is missing.
			if (c != null && c.getCount() > 0) {
				nTable = 1;
			} else {
				sqlStr = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_OLD_2 + "'";
				c = db.rawQuery(sqlStr, null);
				if (c != null && c.getCount() > 0) {
					nTable = 2;
				}
			}
			if (c != null) {
				c.close();
			}
			db.close();
		}

		// 创建文件重命名线程
		if (nTable != 0) {
			Logger.debug(TAG, "DownloadManager: rename thread start!");
			String tableName = nTable == 1 ? TABLE_OLD : TABLE_OLD_2;
			cleanThread = new CacheCleanThread(tableName);
			cleanThread.start();
		}
		Logger.debug(TAG, "DownloadManager constructor ends.");
	}

	/**
	 * Null is ignored; the list is not checked for duplicates.
	 */
	public void addListener(CacheListener listener) {
        if(listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Passing null is allowed and only turns off the two uses described on the field.
	 */
	public void setPlayerService(PlayerService service) {
		playerService = service;
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore the argument. The constructor takes TAG again inside createTable, which works because
	 * Java monitors are reentrant for the same thread.
	 */
	public static DownloadManager getInstance(Context context) {
        Logger.debug(TAG, "enter DownloadManger.getInstance.");
        synchronized(TAG) {
			if(INSTANCE == null) {
				INSTANCE = new DownloadManager(context, DB_NAME, null, DB_VERSION);
			} else {
                Logger.debug(TAG, "mThis = " + INSTANCE.toString());
			}
		}
		return INSTANCE;
	}

	/**
	 * Because of IF NOT EXISTS, repeated calls leave an existing table untouched. A failure is
	 * only logged, so later statements fail one by one instead.
	 */
	private void createTable() {
		Logger.debug(TAG, "DownloadManager CreateTable begins.");
		synchronized (TAG){
			SQLiteDatabase db;
			db = getWritableDatabase();
			if (db != null) {
				Logger.debug(TAG, "DownloadManager CreateTable 1");
				try {
					// Every cursor read in this class uses the column order here: 0 id, 1 rid, 2
					// name, 3 artist, 4 album, 5 down_size, 6 total_size, 7 bitrate, 8 format, 9
					// url, 10 path. Adding or reordering columns breaks those index-based reads.
					db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RESOURCE + " " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name VARCHAR, artist VARCHAR, album VARCHAR, down_size INTEGER, total_size INTEGER, bitrate INTEGER, format VARCHAR, url VARCHAR, path VARCHAR);");
					Logger.debug(TAG, "Create " + TABLE_RESOURCE);
				} catch (SQLException e) {
					e.printStackTrace();
					Logger.error(TAG, "Create " + TABLE_RESOURCE + " failed!");
				}
			}
		}
		Logger.debug(TAG, "DownloadManager CreateTable ends.");
	}

	/**
	 * Inserts a row and returns a RingCacheData that mirrors it, including the chosen path; album
	 * is stored but not copied into the result. Returns null, after reporting an error, if the
	 * insert fails or no database handle is available. Callers pass total_size -1 for an unknown
	 * length and 0 bitrate when it is not yet known.
	 */
	public RingCacheData addDownloadInfo(int rid, String name, String artist, String album,
			int down_size, int total_size, int bitrate, String format, String down_url) {
		synchronized (TAG){
			SQLiteDatabase db;
			db = getWritableDatabase();
			if (db != null) {
				// The path is chosen before the insert and with the same handle, so the uniqueness
				// check only sees rows that already exist, never the one being added.
				String path = buildRingPathWithDb(db, name, artist, rid, format);
				// Text values pass through sqlEscapeString, which returns them as quoted SQL
				// literals; the integer values are concatenated directly.
				String sqlStr = "insert into " + TABLE_RESOURCE +
						" (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)" +
						"VALUES (" + rid + "," + DatabaseUtils.sqlEscapeString(name) + ","
						+ DatabaseUtils.sqlEscapeString(artist) + "," + DatabaseUtils.sqlEscapeString(album) + "," +
						Integer.toString(down_size) + "," + Integer.toString(total_size) + "," + bitrate +
						"," + DatabaseUtils.sqlEscapeString(format) + "," + DatabaseUtils.sqlEscapeString(down_url) + "," + DatabaseUtils.sqlEscapeString(path) +
						");";
				Logger.debug(TAG, "SQLITE: " + sqlStr);
				try {
					db.execSQL(sqlStr);
					Logger.debug(TAG, "Success: Add new ring to the table.");
				} catch (SQLException e) {
					e.printStackTrace();
					String info = "addDownloadInfo returns null because fail to insert into resource table!\n" + ExceptionUtils.getStackTraceString(e);
					PhoneUtil.reportError(info);
					Logger.error(TAG, "Database: insert into table FAILED!");
					return null;
				}
				RingCacheData ring = new RingCacheData(name, artist, rid, down_size, total_size, bitrate, format, down_url);
				ring.setPath(path);
				return ring;
			} else {
				String info = "addDownloadInfo returns null because mDB is null!";
				PhoneUtil.reportError(info);
			}
		}
		return null;
	}

	/**
	 * Returns true when the file is already in the download directory, false when there is no
	 * cache row, and otherwise the result of the copy. An unfinished download also returns true,
	 * whether or not a running thread was found to queue it on.
	 */
	public boolean download(RingData ring) {
		Logger.debug(TAG, "download song, name:" + ring.name);
		if (FileUtils.fileExists(ring.localPath)) {
			Logger.debug(TAG, "文件存在, 拷贝到指定目录");
			String src = ring.localPath;
			// The destination is the directory that StoragePaths returns for 9, plus the source
			// file's name, so the same source always maps to the same destination.
			String dest = StoragePaths.getDirPath(9) + FileUtils.getFileName(src);
			Logger.debug(TAG, "src:" + src);
			Logger.debug(TAG, "dest:" + dest);

			// An existing destination counts as success: no copy is made, but the ring is still
			// added to the user list.
			if (FileUtils.fileExists(dest)) {
				Logger.debug(TAG, "dest 已存在，无需拷贝");
				ModMgr.getUserListMgr().addRing(ring, "download_ring_list");
				return true;
			} else {
				File srcFile = new File(src);
				File destFile = new File(dest);
				Logger.debug(TAG, "拷贝文件");
				ModMgr.getUserListMgr().addRing(ring, "download_ring_list");
				// The ring is added to the list before the copy runs, so it stays listed even if
				// the copy fails.
				return FileUtils.copyFile(srcFile, destFile);
			}
		} else {
			RingCacheData cachedRingData = queryRingById(ring.getRid());
			if (cachedRingData == null) {
				return false;
			} else if (cachedRingData.downSize >= cachedRingData.totalSize && cachedRingData.totalSize >= 0) {
				Logger.debug(TAG, "download has finished, 拷贝到指定目录");
				String src = cachedRingData.getSongPath();
				String dest = StoragePaths.getDirPath(9) + FileUtils.getFileName(src);
				Logger.debug(TAG, "src:" + src);
				Logger.debug(TAG, "dest:" + dest);
				if (FileUtils.fileExists(dest)) {
					Logger.debug(TAG, "dest 已存在，无需拷贝");
					ModMgr.getUserListMgr().addRing(ring, "download_ring_list");
					return true;
				} else {
					File srcFile = new File(src);
					File destFile = new File(dest);
					Logger.debug(TAG, "拷贝文件");
					ModMgr.getUserListMgr().addRing(ring, "download_ring_list");
					return FileUtils.copyFile(srcFile, destFile);
				}
			} else {
				Logger.debug(TAG, "download not finish");
				int rid = ring.getRid();
				// A thread whose waiting flag is cleared here is skipped by getSong's cancel loop.
				// The ring is also recorded so that updateSongInfo copies the file when FINISH
				// arrives. If no thread is registered for the rid, nothing is recorded.
				synchronized (downloadThreads) {
					for (Map.Entry<Integer, DownloadThread> entry : downloadThreads.entrySet()) {
						if (entry.getKey() == rid) {
							// 找到了，设置为非等待状态
							entry.getValue().setWaiting(false);
							Logger.debug(TAG, "将铃声添加到等待下载列表");
							pendingDownloads.put(ring.rid, ring);
						}
					}
				}
			}

		}

		return true;
	}

	public void downloadList(List<RingData> ringList) {
		Logger.debug(TAG, "download song list, size:" + ringList.size());
	}

	/**
	 * Removes every row for the rid, duplicates included. The cache file on disk is not touched.
	 */
	public void deleteRecord(int rid) {
		synchronized (TAG){
			SQLiteDatabase db;
			db = getWritableDatabase();
			if (db != null) {
				String sqlStr = "delete from " + TABLE_RESOURCE + " where rid='" + rid + "'";
				try {
					db.execSQL(sqlStr);
					Logger.debug(TAG, "Success: delete ring record from the table.");
				} catch (SQLException e) {
					e.printStackTrace();
					Logger.error(TAG, "Database: exec \"" + sqlStr + "\" FAILED!");
				}
			}
		}
	}

	/**
	 * Returns null for rid 0, a missing row, a query failure, or more than one row. In the
	 * multi-row case every row for the rid is deleted first, so the next getSong starts from a
	 * fresh insert.
	 */
	public RingCacheData queryRingById(int rid) {
		if (rid == 0) {
			return null;
		}

		synchronized (TAG) {
			// A writable handle is opened for a read because deleteRecord may need to delete rows
			// in the duplicate case.
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				try {
					Logger.debug(TAG, "根据Rid，查询数据库记录");
					String sqlStr = "select * from " + TABLE_RESOURCE + " where rid=" + rid + " order by rid;";
					Logger.debug(TAG, sqlStr);
					Cursor c = db.rawQuery(sqlStr, null);
					if (c == null || c.getCount() == 0) {
						if (c != null) {
							c.close();
						}
						Logger.error(TAG, "searchSongById: c == null || c.getCount() == 0");
						return null;
					} else if (c.getCount() != 1) {
						c.close();
						deleteRecord(rid);
						Logger.error(TAG, "searchSongById: c.getCount() != 1");
						return null;
					}

					if (c.moveToNext()) {
						// The indices follow the schema in createTable: 1 rid, 5 and 6 sizes, 7
						// bitrate, 8 format, 2 name, 3 artist, 9 url, 10 path.
						int ringId = c.getInt(1);
						int downSize = c.getInt(5);
						int totalSize = c.getInt(6);
						int bitrate = c.getInt(7);
						String songFormat = c.getString(8);
						String name = c.getString(2);
						String artist = c.getString(3);
						String url = c.getString(9);
						String path = c.getString(10);
						c.close();
						Logger.debug(TAG, "searchSongById: rid=" + ringId + ", down_size=" + downSize + ", total_size=" + totalSize +
						", bitrate=" + bitrate + ", format=" + songFormat + ", url=" + url + ", path = " + path);
						RingCacheData ring = new RingCacheData(name, artist, ringId, downSize, totalSize, bitrate, songFormat, url);
						ring.setPath(path);
						return ring;
					} else {
						c.close();
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
					Logger.error(TAG, "searchSongById: database query failed!");
				}
				Logger.error(TAG, "searchSongById: return null");
				return null;
			}
		}
		return null;
	}

	/**
	 * Deletes the row and the cache file of every ring except the one currently playing, the one
	 * last requested through getSong, and those in the favourite list. This includes finished
	 * downloads.
	 */
	public void clearUnusedRings() {
		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				try {
					Logger.debug(TAG, "select * from " + TABLE_RESOURCE + ";");
					Cursor c = db.rawQuery("select * from " + TABLE_RESOURCE + ";", null);
					if (c == null || c.getCount() == 0) {
						if (c != null) {
							c.close();
						}
						Logger.error(TAG, "searchSongById: c == null || c.getCount() == 0");
						return;
					}
					ArrayList<RingCacheData> allUnusedRings = new ArrayList<RingCacheData>();
					while (c.moveToNext()) {
						int ringId = c.getInt(1);
						int downSize = c.getInt(5);
						int totalSize = c.getInt(6);
						String songFormat = c.getString(8);
						String name = c.getString(2);
						String artist = c.getString(3);
						String path = c.getString(10);
						Logger.debug(TAG, "searchSongById: i1=" + ringId + ",i2=" + downSize + ",i3=" + totalSize);
						// 如果正在播放，跳过
						// 如果是当前请求的铃声，跳过
						// 如果是收藏，跳过
						if ((playerService != null && playerService.getCurrentRid() == ringId) ||
								ringId == currentRid || ((com.soldaren.mod.collect.FavoriteRingList) ModMgr.getUserListMgr().getList("favorite_ring_list")).containsRid("" + ringId)) {
							continue;
						}
						RingCacheData ring = new RingCacheData(name, artist, ringId, downSize, totalSize, 0, songFormat, "");
						ring.setPath(path);
						allUnusedRings.add(ring);
					}
					c.close();
					// Rows are collected first and deleted only after the cursor is closed, so the
					// scan never runs against its own deletes.
					for (int i=0; i<allUnusedRings.size(); i++) {
						RingCacheData ring = allUnusedRings.get(i);
						deleteRecord(ring.rid);
						FileUtils.delete(ring.getSongPath());
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
					Logger.error(TAG, "searchSongById: database query failed!");
				}
				Logger.error(TAG, "searchSongById: return null");
				return;
			}
		}
	}

	/**
	 * Writes only down_size. It returns true whenever the statement ran, even if no row had that
	 * rid.
	 */
	public boolean updateDownloadProgress(int downSize, int rid) {
        synchronized(TAG){
            SQLiteDatabase db;
            db = getWritableDatabase();
            if(db != null) {
            	try {
					String sqlStr = "UPDATE " + TABLE_RESOURCE + " SET down_size=" + downSize + " WHERE rid=" + rid;

					Logger.debug(TAG, sqlStr);

					db.execSQL(sqlStr);
					Logger.debug(TAG, "Success:updateDownloadProgress.");
					return true;
				}catch (SQLiteException e){
					e.printStackTrace();
					Logger.error(TAG, "FAIL:updateDownloadProgress.");
					return false;
				}
            }
        }

        return false;
	}

	/**
	 * Same as updateSongInfo, except that path is written too. getSong uses it when it resets a
	 * row for a new format or a missing file, because the cache file name changes in those cases.
	 * rid 0 is rejected.
	 */
	public boolean updateSongInfoWhenFmtChanged(RingCacheData ring) {
		if (ring.rid == 0) {
			return false;
		}

		synchronized (TAG) {
			SQLiteDatabase db;
			db = getWritableDatabase();
			if (db != null) {
				try {
					String sqlStr = "UPDATE " + TABLE_RESOURCE + " SET down_size=" + ring.downSize + "," +
							"total_size=" + ring.totalSize + ",bitrate=" + ring.bitrate + "," +
							"format=" + DatabaseUtils.sqlEscapeString(ring.format) + ",url=" + DatabaseUtils.sqlEscapeString(ring.url) +
							",path=" + DatabaseUtils.sqlEscapeString(ring.getSongPath()) +
							" WHERE rid=" + ring.rid;

					Logger.debug(TAG, sqlStr);

					db.execSQL(sqlStr);
					Logger.debug(TAG, "Success:updateSongInfoWhenFmtChanged.");
					return true;
				} catch (SQLiteException e) {
					e.printStackTrace();
					Logger.error(TAG, "FAIL:updateSongInfoWhenFmtChanged.");
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Writes sizes, bitrate, format and url, but not path. For a FINISH on a rid that download
	 * queued, the file is first copied to the download directory (outside the TAG lock) and the
	 * ring is added to the user list. The queue entry is then removed, so this happens only once
	 * per request.
	 */
	public boolean updateSongInfo(RingCacheData ring, int stateFlag) {
		if (ring.rid == 0) {
			return false;
		}

		//如果下载完毕，并且正在等待，则拷贝到指定目录
		if (stateFlag == STATE_FINISH && pendingDownloads.containsKey("" + ring.rid)) {
			// 文件自动下载完成，拷贝下载完成的文件
			String src = ring.getSongPath();
			String dest = StoragePaths.getDirPath(9) + FileUtils.getFileName(src);
			Logger.debug(TAG, "src:" + src);
			Logger.debug(TAG, "dest:" + dest);

			if (FileUtils.fileExists(dest)) {
				Logger.debug(TAG, "下载完成通知， dest 已存在，无需拷贝");
			} else {
				File srcFile = new File(src);
				File destFile = new File(dest);
				Logger.debug(TAG, "下载完成通知，拷贝文件");
				FileUtils.copyFile(srcFile, destFile);
			}

			ModMgr.getUserListMgr().addRing(pendingDownloads.get("" + ring.rid), "download_ring_list");
			pendingDownloads.remove("" + ring.rid);
		}

		synchronized (TAG) {
			SQLiteDatabase db;
			db = getWritableDatabase();
			if (db != null) {
				try {
					String sqlStr = "UPDATE " + TABLE_RESOURCE + " SET down_size=" + ring.downSize + "," +
							"total_size=" + ring.totalSize + ",bitrate=" + ring.bitrate + "," +
							"format=" + DatabaseUtils.sqlEscapeString(ring.format) + ",url=" + DatabaseUtils.sqlEscapeString(ring.url) +
							" WHERE rid=" + ring.rid;

					Logger.debug(TAG, sqlStr);

					db.execSQL(sqlStr);
					Logger.debug(TAG, "Success:updateSongInfo.");
					return true;
				} catch (SQLiteException e) {
					e.printStackTrace();
					Logger.error(TAG, "FAIL:updateSongInfo.");
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when no row uses the path, and also for a null handle or an empty path. A used
	 * path or a query error gives false, so an error makes callers fall back to the rid-suffixed
	 * name.
	 */
	private boolean isPathAvailable(SQLiteDatabase db, String path) {
		if (db == null || path == null || path.length() == 0) {
			return true;
		}

		synchronized (TAG) {
			Cursor c = null;
			try {
				Logger.debug(TAG, "查询数据库中是否存在同名缓存路径");
				String sqlStr = "select * from " + TABLE_RESOURCE + " where path=" +
						DatabaseUtils.sqlEscapeString(path) + " order by rid;";
				Logger.debug(TAG, sqlStr);
				c = db.rawQuery(sqlStr, null);
				if (c == null || c.getCount() == 0) {
					Logger.debug(TAG, "pathAvailable: path not found in database, path is available");
					return true;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.error(TAG, "pathAvailable: SQLiteException, happens");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		Logger.error(TAG, "pathAvailable: not available, exception happens or path has been used");
		return false;
	}

	/**
	 * Builds a cache path from the sanitized name and artist. For example, "A/B  C" becomes "AB C"
	 * before sanitizeName runs. A null part still enters the base as the text "null", because of
	 * Java string concatenation: name "X" with a null artist gives "X_null". The base is cut to
	 * 100 characters. If the resulting path is already in the table, "_rid" is appended without
	 * checking again. When both name and artist are empty, the file is named only by rid.
	 */
	private String buildRingPath(String ringName, String ringArtist, int rid, String format) {
		Logger.debug(TAG, "createRingPath， 生成缓存文件路径");

		if ((ringName != null && ringName.length() != 0) || (ringArtist != null && ringArtist.length() != 0)) {
			String sanitizedRingName = null;

			if (ringName != null) {
				sanitizedRingName = ringName
						.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				sanitizedRingName = sanitizedRingName.replaceAll("\\s+", " ");
				sanitizedRingName = PhoneUtil.sanitizeName(sanitizedRingName);
			}
			String sanitizedRingArtist = null;
			if (ringArtist != null) {
				sanitizedRingArtist = ringArtist
						.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				sanitizedRingArtist = sanitizedRingArtist.replaceAll("\\s+", " ");
				sanitizedRingArtist = PhoneUtil.sanitizeName(sanitizedRingArtist);
			}
			String base = sanitizedRingName + '_' + sanitizedRingArtist;
			if (base.length() > 100) {
				base = base.substring(0, 100);
			}
			String prefix = context.getResources()
					.getString(R.string.cache_file_prefix);
			// An empty or null format falls back to the mp3 extension; the same rule is used in
			// every branch below.
			String name = CacheFile.getCacheDir() + prefix + "_" + base + "." + ((format != null && format.length() != 0) ?
					format : "mp3");

			synchronized (TAG) {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && isPathAvailable(db, name)) {
					return name;
				}
			}

			// 拼接Rid号码，生成新的文件名称
			base = base + "_" + rid;
			name = CacheFile.getCacheDir() + prefix + "_" + base + "." + ((format != null && format.length() != 0) ?
					format : "mp3");

			return name;
		} else {
			String fmt = "";
			if (format != null && format.length() != 0) {
				fmt = format;
			} else {
				fmt = "mp3";
			}
			return CacheFile.getCacheDir() + rid + "." + fmt;
		}
	}

	/**
	 * Same naming rules as buildRingPath, but with a handle the caller already holds. This lets
	 * addDownloadInfo and CacheCleanThread use it while they are inside their own TAG block;
	 * isPathAvailable still takes TAG, which is reentrant.
	 */
	private String buildRingPathWithDb(SQLiteDatabase db, String ringName, String ringArtist, int rid, String format) {
		Logger.debug(TAG, "createRingPath， 生成缓存文件路径");

		if ((ringName != null && ringName.length() != 0) || (ringArtist != null && ringArtist.length() != 0)) {
			String sanitizedRingName = null;

			if (ringName != null) {
				sanitizedRingName = ringName
						.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				sanitizedRingName = sanitizedRingName.replaceAll("\\s+", " ");
				sanitizedRingName = PhoneUtil.sanitizeName(sanitizedRingName);
			}
			String sanitizedRingArtist = null;
			if (ringArtist != null) {
				sanitizedRingArtist = ringArtist
						.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				sanitizedRingArtist = sanitizedRingArtist.replaceAll("\\s+", " ");
				sanitizedRingArtist = PhoneUtil.sanitizeName(sanitizedRingArtist);
			}
			String base = sanitizedRingName + '_' + sanitizedRingArtist;
			if (base.length() > 100) {
				base = base.substring(0, 100);
			}
			String prefix = context.getResources()
					.getString(R.string.cache_file_prefix);
			String name = CacheFile.getCacheDir() + prefix + "_" + base + "." + ((format != null && format.length() != 0) ?
					format : "mp3");

			if (isPathAvailable(db, name)) {
				return name;
			}

			// 拼接Rid号码，生成新的文件名称
			base = base + "_" + rid;
			name = CacheFile.getCacheDir() + prefix + "_" + base + "." + ((format != null && format.length() != 0) ?
					format : "mp3");

			return name;
		} else {
			String fmt = "";
			if (format != null && format.length() != 0) {
				fmt = format;
			} else {
				fmt = "mp3";
			}
			return CacheFile.getCacheDir() + rid + "." + fmt;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Runs from inside getWritableDatabase when the stored version is lower. It copies old rows
	 * into the new table but leaves the old tables in place; the constructor then sees them and
	 * CacheCleanThread renames the files and drops the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(TAG, "database upgrade begins!");
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RESOURCE + " " + "(id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name VARCHAR, artist VARCHAR, album VARCHAR, down_size INTEGER, total_size INTEGER, bitrate INTEGER, format VARCHAR, url VARCHAR, path VARCHAR);");
			Logger.debug(TAG, "onUpgrade: Create " + TABLE_RESOURCE);
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.error(TAG, "Create database failed!");
			return;
		}
		// From version 1, only completed rows (down_size equal to total_size) are copied. They get
		// a fixed bitrate of 128000, format mp3, an empty url, and a path from oldGetSongPath with
		// no format.
		if (oldVersion == 1) {
			try {
				Logger.debug(TAG, "select * from " + TABLE_OLD + ";");
				Cursor c = db.rawQuery("select * from " + TABLE_OLD + ";", null);
				if (c == null) {
					Logger.error(TAG, "onUpgrade: c == null");
					return;
				}
				while (c.moveToNext()) {
					int ringId = c.getInt(1);
					String name = c.getString(2);
					String artist = c.getString(3);
					String album = c.getString(4);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					String path = RingCacheData.oldGetSongPath(ringId, null);
					if (downSize == totalSize) {
						/*
						 * download finished
						 */
						String sqlStr = "insert into " + TABLE_RESOURCE + " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)" +
								"VALUES (" + ringId + "," + DatabaseUtils.sqlEscapeString(name) + "," + DatabaseUtils.sqlEscapeString(artist) + "," +
								DatabaseUtils.sqlEscapeString(album) + "," + Integer.toString(downSize) + "," + Integer.toString(totalSize) + "," +
								128000 + ",'mp3',''," + DatabaseUtils.sqlEscapeString(path) + ");";
						Logger.debug(TAG, "SQLITE: " + sqlStr);
						try {
							db.execSQL(sqlStr);
							Logger.debug(TAG, "onUpgrade: Success: Add new ring to the table.");
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.error(TAG, "onUpgrade: Database: insert into table FAILED!");
						}
					}
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.error(TAG, "onUpgrade: database operation failed!");
			}
		} else if (oldVersion == 2) {
			try {
				Logger.debug(TAG, "select * from " + TABLE_OLD_2 + ";");
				Cursor c = db.rawQuery("select * from " + TABLE_OLD_2 + ";", null);
				if (c == null) {
					Logger.error(TAG, "onUpgrade: c == null");
					return;
				}
				while (c.moveToNext()) {
					int ringId = c.getInt(1);
					String name = c.getString(2);
					String artist = c.getString(3);
					String album = c.getString(4);
					int downSize = c.getInt(5);
					int totalSize = c.getInt(6);
					int bitrate = c.getInt(7);
					String songFormat = c.getString(8);
					String url = c.getString(9);
					String path = RingCacheData.oldGetSongPath(ringId, songFormat);

					String sqlStr = "insert into " + TABLE_RESOURCE +
							" (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)" +
							"VALUES (" + ringId + "," + DatabaseUtils.sqlEscapeString(name) + "," +
							DatabaseUtils.sqlEscapeString(artist) + "," +
							DatabaseUtils.sqlEscapeString(album) + "," + downSize + "," +
							totalSize + "," + bitrate +
							"," + DatabaseUtils.sqlEscapeString(songFormat) +
							"," + DatabaseUtils.sqlEscapeString(url) + "," +
							DatabaseUtils.sqlEscapeString(path) + ");";
					Logger.debug(TAG, "SQLITE: " + sqlStr);
					try {
						db.execSQL(sqlStr);
						Logger.debug(TAG, "onUpgrade: Success: Add new ring to the table.");
					} catch (SQLException e) {
						e.printStackTrace();
						Logger.error(TAG, "onUpgrade: Database: insert into table FAILED!");
					}
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				Logger.error(TAG, "onUpgrade: database operation failed!");
			}
		}

	}

	/**
	 * Returns a RingCacheData for the rid in the wanted format, either already complete or with a
	 * DownloadThread started to fill it. It returns null only when a new row cannot be inserted.
	 * The result always carries the request's carrier and URL fields through copyRingInfo.
	 */
	public RingCacheData getSong(RingData ring, String fmtWanted) {
		Logger.info(TAG, "getsong, rid:" + ring.getRid() + ", fmtWanted:" + fmtWanted + ", name:" + ring.name);
		RingCacheData song = null;
		RingCacheData result = null;
		int rid = ring.getRid();
		String name = ring.name;
		String artist = ring.artist;

		song = queryRingById(rid);
		// Set before anything else, so clearUnusedRings spares this rid even if the rest of the
		// call fails.
		currentRid = rid;
		// 取消其它处于等待状态的下载线程；Rid相同的线程只在未取消且格式不符时取消
		synchronized(downloadThreads) {
			Iterator<Map.Entry<Integer, DownloadThread>> iter = downloadThreads.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DownloadThread> entry = iter.next();
				// 找到当前正在下载的歌曲的下载线程不取消。其它的线程需要尝试取消
				if ((int) (entry.getKey()) == rid) {
					if (!entry.getValue().isCancelled()) {
						if (song != null && song.format.equalsIgnoreCase(fmtWanted)) {
							// 当前正在下载，下载不能停止。
							Logger.debug(TAG, "getSong, song is in downloading and NOT CANCEL!, return current");
							copyRingInfo(ring, song);
							return song;
						} else {
							if (song != null) {
								Logger.debug(TAG, "getSong, song is in downloading, but down format is:" + song.format + ", fmtWanted is:" + fmtWanted + ", so cancel down thread");
							} else {
								Logger.debug(TAG, "getSong, song from db is null, cancel down thread");
							}
							DownloadThread thread = entry.getValue();
							// Even for the requested rid, only a waiting thread is cancelled. A
							// non-waiting one keeps running, and any new thread for this rid will
							// wait for it to end in run.
							if (thread.isWaiting()) {
								thread.setCancelled(true);
							}
						}
					}
				} else {
					DownloadThread thread = entry.getValue();
					if (thread.isWaiting()) {
						thread.setCancelled(true);
					}
				}
			}
		}

		// 如果数据库中记录的格式与请求的格式不一致，需要重新下载。但是如果数据库中记录的缓存文件已经下载完成，
		// 则直接使用；如果数据库中记录的缓存文件没有下载完成，则需要从数据库中删除该缓存文件记录，重新下载
		if (song != null && song.format != null && !song.format.equalsIgnoreCase(fmtWanted)) {
			Logger.debug(TAG, "数据库中保存资源与请求资源格式不一致");
			// A complete file in the old format is kept and used as is. For example, a finished
			// aac row still serves a request for mp3.
			if (song.downSize == song.totalSize && song.totalSize > 0) {
				Logger.debug(TAG, "本地数据库已经记录存在下载完成的媒体文件，直接使用，" +
						" format:" + song.format + ", fmtWanted:" + fmtWanted);
			}
			else {
				Logger.debug(TAG, "数据库中记录的格式与要求的格式不一致，并且没有下载完成，从数据库删除这个资源记录，" +
						" format:" + song.format + ", fmtWanted:" + fmtWanted);
				// The row is deleted but the partial file is left alone; song becomes null, so the
				// branch further down inserts a fresh row.
				deleteRecord(rid);
				song = result = null;
			}
		}

		// Only a row that has a format and a known bitrate is reused. A row still at bitrate 0
		// falls through to the reset in the else branch.
		if (song != null && !TextUtils.isEmpty(song.format) && song.bitrate != 0) {
			// 数据库中找到该缓存记录。检查文件是否存在。如果文件不存在，将其down_size和total_size
			// 的值重置，它们将被重新下载
			copyRingInfo(ring, song);
			// A missing file resets the row to 0 of unknown size under a newly built path, and
			// that path is written to the table so the new thread downloads to it.
			if (!(new File(song.getSongPath())).exists()) {
				Logger.debug(TAG, "本地文件被删除了，更新数据库，重新下载");
				song.downSize = 0;
				song.totalSize = -1;
				song.format = fmtWanted;
				song.bitrate = 0;
				song.url = "";
				song.setPath(buildRingPath(ring.name, ring.artist, ring.getRid(), fmtWanted));
				updateSongInfoWhenFmtChanged(song);
			}
			// An unfinished row starts a new thread, which resumes at down_size through the Range
			// header. A finished row with its file present is returned without network work.
			if (!(song.downSize >= song.totalSize && song.totalSize >= 0)) {
				DownloadThread downThread = new DownloadThread(song);
				downThread.start();
			} else {
				Logger.debug(TAG, "已下载完成，使用本地缓存文件");
			}
			result = song;
		} else {
			// 数据库中没有可用的缓存信息
			String songPath = buildRingPath(name, artist, rid, fmtWanted);
			String altFormat = null, altSongPath = null;
			if (fmtWanted.equalsIgnoreCase("mp3")) {
				altFormat = "aac";
				altSongPath = FileUtils.removeExtension(songPath) + "." + altFormat;
			} else {
				altFormat = "mp3";
				altSongPath = FileUtils.removeExtension(songPath) + "." + altFormat;
			}
			if (song == null) {
				FileUtils.AudioInfo retBatrate = null;
				// A file already on disk at the expected path is registered as complete, with its
				// byte size used as both down_size and total_size. If the bitrate cannot be read
				// from the file, 96000 is used.
				if (FileUtils.fileExists(songPath)) {
					long fileSize = FileUtils.getFileSize(songPath);
					retBatrate = FileUtils.getAudioInfo(songPath);
					int bitrate;
					if (retBatrate != null && retBatrate.bitrate > 0) {
						bitrate = retBatrate.bitrate;
					} else {
						// 如果文件识别不出来编码码率，默认为96kbps
						bitrate = 96000;
					}

					//存储为原来的资源
					song = addDownloadInfo(rid, name, artist, "", (int) fileSize,
							(int) fileSize, bitrate, fmtWanted, "");
					if (song != null) {
						Logger.debug(TAG, "本地文件存在，不需下载，直接返回本地信息, format:" + fmtWanted);
						return song;
					}
				} else if (FileUtils.fileExists(altSongPath)) {
					long fileSize = FileUtils.getFileSize(altSongPath);
					retBatrate = FileUtils.getAudioInfo(altSongPath);
					int bitrate;
					if (retBatrate != null && retBatrate.bitrate > 0) {
						bitrate = retBatrate.bitrate;
					} else {
						// 如果文件识别不出来编码码率，默认为96kbps
						bitrate = 96000;
					}

					//存储为原来的资源
					song = addDownloadInfo(rid, name, artist, "",
							(int) fileSize, (int) fileSize, bitrate, altFormat, "");
					if (song != null) {
						Logger.debug(TAG, "本地文件存在，不需下载，直接返回本地信息, format:" + altFormat);
						return song;
					}
				} else {
					// With no file on disk, the new row records 0 bytes of unknown length (-1) and
					// bitrate 0; the thread fills in the real values when it connects.
					song = addDownloadInfo(rid, name, artist, "", 0, -1, 0,
							fmtWanted, "");
					if (song == null) {
						return null;
					}
				}
			} else {
				// A row without a usable format or bitrate is reset in place to the wanted format
				// and the new path, and then downloaded again.
				song.format = fmtWanted;
				song.totalSize = -1;
				song.downSize = 0;
				song.bitrate = 0;
				song.url = "";
				song.setPath(songPath);
				updateSongInfoWhenFmtChanged(song);
			}
			// The carrier ids and direct URLs are not stored in the table, so they must be copied
			// from the request before the thread reads them.
			copyRingInfo(ring, song);
			DownloadThread downThread = new DownloadThread(song);
			downThread.start();
			result = song;
		}
		return result;
	}

	// 拷贝参数传递过来的ring数据，填充缓存结构
	private void copyRingInfo(RingData ring, RingCacheData song) {
		song.cid = ring.cid;
		song.hasmedia = ring.hasmedia;
		song.ctcid = ring.ctcid;
		song.cthasmedia = ring.cthasmedia;
		song.cucid = ring.cucid;
		song.cuurl = ring.cuurl;
		song.setBaseUrl(ring.getBaseUrl());
		song.setLowAACBitrate(ring.getLowAACBitrate());
		song.setLowAACURL(ring.getLowAACURL());
		song.setHighAACBitrate(ring.getHighAACBitrate());
		song.setHighAACURL(ring.getHighAACURL());
		song.setMp3URL(ring.getMp3URL());
		song.setMp3Bitrate(ring.getMp3Bitrate());
	}

	/**
	 * Clears the player service and listeners. Running download threads continue, and they still
	 * write START and FINISH to the table.
	 */
	public void release() {
		playerService = null;
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * Migrates the rows of one older table. For each rid it renames the cache file to a name-based
	 * path, updates the path in the resource table, deletes the old row, and finally drops the old
	 * table once it is empty.
	 */
	class CacheCleanThread extends Thread {
		/**
		 * Starts true and becomes false only once run has a database handle. Each exit from run
		 * sets it back to true, so waitForFinish returns at once for a thread that has not
		 * started.
		 */
		public boolean finished = true;
		public boolean stopRequested = false;
		private String tableName = "";
		private SQLiteDatabase db = null;
		private HashSet<String> contactRingPaths;

		public CacheCleanThread(String name) {
			tableName = name;
		}
		
		/**
		 * Sets the stop flag and polls every 100 ms. run checks the flag between rows, so the wait
		 * lasts at most one row's work plus the poll.
		 */
		public void waitForFinish() {
			while (!finished) {
				stopRequested = true;
				try {
					sleep(100);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Collects file paths of custom ringtones set on contacts so that run leaves those files
		 * under their current names. URIs that are null, not playable, the system ringtone
		 * setting, or equal to the actual default are skipped. When no default ringtone exists,
		 * every entry is skipped and the set stays empty. Any exception ends the scan with
		 * whatever was collected so far.
		 */
		private void collectContactRingPaths() {
			Logger.debug(TAG, "getAllContactRingID");
			contactRingPaths = new HashSet<>();
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

			String[] columns = new String[]{
					"contact_id",
					"display_name",
					"custom_ringtone",
					"sort_key",
			};
			ContentResolver cr = context.getContentResolver();
			if (cr == null) {
				return;
			}
			try {
				Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						columns, null, null, "sort_key COLLATE LOCALIZED asc");
				if (cursor == null || !cursor.moveToFirst()) {
					return;
				}

				do {
					String uri = cursor.getString(2);
					if (uri == null || RingtoneManager.getRingtone(context, Uri.parse(uri)) == null ||
							uri.equals("content://settings/system/ringtone") ||
							defaultRingtoneUri == null || uri.equals(defaultRingtoneUri.toString())) {
						// 跳过默认铃声和系统铃声
						continue;
					}
					String filePath = null;
					String[] proj = {"_data"};
					// Each ringtone URI is resolved through its _data column to a file path, which
					// is the form stored in the path column.
					Cursor cursor2 = cr.query(Uri.parse(uri), proj, null, null, null);
					if (cursor2 != null) {
						int column_index = cursor2.getColumnIndexOrThrow("_data");
						cursor2.moveToFirst();
						filePath = cursor2.getString(column_index);
						cursor2.close();
					}

					if (filePath != null) {
						contactRingPaths.add(filePath);
					}
				} while (cursor.moveToNext());
				cursor.close();
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			db = getWritableDatabase();
			if (db == null || tableName == null) {
				return;
			} else {
				finished = false;
			}

			// 获取联系人使用的铃声的路径，这些路径的铃声不需要修改缓存文件名
			collectContactRingPaths();

			// All rids are read first and the cursor is closed before any deletes run on the same
			// table.
			ArrayList<Integer> deleteList = new ArrayList<Integer>();
			try {
				String sqlStr = "select * from " + tableName;
				Cursor c = db.rawQuery(sqlStr, null);
				if (c == null) {
					finished = true;
					return;
				}
				if (c.getCount() == 0) {
					c.close();
					finished = true;
					return;
				}
				while (c.moveToNext()) {
					if (stopRequested) {
						finished = true;
						return;
					}
					int ringId = c.getInt(1);
					deleteList.add(ringId);
				}
				c.close();
			} catch (SQLException e) {
				finished = true;
				return;
			}

			for (int i = 0; i < deleteList.size(); i++) {
				if (stopRequested) {
					finished = true;
					return;
				}
				int rid = deleteList.get(i);
				// The preferences are read again for every rid. A rid matching the selected phone,
				// alarm or notification ring only has its old row deleted, and its file keeps its
				// name.
				String ringPhoneSelect = PrefsUtils.getString(context, "user_ring_phone_select", "");
				String ringAlarmSelect = PrefsUtils.getString(context, "user_ring_alarm_select", "");
				String ringNotifySelect = PrefsUtils.getString(context, "user_ring_notification_select", "");
				if (ringAlarmSelect.equals("" + rid) || ringPhoneSelect.equals("" + rid) ||
						ringNotifySelect.equals("" + rid)) {
					// 来电、闹钟或通知铃声，不处理
					try {
						String sqlStr = "delete from " + tableName +
								" where rid='" + rid + "'";
						db.execSQL(sqlStr);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					continue;
				}
				synchronized (TAG) {
					Cursor c = null;
					try {
						String sqlStr = "select * from " + TABLE_RESOURCE + " where rid=" + rid + " order by rid;";
						c = db.rawQuery(sqlStr, null);
					} catch (SQLiteException e) {
						e.printStackTrace();
					}

					// Without a resource row there is no file to rename, so only the old row is
					// removed.
					if (c == null || c.getCount() == 0) {
						if (c != null) {
							c.close();
						}
						try {
							String sqlStr = "delete from " + tableName +
									" where rid='" + rid + "'";
							db.execSQL(sqlStr);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						continue;
					} else {
						while (c.moveToNext()) {
							String songFormat = c.getString(8);
							String name = c.getString(2);
							String artist = c.getString(3);
							String path = c.getString(10);

							// 联系人设置的铃声的路径不修改，停止处理这个铃声
							if (contactRingPaths.contains(path)) {
								// A contact's custom ringtone keeps its path. The old row for this
								// rid is still deleted after the loop.
								break;
							}
							// The current row's own path is already in the table, so if the
							// name-based path equals it, the rid suffix is added. The table is
							// updated only when the rename succeeds.
							String bestPath = buildRingPathWithDb(db, name, artist, rid, songFormat);

							if (FileUtils.renameFile(path, bestPath)) {
								try {
									String sqlStr = "UPDATE " + TABLE_RESOURCE + " SET " +
											"path=" + DatabaseUtils.sqlEscapeString(bestPath) +
											" WHERE rid=" + rid;
									db.execSQL(sqlStr);
								} catch (SQLiteException e) {
									e.printStackTrace();
								}

							}
						}
						c.close();
					}
				}
				try {
					String sqlStr = "delete from " + tableName +
							" where rid='" + rid + "'";
					db.execSQL(sqlStr);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			try {
				// The table is dropped only when empty. A run stopped early leaves rows behind,
				// and the next construction finds the table and resumes with those rows.
				long count = DatabaseUtils.queryNumEntries(db, tableName);
				if (count == 0) {
					db.execSQL("DROP TABLE " + tableName + ";");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			finished = true;
		}
	}

	/**
	 * Fetches one RingCacheData into its cache file. waiting starts true; getSong cancels waiting
	 * threads, and download clears the flag to protect a thread. cancelled is checked at several
	 * points and changes how notifyListeners reports.
	 */
	class DownloadThread extends Thread {
		private final String TAG = "DownloadThread";
		/**
		 * Sentinel used when the response has no content length. Totals are then reported as -1
		 * until FINISH, which uses the bytes actually read.
		 */
		private static final int UNKNOWN_SIZE = 1000000000;
		private RingCacheData ringData = null;
		private boolean cancelled = false; // 标识这个线程是否取消
		private boolean waiting = true; // 标识这个线程是否处于等待状态

		/**
		 * Result values sent with the analytics event in logRingDown.
		 */
		private String RESULT_SUCCESS = "success";
		private String RESULT_NO_NETWORK = "no_network";
		private String RESULT_GET_URL_FAILED = "get_url_failed";
		private String RESULT_BUILD_CONNECTION_FAILED = "build_connection_failed";
		private String RESULT_FILE_NOT_FOUND = "ringdown_fail_file_not_found";
		private String RESULT_IO_EXCEPTION = "ringdown_fail_io_exception";
		private String RESULT_DISK_NO_SPACE = "ringdown_fail_disk_io_no_space";


		public DownloadThread(RingCacheData ringData) {
			this.ringData = ringData;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void setWaiting(boolean waiting) {
			this.waiting = waiting;
		}

		public boolean isWaiting() {
			return waiting;
		}

		@Override
		public void start() {
			super.start();
		}

		/**
		 * Negative stateFlag values are error codes and reach listeners only while not cancelled.
		 * START and FINISH are always written to the database, even after a cancel. A cancel of a
		 * cancelled thread writes progress instead of notifying, but only when the ring carries a
		 * format (a cancel before connecting does not). PROGRESS is never written here.
		 */
		private void notifyListeners(ArrayList<CacheListener> listeners, RingCacheData ring, int stateFlag) {
			if (listeners != null) {
				if (stateFlag < 0) {
					if (!cancelled) {
						for (CacheListener listener : listeners) {
							listener.onCacheProgress(ring, stateFlag);
						}
					}
				} else {
					if (stateFlag == STATE_CANCEL) {
						if (!cancelled) {
							for (CacheListener listener : listeners) {
								listener.onCacheFailed(ring);
							}
						} else if (!TextUtils.isEmpty(ring.format) && (ring.totalSize > 0 || ring.downSize > 0)) {
							// 如果缓存文件记录在数据库中，并且状态发生了变化，则更新数据库
							updateSongInfo(ring, stateFlag);
						}
					} else if (stateFlag == STATE_PROGRESS) {
						if (!cancelled) {
							for (CacheListener listener : listeners) {
								listener.onCacheAdded(ring);
							}
						}
					} else if (stateFlag == STATE_FINISH) {
						// The row is written before listeners are told, so a listener that
						// re-queries by rid sees the final sizes.
						updateSongInfo(ring, stateFlag);
						if (!cancelled) {
							for (CacheListener listener : listeners) {
								listener.onCacheRemoved(ring);
							}
						}
					} else if (stateFlag == STATE_START) {
						updateSongInfo(ring, stateFlag);
						if (!cancelled) {
							for (CacheListener listener : listeners) {
								listener.onCacheStarted(ring);
							}
						}
					}
				}
			}
		}

		/**
		 * Removes the entry only if it still points to this thread, so a newer thread that
		 * replaced it for the same rid stays registered.
		 */
		private void removeFromThreads() {
			// 从线程列表中删除自己
			synchronized (downloadThreads) {
				if (downloadThreads.get(ringData.rid) == this) {
					downloadThreads.remove(ringData.rid);
				}
			}
		}

		/**
		 * valid is true for URLs taken from the ring's own fields and false for those from the
		 * anti-steal service. A failed connection with a valid link gets one retry with a fresh
		 * anti-steal link.
		 */
		private class DownloadLink {
			public DownloadLink(String url, String format, int bitrate, boolean valid) {
				this.url = url;
				this.format = format;
				this.bitrate = bitrate;
				this.valid = valid;
			}

			String url;
			String format;
			int bitrate;
			boolean valid;
		}

		// 获取当前网络模式下的下载url
		private DownloadLink getAntiStealLink(String reason) throws DownloadException {
			int rid = ringData.rid;
			// 获取铃声地址需要的参数
			int bitrate = ringData.bitrate;
			StringBuilder sb = new StringBuilder();
			// A zero bitrate is sent as an empty br value rather than "0".
			sb.append("&rid=").append(rid)
					.append("&network=").append(NetworkStateUtil.getNetworkTypeName())
					.append("&fmt=").append(ringData.format)
					.append("&br=").append(bitrate == 0 ? "" : bitrate)
					.append("&from=").append(playerService != null ? playerService.getListIdOrEmpty() : "")
					.append("&reason=").append(reason)
					.append("&cdn=").append(DnsDetector.getInstance().getActiveCdnHost());
			String res = HttpRequestUtil.getAntiStealUrl(sb.toString());

			if (StringUtils.isEmpty(res)) {
				Logger.error(TAG, "getAntiStealingLink: (" + rid + "): fail to get ring URL 1.");
				throw new DownloadException(ERR_GET_URL);
			}
			if (cancelled) {
				Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): Cancel 1.");
				// The cancel code travels as the exception's error code; run passes it to
				// notifyListeners, which treats 0 as a cancel, not as an error.
				throw new DownloadException(STATE_CANCEL);
			}
			Logger.debug(TAG, "getAntiStealingLink: (" + rid + ") return res:" + res);

			String[] parts = res.split("\t", 0);

			// 返回三个字段，以\t分隔
			if (parts.length != 3) {
				Logger.error(TAG, "getAntiStealingLink: (" + rid + "): fail to get ring URL 3. ");
				String info1 = "get AntiStealingLink failure!\nparaString = " +
						sb.toString() +
						"\nreturn content = " + res;
				PhoneUtil.reportError(info1);
				throw new DownloadException(ERR_RESPONSE_FORMAT);
			}

			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): bitrate =" + parts[0]);
			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): format =" + parts[1]);
			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): url =" + parts[2]);

			int retBitrate;
			retBitrate = NumberParser.parseInt(parts[0], 0);

			if (retBitrate == 0) {
				Logger.error(TAG, "getAntiStealingLink(" + rid + "): fail to get ring URL 4. ");
				String info2 = "parse Error! NumberformatException." + res;
				PhoneUtil.reportError(info2);
				throw new DownloadException(ERR_PARSE);/* 解析错误 */
			} else if (ringData.format.compareToIgnoreCase(parts[1].toLowerCase()) != 0) {
				// 服务器返回的格式与请求的格式不一致，直接抛异常
				Logger.error(TAG, "getAntiStealingLink: (" + rid + "), mData.format:" + ringData.format);
				String info3 = "format error! \n paraString = " +
						sb.toString() +
						"\nreturn content = " + res;
				PhoneUtil.reportError(info3);
				throw new DownloadException(ERR_PARSE);/* 解析错误 */
			}
			String downUrl = parts[2];
			return new DownloadLink(downUrl, parts[1].toLowerCase(), retBitrate, false);
		}

		/**
		 * needLatest skips the ring's own URLs and always asks the service. An mp3 request, or one
		 * with an empty or null format, tries the ring's mp3 URL, then cuurl at 128000, then the
		 * service. An aac request picks the low-bitrate URL on 2G and the high-bitrate one
		 * otherwise. Any other format, or a missing aac URL, goes to the service.
		 */
		private DownloadLink getDownloadLink(boolean needLatest) throws DownloadException {
			if (needLatest) {
				//重试一次
				return getAntiStealLink("failconnect");
			}
			if (ringData.format == null || ringData.format.equalsIgnoreCase("mp3") || ringData.format.length() == 0) {
				// 铃声为mp3资源，使用mp3
				if (ringData.hasMP3Url()) {
					return new DownloadLink(ringData.getPlayMp3Url(), "mp3", ringData.getMp3Bitrate(), true);
				} else if (!ringData.cuurl.equals("")) {
					// 联通铃声，获取mp3的下载地址
					return new DownloadLink(ringData.cuurl, "mp3", 128000, true);
				} else {
					return getAntiStealLink("wantmp3");
				}
			} else {
				// 非mp3格式
				if (ringData.format.equalsIgnoreCase("aac")) {
					// 根据网络选择低码率或高码率的aac
					if (NetworkStateUtil.isMobile2G()) {
						if (ringData.hasLowAACUrl()) {
							return new DownloadLink(ringData.getPlayLowAACURL(), "aac", ringData.getLowAACBitrate(), true);
						}
					} else {
						if (ringData.hasHighAACUrl()) {
							return new DownloadLink(ringData.getPlayHighAACUrl(), "aac", ringData.getHighAACBitrate(), true);
						}
					}
				}
				return getAntiStealLink("nolink");
			}
		}

		private String getHost(String url) {
			if (StringUtils.isEmpty(url)) {
				return "";
			}
			try {
				return url.substring(url.indexOf("//") + 2, url.indexOf("."));
			} catch (Exception e) {
				return DnsDetector.getInstance().getActiveCdnHost().split("\\.")[0];
			}
		}

		private String cdnErrorKey(String url) {
			return "cdn_build_connection_" + getHost(url);
		}

		/**
		 * Opens a connection that resumes from ringData.downSize through the RANGE header. The
		 * timeout comes from the online config key in seconds: "5" gives 5000 ms, and a missing or
		 * unparsable value gives 8000 ms. Any 2xx status is accepted, and so is a negative one,
		 * which HttpURLConnection returns when the response is not valid HTTP. Other statuses and
		 * the caught exceptions become DownloadException codes.
		 */
		private HttpURLConnection buildConnection(String url) throws DownloadException {
			HttpURLConnection urlConnection = null;
			int downSize = ringData.downSize;
			Logger.debug(TAG, "buildConnection, url = " + url);
			boolean report = false;
			// Only URLs containing both marker substrings send the per-host analytics event in the
			// finally block, and they send it for success as well as failure.
			if (!StringUtils.isEmpty(url) && url.contains("soldaren") && url.contains("cdnring")) {
				report = true;
			}
			HashMap<String, String> event = new HashMap<>();
			String errStr = null;
			try {
				URL ringUrl = new URL(url);
				urlConnection = (HttpURLConnection) ringUrl.openConnection();
				String timeoutStr = OnlineConfigAgent.getInstance().getConfigParams(DownloadManager.this.context, "connect_time_out");
				int timeout = NumberParser.parseInt(timeoutStr, 8) * 1000;

				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				urlConnection.setRequestProperty("Accept-Encoding", "identity");// 请求不压缩数据,这样可以获取到正确的ContentLength
				urlConnection.setRequestProperty("RANGE", "bytes=" + downSize + "-");
				urlConnection.connect();
				int httpStatus = urlConnection.getResponseCode();
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): http status code = " + httpStatus + " ,url = " + url);
				if ((httpStatus >= 200 && httpStatus < 300) || httpStatus < 0) {
					//状态码为20x或小于0，都返回成功
					errStr = "success";
					return urlConnection;
				}
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): http status code error!");
				errStr = "StatusCodeError";
				reportConnectionError(url, "", "", httpStatus, "status code error!");
				event.put("code", "" + httpStatus);
				// This DownloadException is not one of the exception types caught below, so it
				// leaves the method unchanged, after the finally block has sent its event.
				throw new DownloadException(ERR_HTTP_STATUS);

			} catch (UnknownHostException e) {
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): UnknownHostException!");
				errStr = "UnknownHostException";
				reportConnectionError(url, "", "", -1, ExceptionUtils.getStackTraceString(e));
				throw new DownloadException(ERR_UNKNOWN_HOST);
			} catch (IndexOutOfBoundsException e) {
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): IndexOutOfBoundsException!");
				errStr = "IndexOutOfBoundsException";
				reportConnectionError(url, "", "", -1, ExceptionUtils.getStackTraceString(e));
				throw new DownloadException(ERR_INDEX_OUT_OF_BOUNDS);
			} catch (MalformedURLException e) {
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): MalformedURLException!");
				errStr = "MalformedURLException";
				reportConnectionError(url, "", "", -1, ExceptionUtils.getStackTraceString(e));
				throw new DownloadException(ERR_MALFORMED_URL);
			} catch (IOException e) {
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): IOException!" + ExceptionUtils.getStackTraceString(e));
				errStr = "IOException";
				reportConnectionError(url, "", "", -1, ExceptionUtils.getStackTraceString(e));
				throw new DownloadException(ERR_IO);
			} catch (NullPointerException e) {
				Logger.debug(TAG, "downloadSong(" + ringData.rid + "): Null Pointer Exception!");
				errStr = "NullPointerException";
				reportConnectionError(url, "", "", -1, ExceptionUtils.getStackTraceString(e));
				throw new DownloadException(ERR_NULL_POINTER);
			} finally {
				if (report && errStr != null) {
					event.put("res", errStr);
					MobclickAgent.onEvent(RingDDApp.getContext(), cdnErrorKey(url), event);
				}
			}
		}

		private void reportConnectionError(String url, String sdkKey, String info, int respCode, String exceptionStr) {
			MobclickAgent.onEvent(RingDDApp.getContext(), "CONNECTION_ERROR");
		}

		/**
		 * Does nothing for an empty URL, and sends an event only for URLs containing both marker
		 * substrings. The host is read as in getHost and falls back to "error" when substring
		 * throws.
		 */
		private void logRingDown(String result, String url) {
			if (StringUtils.isEmpty(url)) {
				return;
			}
			if (url.contains("soldaren") && url.contains("cdnring")) {
				String host;
				if (StringUtils.isEmpty(url)) {
					host = DnsDetector.getInstance().getActiveCdnHost().split(".")[0];
				} else {
					host = "error";
					try {
						host = url.substring(url.indexOf("//") + 2, url.indexOf("."));
					} catch (Exception e) {
					}
				}
				HashMap<String, String> event = new HashMap<>();
				event.put("res", result);
				Logger.debug(TAG, "logRingDown, key:" + "ring_down_" + host + ", res:" + result);

				MobclickAgent.onEvent(RingDDApp.getContext(), "ring_down_" + host, event);
			}

		}

		/**
		 * The download steps run in this order: register in the thread map, wait for the previous
		 * thread for this rid, check cancel and network, resolve the URL by carrier branch or
		 * getDownloadLink, connect with one retry, then stream to the file. Each exit notifies
		 * listeners, logs the result and calls removeFromThreads.
		 */
		@Override
		public void run() {
			Logger.debug(TAG, "begin running.");
			int rid = ringData.rid;
			DownloadThread thread = null;
			synchronized (downloadThreads) {
				if (downloadThreads.containsKey(rid)) {
					thread = downloadThreads.get(rid);
				}
				downloadThreads.put(rid, this);
			}

			Logger.debug(TAG, "run: 1");
			// Polls every 200 ms until the older thread for the same rid is dead, so two threads
			// never write the same file at once. The new thread is already in the map, so the
			// older one's removeFromThreads leaves it there.
			if (thread != null) {
				while (thread.isAlive()) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Logger.debug(TAG, "run: 2");

			// format starts as mp3, and the cid branch keeps that value. filesize stays -1 until
			// the response length is read.
			int downSize = ringData.downSize, filesize = -1;
			int bitrate = ringData.bitrate;
			String format = "mp3";
			String name = ringData.name;
			String artist = ringData.artist;
			String downUrl = null;

			// 下载开始前，检查取消状态
			if (cancelled) {
				Logger.debug(TAG, "downloadSong(" + rid + "): Cancel 1.");
				// The empty format means notifyListeners neither writes the row nor notifies
				// listeners for this cancel.
				RingCacheData cache = new RingCacheData(name, artist, rid, downSize, -1, bitrate, "", "");
				notifyListeners(listeners, cache, STATE_CANCEL);
				removeFromThreads();
				return;
			}

			// 检查网络是否可用，并重新获取一下网络状态,如果不可用，则返回
			if (!NetworkStateUtil.isNetworkAvailable()) {
				Logger.info(TAG, "downloadSong(" + rid + "): network is unavailable. reget network status");
				NetworkStateUtil.updateNetworkState(RingDDApp.getContext());
				if (!NetworkStateUtil.isNetworkAvailable()) {
					Logger.error(TAG, "downloadSong(" + rid + "): network is unavailable.");
					RingCacheData cache = new RingCacheData(name, artist, rid, downSize, -1, bitrate, "", "");
					notifyListeners(listeners, cache, ERR_NO_NETWORK);
					removeFromThreads();
					logRingDown(RESULT_NO_NETWORK, "");
					return;
				}
			}

			// 获取铃声下载地址。
			DownloadLink downloadLink = null;
			// If the cid lookup returns nothing, downUrl stays null. new URL(null) then throws
			// MalformedURLException in buildConnection, which leads to the retry path below.
			if ((0 == ringData.hasmedia) && (!ringData.cid.equals(""))) {
				Logger.debug(TAG, "缓冲移动彩铃资源，" + "url:" + downUrl);
				String result = HttpRequestUtil.getCmCailingUrl(ringData.cid, false, "ring");
				if (!StringUtils.isEmpty(result)) {
					downUrl = result;
				} else {
					downUrl = null;
				}
				format = "mp3";
				bitrate = 128000;
			} else if ((0 == ringData.cthasmedia) && (!ringData.ctcid.equals(""))) {
				Logger.debug(TAG, "缓冲电信彩铃资源");
				RingAntiStealData result = null;
				// ctcid values starting with 81007 are resolved through CailingManager with the
				// user's phone number and saved as wav; other ctcid values take their URL, bitrate
				// and format from getCtCailingUrl.
				if (!ringData.ctcid.startsWith("81007")) {
					result = HttpRequestUtil.getCtCailingUrl(ringData.ctcid, false);
					if (result != null) {
						downUrl = result.getUrl();
						bitrate = result.getBitrate();
						format = result.getFormat();
					} else {
						downUrl = null;
						format = null;
					}
					Logger.debug(TAG, "电信自有彩铃资源, format:" + format + "," + "url:" + downUrl);
				} else {
					// diy彩铃
					UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
					RequestResults.ChargeResult result2 =
							CailingManager.getInstance().queryRingInfo(ringData.ctcid, user.getPhoneNum());
					if (result2 != null) {
						downUrl = result2.payUrl;
						format = "wav";
					} else {
						downUrl = null;
						format = null;
					}
					Logger.debug(TAG, "电信diy彩铃资源, format:wav, url:" + downUrl);
				}
			} else if (!ringData.cucid.equals("") && !ringData.hasAACUrl() &&
					ringData.cuurl.equals("")) {
				Logger.debug(TAG, "缓冲联通彩铃资源");
				RingAntiStealData result = HttpRequestUtil.getCuCailingUrl(ringData.cucid, false);
				if (result != null) {
					downUrl = result.getUrl();
					bitrate = result.getBitrate();
					format = result.getFormat();
					Logger.debug(TAG, "联通彩铃， format:" + format + ", " + "url:" + downUrl);
				} else {
					RequestResults.ProductResult result2 =
							CucRingService.getInstance().queryRingProduct(ringData.cucid);
					if (result2 != null) {
						downUrl = result2.product.url;
						format = "wav";
					} else {
						downUrl = null;
						format = null;
					}

					Logger.debug(TAG, "联通彩铃， format:wav, url:" + downUrl);
				}
			} else {
				Logger.debug(TAG, "缓冲多多资源");
				try {
					// A DownloadException here may carry STATE_CANCEL, in which case listeners see
					// a cancel rather than an error.
					downloadLink = getDownloadLink(false);
					downUrl = downloadLink.url;
					format = downloadLink.format;
					bitrate = downloadLink.bitrate;
				} catch (DownloadException e) {
					RingCacheData ring = new RingCacheData(ringData.name, ringData.artist, ringData.rid, downSize, -1, bitrate, "", "");
					notifyListeners(listeners, ring, e.errorCode);
					removeFromThreads();
					logRingDown(RESULT_GET_URL_FAILED, "");
					return;
				}
			}

			Logger.debug(TAG, "downloadSong(" + rid + "): start_pos = " + downSize);
			HttpURLConnection urlConnection = null;
			try {
				// The first failure is only logged to analytics; listeners hear about a connection
				// failure only if the retry fails as well.
				urlConnection = buildConnection(downUrl);
			} catch (DownloadException e) {
				Logger.debug(TAG, "buildConnection failed 1");
				logRingDown(RESULT_BUILD_CONNECTION_FAILED, downUrl);
				urlConnection = null;
			}

			// connect阻塞过程中接收到取消事件
			if (cancelled) {
				Logger.debug(TAG, "downloadSong(" + rid + "): Cancel 2.");
				RingCacheData ring = new RingCacheData(name, artist, rid, downSize, -1, bitrate, "", "");
				notifyListeners(listeners, ring, STATE_CANCEL);
				removeFromThreads();
				return;
			}

			// A valid link is replaced by a fresh anti-steal link. An anti-steal link is retried
			// with the same URL. The cid branch and the ctcid branch without the 81007 prefix ask
			// again with true as the second argument. Every other branch reuses the same URL.
			if (urlConnection == null) {
				//重连一次
				if (downloadLink != null && downloadLink.valid) {
					try {
						downloadLink = getDownloadLink(true);
						downUrl = downloadLink.url;
						format = downloadLink.format;
						bitrate = downloadLink.bitrate;
					} catch (DownloadException e) {
						RingCacheData ring = new RingCacheData(ringData.name,
								ringData.artist, ringData.rid, downSize, -1, bitrate, "", "");
						notifyListeners(listeners, ring, e.errorCode);
						removeFromThreads();
						logRingDown(RESULT_GET_URL_FAILED, "");
						return;
					}
				} else if (downloadLink == null) {
					if ((0 == ringData.hasmedia) && (!ringData.cid.equals(""))) {
						String result = HttpRequestUtil.getCmCailingUrl(ringData.cid, true, "ring");
						if (!StringUtils.isEmpty(result)) {
							downUrl = result;
						}
					} else if ((0 == ringData.cthasmedia) && (!ringData.ctcid.equals(""))
							&& !ringData.ctcid.startsWith("81007")) {
						RingAntiStealData result = HttpRequestUtil.getCtCailingUrl(ringData.ctcid, true);
						if (result != null) {
							downUrl = result.getUrl();
							bitrate = result.getBitrate();
							format = result.getFormat();
						}
					}
				}

				try {
					urlConnection = buildConnection(downUrl);
				} catch (DownloadException e) {
					Logger.debug(TAG, "buildConnection failed 2");
					logRingDown(RESULT_BUILD_CONNECTION_FAILED, downUrl);
					RingCacheData ring = new RingCacheData(ringData.name,
							ringData.artist, ringData.rid, downSize, -1, bitrate, "", "");
					notifyListeners(listeners, ring, e.errorCode);
					removeFromThreads();
					return;
				}

				if (cancelled) {
					Logger.debug(TAG, "downloadSong(" + rid + "): Cancel 2.");
					notifyListeners(listeners, new RingCacheData(name, artist,
									rid, downSize, -1, bitrate, "", ""),
							STATE_CANCEL);
					removeFromThreads();
					return;
				}
			}

			Logger.debug(TAG, "downloadSong(" + rid + "): connect finished!");

			// download ring bin file
			InputStream is = null;
			RandomAccessFile out = null;
			int start = 0; // 本次已下载的字节数
			try {
				int count = 0;
				byte buffer[] = new byte[1024];
				if (downSize > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器忽略了RANGE请求，返回完整文件，从头写入
					downSize = 0;
				}
				// The content length is the number of bytes still to come, so the total is
				// filesize + downSize. For example, resuming at 4000 with a 206 reply of length
				// 6000 gives a total of 10000.
				filesize = urlConnection.getContentLength();
				Logger.debug(TAG, "downloadSong(" + rid + "): getContentLength = " + filesize);
				if (filesize <= 0) {
					filesize = UNKNOWN_SIZE;
				}
				// START writes the new format, url, bitrate and total to the row, so a later
				// cancel or resume works from the values this connection returned.
				notifyListeners(listeners, new RingCacheData(name, artist, rid,
								downSize, filesize == UNKNOWN_SIZE ? -1 : filesize + downSize, bitrate, format, downUrl),
						STATE_START);
				Logger.debug(TAG, "downloadSong(" + rid + "): filesize = " + (filesize == UNKNOWN_SIZE ? -1 : filesize + downSize));

				// 将InputStream添加GZIPinputStream的中转处理
				String encoding = urlConnection.getContentEncoding();
				Logger.debug(TAG, "Conent-Encoding:" + encoding);
				if(!StringUtils.isEmpty(encoding) && encoding.toLowerCase().contains("gzip")){
					is = new GZIPInputStream(urlConnection.getInputStream());
				}else{
					is = urlConnection.getInputStream();
				}
				Logger.debug(TAG, "save file path:" + ringData.getSongPath());
				try {
					// On failure the default directories are created and the open is tried once
					// more. A second failure notifies the OBSERVER_APP observers and leaves out
					// null, so the next use of it ends in the generic catch at the bottom with
					// ERR_STORAGE.
					out = new RandomAccessFile(ringData.getSongPath(), "rw");
				} catch (IOException e) {
					e.printStackTrace();
					Logger.error(TAG, "IOException, check melnodex DIR and retry");
					if (StoragePaths.ensureDefaultDirs()) {
						try {
							out = new RandomAccessFile(ringData.getSongPath(), "rw");
						} catch (IOException el) {
							el.printStackTrace();
							Logger.debug(TAG, "inform sd card error!");
							EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP, new EventCenter.ObserverCallback<PlaybackListener>(){
								@Override
								public void call() {
									ob.onError();
								}});
							out = null;
						}
					} else {
						throw e;
					}
				}
				if (filesize != UNKNOWN_SIZE) {
					// The file is extended to its full size only when the length is known;
					// otherwise it grows as blocks are written.
					out.setLength(filesize + downSize);
				}

				out.seek(downSize);
				while (true) {
					count = is.read(buffer, 0, 1024);
					// At end of stream an unknown total is replaced by the bytes actually held.
					// For example, a resume from 4000 that then reads 6000 bytes finishes as 10000
					// of 10000.
					if (count <= 0) {
						Logger.debug(TAG, "downloadSong(" + rid + "): out of read loop.");
						notifyListeners(listeners, new RingCacheData(name, artist,
										rid, downSize + start, filesize == UNKNOWN_SIZE ? downSize + start : downSize
								+ filesize, bitrate, format, downUrl),
								STATE_FINISH);
						out.close();
						urlConnection.disconnect();
						logRingDown(RESULT_SUCCESS, downUrl);
						Logger.debug(TAG, "downloadSong(" + rid + "): download thread end!");
						removeFromThreads();
						return;
					}
					out.write(buffer, 0, count);
					start += count;

					// This record carries a format, so a cancelled thread's notification stores
					// down_size; a later thread for the same rid then resumes from that byte
					// through the Range header.
					if (cancelled) {
						Logger.debug(TAG, "downloadSong(" + rid + "): Cancel 2.");
						notifyListeners(listeners,
								new RingCacheData(name, artist, rid, downSize + start,
										filesize == UNKNOWN_SIZE ? -1
												: downSize + filesize, bitrate, format, downUrl),
								STATE_CANCEL);
						out.close();
						urlConnection.disconnect();
						removeFromThreads();
						return;
					}
					// PROGRESS goes only to listeners. The table keeps the value written at START
					// until a FINISH or a cancel, so down_size there can be behind the bytes
					// already on disk.
					notifyListeners(listeners, new RingCacheData(name, artist,
									rid, downSize + start, filesize == UNKNOWN_SIZE ? -1
							: downSize + filesize, bitrate, format, downUrl),
							STATE_PROGRESS);
				}
			} catch (FileNotFoundException e) {
				Logger.logException(e);
				Logger.debug(TAG, "downloadSong(\" + songid + \"): create file exception");
				notifyListeners(listeners, new RingCacheData(name, artist,
								rid, downSize + start, filesize == UNKNOWN_SIZE ? -1
						: downSize + filesize, bitrate, "", ""),
						ERR_STORAGE);
				logRingDown(RESULT_FILE_NOT_FOUND, downUrl);
				removeFromThreads();
				return;
			} catch (IOException e) {
				Logger.logException(e);
				Logger.debug(TAG, "downloadSong(" + rid + "): notify listener that disk failed!");
				// The partial file is deleted. If the exception message contains "No space left on
				// device", the error is reported as ERR_NO_SPACE; otherwise it is ERR_STORAGE.
				boolean bRes = FileUtils.deleteFile(ringData.getSongPath());
				Logger.debug(TAG, "IOException, 删除本地文件, bRes:" + bRes);
				String exceptionStr = e.getLocalizedMessage();

				notifyListeners(listeners,
						new RingCacheData(name, artist, rid, downSize
								+ start, filesize == UNKNOWN_SIZE ? -1 : downSize
								+ filesize, bitrate, "", ""),
						(exceptionStr != null && exceptionStr.contains("No space left on device")) ? ERR_NO_SPACE : ERR_STORAGE);
				if(exceptionStr != null && exceptionStr.contains("No space left on device")){
					logRingDown(RESULT_DISK_NO_SPACE, downUrl);
				}else {
					logRingDown(RESULT_IO_EXCEPTION, downUrl);
				}
				e.printStackTrace();
				removeFromThreads();
				return;
			} catch (Exception e) {
				Logger.logException(e);
				Logger.debug(TAG, "downloadSong(" + rid + "): notify failed, exception");
				String exceptionStr = e.getLocalizedMessage();
				notifyListeners(listeners,
						new RingCacheData(name, artist, rid, downSize + start,
								filesize == UNKNOWN_SIZE ? -1 : downSize + filesize, bitrate, "", ""),
						(exceptionStr != null && exceptionStr.contains("No space left on device")) ? ERR_NO_SPACE : ERR_STORAGE);
				e.printStackTrace();
				if(exceptionStr != null && exceptionStr.contains("No space left on device")){
					logRingDown(RESULT_DISK_NO_SPACE, downUrl);
				}else {
					logRingDown(this.RESULT_IO_EXCEPTION, downUrl);
				}
				removeFromThreads();
				return;
			}
		}
		
		/**
		 * Carries either a negative error code or STATE_CANCEL; run passes it directly to
		 * notifyListeners as the state flag.
		 */
		private class DownloadException extends Exception {
			int errorCode;

			public DownloadException(int errorCode) {
				super();
				this.errorCode = errorCode;
			}

		}
	}
}
