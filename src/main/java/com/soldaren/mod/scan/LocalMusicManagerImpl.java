/*
 * Finds audio files on the device and publishes them as sorted ring lists. A scan thread reads
 * MediaStore audio rows and keeps those whose files exist, exceed the size floor, are not hidden,
 * have a listed extension and are not in an excluded directory. It then walks a fixed set of music
 * folders for files the database lacked and reads their tags directly. Both sets are sorted by
 * name and handed, with the favorite list's locally present rings, to an EventCenter post that
 * swaps the stored lists and then notifies OBSERVER_SCAN_MUSIC observers. The constructor also
 * registers for download cache events, so removing a favorite's cache entry refreshes the favorite
 * list the same way.
 */
package com.soldaren.mod.scan;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.CacheListener;
import com.soldaren.listener.LoadListener;
import com.soldaren.mod.collect.FavoriteRingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PinyinUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * 本地音乐搜索类
 */
public class LocalMusicManagerImpl implements CacheListener, LocalMusicScanner {
  private String logTag = "ScanMusicMgrImpl";
  private boolean scanning;   // 是否正在扫面的状态
  private boolean stopRequested;  // 是否要求停止扫描
  private boolean scanFinished; // 是否完成了扫描
  private ArrayList<RingData> scannedRings = new ArrayList<>();   // 扫面到的Ring列表
  private ArrayList<RingData> favoriteRings = new ArrayList<>(); // 用户收藏列表中本地存在的ring列表

  /**
   * Extensions are matched with a substring test on this string, so ".aac" is accepted because it
   * occurs at index 4.
   */
  private String audioExtensions = ".mp3.aac"; // 要扫描的文件类型，包括后缀名

  // 要扫描的音乐类文件夹
  private String[] musicFolders = {
          "kgmusic/download",
          "KuwoMusic/music",
          "netease/cloudmusic/Music",
          "qqmusic/song",
          "i音乐/歌曲",
          "xiami/audios"
  };
  /**
   * Display labels matched to musicFolders by index, so both arrays must keep the same length and
   * order.
   */
  private String[] folderLabels = {
          "酷狗音乐",
          "酷我音乐",
          "网易云音乐",
          "QQ音乐",
          "VIVO音乐",
          "虾米音乐"
  };

  /**
   * A file must be strictly larger than this: 128 bytes is rejected and 129 accepted.
   */
  private static final int MIN_FILE_SIZE = 128; // 最小文件大小128个字节

  /**
   * Only ever added to by getScannedPaths, so it keeps directories from every earlier call as well
   * as the current results.
   */
  private HashSet<String> scannedPaths = new HashSet<>();  // 已经扫描过的路径
  /**
   * Entries are compared exactly against a file's parent path with "/" appended, so each must end
   * in a slash. Only media database rows are checked against this set, not the folder walk.
   */
  private HashSet<String> excludedPaths = new HashSet<>(); // 排除路径
  /**
   * Filled with the paths of database rows that passed validation, so the folder walk can skip
   * them and avoid duplicates; cleared at the start of each database pass.
   */
  private HashSet<String> scanPaths = new HashSet<>(); // 媒体数据库中已有的文件路径
  public LocalMusicManagerImpl() {
    excludedPaths.add(StoragePaths.getDirPath(3));
    excludedPaths.add(StoragePaths.getDirPath(2));
    excludedPaths.add(StoragePaths.getDirPath(8) + "CailingDD/cache/");
    excludedPaths.add(StoragePaths.getDirPath(8) + "CailingDD/recordings/");
    excludedPaths.add(StoragePaths.getDirPath(8) + "Wallpaper/Ring/cache/");
    excludedPaths.add(StoragePaths.getDirPath(0) + "CailingMelnodex/cache/");

    // Registration makes onCacheRemoved fire for this instance.
    DownloadManager downloadManager = DownloadManager.getInstance(RingDDApp.getContext());
    downloadManager.addListener(this);
  }

  /**
   * 获取搜索到的本地音乐铃声
   */
  @Override
  public ArrayList<RingData> getScannedRings() {
    // Returns the stored list itself; each finished scan replaces the reference rather than
    // changing the list.
    return scannedRings;
  }


  /**
   * 获取被加入用户列表的本地音乐铃声
   */
  @Override
  public ArrayList<RingData> getFavoriteRings() {
    return favoriteRings;
  }


  /**
   * 获取所有的搜索本地文件夹
   */
  @Override
  public ArrayList<ScanFolder> getScanFolders() {
    // A folder is listed only if it exists and has at least one entry of any kind, subdirectories
    // included.
    ArrayList<ScanFolder> folders = new ArrayList<>();
    for (int i = 0; i < musicFolders.length; i++) {
      String musicPath = StoragePaths.getDirPath(0) + musicFolders[i];
      if (FileUtils.isFileExists(musicPath)) {
        File dirFile = new File(musicPath);
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
          ScanFolder folder = new ScanFolder();
          folder.path = musicPath;
          folder.name = folderLabels[i];
          folders.add(folder);
        }
      }
    }

    return folders;
  }

  /**
   * 获取所有已经搜索到的音乐所在的文件夹路径
   */
  @Override
  public HashSet<String> getScannedPaths() {
    // Adds the parent directory of each current result to the accumulated set.
    for (RingData ring: scannedRings) {
      String parentPath = FileUtils.getParentPath(ring.localPath);
      scannedPaths.add(parentPath);
    }
    return scannedPaths;
  }

  /**
   * 获取该文件夹下的本地音乐
   */
  @Override
  public ArrayList<RingData> getRingsInFolder(String path) {
    ArrayList<RingData> rings = new ArrayList<>();
    for (RingData ring : scannedRings) {
      // Plain prefix match on the stored path, so files in nested subfolders of the given path are
      // included too.
      if (ring.localPath.startsWith(path)) {
        rings.add(ring);
      }
    }
    return rings;
  }


  /**
   * 开始搜索
   */
  @Override
  public void startScan() {
    // Only the flag is checked, and it is set inside the thread's run; otherwise each call starts
    // a new ScanThread.
    if (scanning) {
      Logger.debug(logTag, "is scaning music");
      return;
    } else {
      new ScanThread().start();
    }
  }

  /**
   * 停止搜索
   */
  @Override
  public void stopScan() {
    // Read only by the database loop condition; the folder walk, sort and publishing still run, so
    // a stopped scan publishes the rows read so far plus the folder results.
    stopRequested = true;
  }

  /**
   * 是否完成搜索
   */
  @Override
  public boolean isScanFinished() {
    return scanFinished;
  }

  @Override
  public void onCacheAdded(RingCacheData cacheData) {

  }

  @Override
  public void onCacheRemoved(RingCacheData cacheData) {
    // The favorite list is looked up by key and cast; the refresh runs only when the removed
    // entry's rid is one of its ids.
    final FavoriteRingList favoriteList = (FavoriteRingList) ModMgr.getUserListMgr().getList("favorite_ring_list");
    if (favoriteList.containsId(cacheData.rid)) {
      Logger.debug(logTag, "current down finish ring belong to favorite");
      // Runs the favorite-list lookup off the calling thread. A null result changes nothing and
      // sends no notification; otherwise the swap and notification go through EventCenter.post.
      ThreadUtils.execute(new Runnable() {
        @Override
        public void run() {
          try {
            final ArrayList<RingData> rings =
                    favoriteList.getLocalExistingRings();

            if (rings != null) {
              EventCenter.getInstance().post(new EventCenter.EventRunnable() {
                @Override
                public void call() {
                  favoriteRings = rings;
                  EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
                    @Override
                    public void call() {
                      observer.onLoadEnd();
                    }
                  });
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  @Override
  public void onCacheProgress(RingCacheData cacheData, int percent) {

  }

  @Override
  public void onCacheStarted(RingCacheData cacheData) {

  }

  @Override
  public void onCacheFailed(RingCacheData cacheData) {

  }

  @Override
  public void onInit() {

  }

  @Override
  public void onRelease() {

  }

  /**
   * 搜索文件夹
   * @param ownScanPaths 已经搜索过的路径
   * @param rings 新扫描到的铃声列表
   */
  private void scanFolders(HashSet<String> ownScanPaths, ArrayList<RingData> rings) {
    // Only direct children of each folder are examined; subdirectories are skipped below.
    for (int i = 0; i < musicFolders.length; i++) {
      String musicPath = StoragePaths.getDirPath(0) + musicFolders[i];
      if (!FileUtils.isFileExists(musicPath)) {
        continue;
      }

      // 文件夹中的文件
      File musicFolder = new File(musicPath);
      File[] fileList = null;
      try {
        fileList = musicFolder.listFiles();
        if (fileList == null) {
          continue;
        }
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      // 遍历文件夹
      for (File file : fileList) {
        if (file.isDirectory()) {
          continue;
        }
        if (audioExtensions.contains(FileUtils.getFileExtension(file.getName()))) {
          try {
            // Files already supplied by the database are skipped so they are not added twice.
            if (!ownScanPaths.contains(file.getAbsolutePath())) {
              Logger.debug(logTag, "sd卡存在，媒体数据库没有， path:" + file.getAbsolutePath());
              // 每个文件使用新的实例，release之后不能再复用
              MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
              mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
              RingData bean = new RingData();
              bean.name = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
              bean.artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
              bean.duration = NumberParser.parseInt(mediaMetadataRetriever
                  .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
              // Duration metadata is milliseconds; integer division gives seconds, so "215000"
              // becomes 215, and missing or unparseable values give 0.
              bean.duration /= 1000;
              bean.localPath = file.getAbsolutePath();
              if (bean.name != null && bean.name.length() > 0) {
                bean.nameAlpha = PinyinUtil.toPinyinInitial(bean.name.charAt(0));
              }
              Logger.debug(logTag, "title:" + bean.name + ",artist:" + bean.artist + ", duration:" + bean.duration);
              rings.add(bean);
              mediaMetadataRetriever.release();
            }
          } catch (Throwable e) {
            e.printStackTrace();
            Logger.error(logTag, "read music tag fail");
          }
        }
      }
    }
  }

  /**
   * Runs one full scan: notify start, read the media database, walk the music folders, sort, then
   * publish through EventCenter.
   */
  private class ScanThread extends Thread {
    @Override
    public void run() {
      Logger.debug(logTag, "begin scan");
      // Flags are reset here, so a stop requested before the thread starts is cleared.
      scanning = true;
      stopRequested = false;
      scanFinished = false;

      long beginTime = System.currentTimeMillis();
      // The start notice is sent straight from this thread, unlike the final result, which goes
      // through post.
      EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
        @Override
        public void call() {
          observer.onLoadStart();
        }
      });


      // 获取媒体数据库
      Cursor cursor = null;
      try {
        // Rows come back ordered by title, but the list is sorted again after the folder walk adds
        // its entries.
        cursor = RingDDApp.getContext().getContentResolver()
            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.MIME_TYPE,
                MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.Media.DATA,}, null, null,
                MediaStore.Audio.AudioColumns.TITLE);
      } catch (SecurityException e) {
        // The cursor stays null after either exception, so the check below sends a second
        // onLoadSuccess with its own message.
        e.printStackTrace();
        Logger.error(logTag, "读取系统Media信息失败，没有获取权限");
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
          @Override
          public void call() {
            observer.onLoadSuccess("not permission to read");
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
          @Override
          public void call() {
            observer.onLoadSuccess("exception");
          }
        });
      }
      // 如果获取媒体数据库失败
      if (cursor == null) {
        // Returns without setting scanFinished or replacing the stored lists, so callers keep the
        // previous results.
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
          @Override
          public void call() {
            observer.onLoadSuccess("query databae return null");
          }
        });
        scanning = false;
        return;
      }

      // 如果媒体数据库中没有音频记录
      if (cursor.getCount() <= 0) {
        // Returns before the folder walk, so with no database rows no files are found by walking
        // and scanFinished stays false.
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
          @Override
          public void call() {
            observer.onLoadEnd();
          }
        });
        cursor.close();
        scanning = false;
        return;
      }

      // 获取媒体数据库数据
      final ArrayList<RingData> rings = new ArrayList<>();
      scanPaths.clear();
      // The stop flag is checked before each row.
      while (cursor.moveToNext() && !stopRequested) {
        RingData bean;
        String artist = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
        String title = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
        int duration = cursor.getInt(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
        String mimeType = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
        String path = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.Media.DATA));
        String isMusic = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
        String isRingtone = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        String isAlarm = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
        String isNotification = cursor.getString(cursor
            .getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));

        // 判断音乐文件是否合格
        if (StringUtils.isEmpty(path)) {
          continue;
        }
        if (!isValidMusicFile(path)) {
          continue;
        }

        // 加入Ring列表
        bean = new RingData();
        bean.name = title;
        bean.artist = artist;
        // Stored as whole seconds: 3599 ms becomes 3.
        bean.duration = duration / 1000;
        bean.localPath = path;
        if (title != null && title.length() > 0) {
          try {
            bean.nameAlpha = PinyinUtil.toPinyinInitial(title.charAt(0));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Recording the path here is what lets scanFolders skip this file.
        scanPaths.add(path);
        rings.add(bean);
      }// 遍历例表
      cursor.close();

      scanFolders(scanPaths, rings);

      // 排序
      Collections.sort(rings, new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {
          return compareByName((RingData) lhs, (RingData) rhs);
        }

        public int compareByName(RingData lhs, RingData rhs) {
          return StringUtils.compareChinese(lhs.name, rhs.name);
        }
      });

      // 检查是否有已经入库了而本地存在的
      ArrayList<RingData> favoriteRingList = new ArrayList<>();
      // Any failure leaves the empty list, so the published favorites are then empty.
      try {
        favoriteRingList = ((FavoriteRingList) ModMgr.getUserListMgr().getList("favorite_ring_list")).getLocalExistingRings();
      } catch (Exception e) {
        e.printStackTrace();
      }

      final ArrayList<RingData> favoriteRings = favoriteRingList;

      // 搜索结束
      EventCenter.getInstance().post(new EventCenter.EventRunnable() {
        @Override
        public void call() {
          scannedRings = rings;
          LocalMusicManagerImpl.this.favoriteRings = favoriteRings;
          // 本地音乐搜索完成
          EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC, new EventCenter.ObserverCallback<LoadListener>() {
            @Override
            public void call() {
              observer.onLoadEnd();
            }
          });
        }
      });
      Logger.info(logTag, "first scan cost time:" + (System.currentTimeMillis() - beginTime));
      scanning = false;
      scanFinished = true;

      // ScanThread is built with no Runnable target, so Thread.run here does nothing.
      super.run();
    }
  }

  /**
   * Checks the cheap file facts first, then the extension, then the exclusion set. For example, a
   * 4000-byte visible ".mp3" in an excluded directory fails only at the last step. Any exception
   * yields false.
   */
  private boolean isValidMusicFile(String path) {
    File file = null;
    try {
      file = new File(path);
      String extension = FileUtils.getFileExtension(path);

      // 先进行最快的判断
      if (!file.exists() ||
              extension == null ||
              file.length() <= MIN_FILE_SIZE ||
              file.isHidden()) {
        return false;
      }

      // 接着判断是否包括在目标后缀中
      if (!audioExtensions.contains(extension)) {
        return false;
      }

      // 检查父目录，是否已经屏蔽
      String parentPath = FileUtils.getParentPath(path) + "/";
      if (excludedPaths.contains(parentPath)) {
        return false;
      }

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }
}
