/*
 * Declares the operations on the user's ring lists and collected wallpapers: adding and deleting
 * rings by object, position, id or batch, which list is meant being given by the id strings
 * defined here, managing collect and wallpaper entries, finding a ring, and returning a list as a
 * DDList; isLoading and isReady report load state.
 */
package com.soldaren.mod.collect;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.core.ModuleListener;

import java.util.Collection;
import java.util.List;

/**
 * 用户铃声列表管理。包括
 * MAKE_LIST：用户制作的铃声列表
 * COLLECT_LIST：用户收藏铃声列表
 * DOWNLOAD_LIST：用户下载铃声列表
 * FAVORITE_LIST：用户点赞铃声列表
 * 以及收藏的壁纸列表。
 */
public interface UserRingListMgr extends ModuleListener {
  /**
   * Ids for choosing a list through this interface; DOWNLOAD_LIST is not the id DownloadRingList
   * reports from getListId.
   */
  String FAVORITE_LIST = "favorite_ring_list";
  String MAKE_LIST = "make_ring_list";
  String COLLECT_LIST = "collect_ring_list";
  String COLLECT_PHOTO_LIST = "collect_photo_list";
  String DOWNLOAD_LIST = "download_ring_list";

  boolean addRing(RingData ring, String listId);
  boolean addRingUnique(RingData ring, String listId);
  boolean deleteRing(String listId, RingData ring);
  boolean deleteRing(String listId, List<RingData> ringList);
  boolean deleteRingAt(String listId, int pos);
  boolean deleteRingById(String ringId, String listId);
  boolean deleteRing(String listId, Collection<Integer> pos);

  boolean addCollect(CollectData ring);
  boolean deleteCollect(CollectData ring);
  boolean deleteCollectAt(int pos);
  boolean deleteCollect(Collection<Integer> pos);
  boolean deleteCollectById(String collectName);
  boolean deleteCollect(List<CollectData> collectList);
  boolean addWallpaper(WallpaperData ring);
  boolean deleteWallpaper(WallpaperData wallpaperData);
  boolean deleteWallpaperAt(int pos);
  boolean deleteWallpaper(Collection<Integer> pos);
  boolean deleteWallpaper(List<WallpaperData> wallpaperList);

  boolean isWallpaperAt(int pos);

  RingData findRing(String ringId);

  DDList getList(String id);
  DDList getCollectList();
  DDList getWallpaperList();

  boolean isLoading();
  boolean isReady();
}
