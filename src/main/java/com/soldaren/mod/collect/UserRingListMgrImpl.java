/*
 * Owns one instance of each of five lists and routes each ring call to one of them by comparing
 * the list id with the UserRingListMgr constants; an id a method does not handle gives false or
 * null. onInit must run before any other method, because it creates the lists, registers
 * listeners, posts an onRefresh notice and calls loadAll. onRelease unregisters the favorite and
 * make list listeners again.
 */
package com.soldaren.mod.collect;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.EventCenter.ObserverCallback;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.listener.RingListListener;

import java.util.Collection;
import java.util.List;

public class UserRingListMgrImpl implements UserRingListMgr {
  private static final String TAG = "UserRingListMgrImpl";

  private FavoriteRingList favoriteList;
  private UserCollectPhotoList wallpaperList;
  private UserMakeRingList makeList;
  private UserCollectRingList collectList;
  private DownloadRingList downloadList;
  /**
   * loading is true only between the flag set in onInit and the end of loadAll.
   */
  private boolean loading = false, loaded = false;

  public UserRingListMgrImpl() {}

  @Override
  public void onInit() {
    favoriteList = new FavoriteRingList();
    makeList = new UserMakeRingList();
    collectList = new UserCollectRingList();
    downloadList = new DownloadRingList();
    wallpaperList = new UserCollectPhotoList();

    favoriteList.registerListeners();
    makeList.registerObservers();
    downloadList.isLoading();

    loading = true;
    loaded = false;

    EventCenter.getInstance().postNotify(ObserverType.OBSERVER_USER_RING, new ObserverCallback<RingListListener>() {
      @Override
      public void call() {
        listener.onRefresh();
      }
    });

    // loadAll returns once each list's loading has been started, and DownloadRingList finishes its
    // load on a background thread, so loading turning false does not mean every list is loaded;
    // isReady checks the lists themselves.
    loadAll();
  }

  @Override
  public void onRelease() {
    favoriteList.unregisterListeners();
    wallpaperList.onResume();
    makeList.unregisterObservers();
    downloadList.isReady();
  }

  private void loadAll() {
    favoriteList.initData();
    makeList.loadData();
    collectList.loadFromFile();
    // DownloadRingList's onRelease is its loader, reading the file in the background.
    downloadList.onRelease();
    wallpaperList.loadFromFile();

    loading = false;
    loaded = true;
  }

  @Override
  public boolean isWallpaperAt(int pos) {
    return wallpaperList.containsId(pos);
  }

  /**
   * Only the favorite and make lists take removal by position here; other ids return false.
   */
  public boolean deleteRingAt(String listId, int pos) {
    if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.delete(pos);
    } else if (listId.equals(MAKE_LIST)) {
      return makeList.delete(pos);
    }
    return false;
  }

  @Override
  public boolean deleteRingById(String ringId, String listId) {
    if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.delete(ringId);
    } else if (listId.equals(MAKE_LIST)) {
      return makeList.delete(ringId);
    } else {
      return false;
    }
  }

  @Override
  public RingData findRing(String ringId) {
    // 只在 makelist 中查找
    if (makeList != null && makeList.size() > 0) {
      return makeList.findRingByRid(ringId);
    }
    return null;
  }

  @Override
  public boolean deleteRing(String listId, Collection<Integer> pos) {
    if (listId.equals(MAKE_LIST)) {
      return makeList.delete(pos);
    } else if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.delete(pos);
    }
    return false;
  }

  @Override
  public boolean deleteRing(String listId, List<RingData> ringList) {
    // Batch removal by objects reaches only the favorite list; MAKE_LIST and other ids return
    // false.
    if (listId.equals(MAKE_LIST)) {
      return false;
    } else if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.delete(ringList);
    }
    return false;
  }

  /**
   * COLLECT_PHOTO_LIST is not matched, so the wallpaper list is reached only through
   * getWallpaperList; other ids give null.
   */
  public DDList getList(String id) {
    if (id.equals(FAVORITE_LIST)) {
      return favoriteList;
    } else if (id.equals(MAKE_LIST)) {
      return makeList;
    } else if (id.equals(COLLECT_LIST)) {
      return collectList;
    } else if (id.equals(DOWNLOAD_LIST)) {
      return downloadList;
    } else {
      return null;
    }
  }

  /**
   * A MAKE_LIST ring must be a MakeRingData, otherwise the mismatch is logged and false returned;
   * COLLECT_LIST and other ids also give false.
   */
  public boolean addRing(RingData ring, String listId) {
    if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.addRing(ring);
    } else if (listId.equals(MAKE_LIST)) {
      if (ring instanceof MakeRingData) {
        return makeList.addRing((MakeRingData) ring);
      } else {
        Logger.error(TAG, "add make ring, but data is not makeringdata type");
      }
    } else if (listId.equals(DOWNLOAD_LIST)) {
      return downloadList.addRing(ring);
    }
    return false;
  }

  /**
   * Adds nothing: returns whether the favorite or make list already contains the ring, and false
   * for other ids.
   */
  public boolean addRingUnique(RingData ring, String listId) {
    if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.containsRing(ring);
    } else if (listId.equals(MAKE_LIST)) {
      return makeList.containsRing(ring);
    }
    return false;
  }

  /**
   * Same routing as addRing, including the MakeRingData check for MAKE_LIST, where the ring is
   * passed on uncast.
   */
  public boolean deleteRing(String listId, RingData ring) {
    if (listId.equals(FAVORITE_LIST)) {
      return favoriteList.delete(ring);
    } else if (listId.equals(MAKE_LIST)) {
      if (ring instanceof MakeRingData) {
        return makeList.delete(ring);
      } else {
        Logger.error(TAG, "del make ring, but data is not makeringdata type");
      }
    } else if (listId.equals(DOWNLOAD_LIST)) {
      return downloadList.delete(ring);
    }
    return false;
  }

  public boolean addCollect(CollectData collect) {
    return collectList.add(collect);
  }

  public boolean addWallpaper(WallpaperData data) {
    return wallpaperList.add(data);
  }

  public boolean deleteCollect(CollectData collect) {
    return collectList.delete(collect);
  }

  public boolean deleteCollectAt(int pos) {
    return collectList.delete(pos);
  }

  public boolean deleteCollect(Collection<Integer> pos) {
    return collectList.delete(pos);
  }

  /**
   * Always returns false without touching the collect list.
   */
  public boolean deleteCollectById(String collectName) {
    return false;
  }

  public boolean deleteCollect(List<CollectData> collectList) {
    return this.collectList.delete(collectList);
  }

  public boolean deleteWallpaperAt(int pos) {
    return wallpaperList.delete(pos);
  }

  public boolean deleteWallpaper(WallpaperData wallpaperData) {
    return wallpaperList.delete(wallpaperData);
  }

  public boolean deleteWallpaper(Collection<Integer> pos) {
    return wallpaperList.delete(pos);
  }

  public boolean deleteWallpaper(List<WallpaperData> wallpaperList) {
    return this.wallpaperList.delete(wallpaperList);
  }

  public DDList getCollectList() {
    return collectList;
  }

  public DDList getWallpaperList() {
    return wallpaperList;
  }

  /**
   * Reflects only the flag set around loadAll in onInit.
   */
  public boolean isLoading() {
    return loading;
  }

  public boolean isReady() {
    // True only when the favorite, make, collect and wallpaper lists all report loaded; the
    // download list is not part of this check.
    return favoriteList.isLoaded() && makeList.isLoaded() && collectList.isLoaded()
								&& wallpaperList.isLoaded();
  }
}
