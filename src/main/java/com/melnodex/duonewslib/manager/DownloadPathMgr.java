/*
 * Holds one shared map from long ids to file paths, where each id keeps its first path until that
 * path is read once. putPath ignores empty paths and any later path for an id already present.
 * containsPath scans every stored value for an exact match.
 */
package com.melnodex.duonewslib.manager;

import android.support.v4.util.LongSparseArray;

import com.soldaren.util.StringUtils;

public class DownloadPathMgr {
  private static final String TAG = "DownloadPathMgr";
  private LongSparseArray<String> paths = new LongSparseArray<>();

  public static DownloadPathMgr getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private static class SingletonHolder {
    private static DownloadPathMgr INSTANCE = new DownloadPathMgr();
  }

  public void putPath(long key, String path) {
    if (StringUtils.isEmpty(path)) {
      return;
    }
    String p = paths.get(key);
    if (StringUtils.isEmpty(p)) {
      paths.put(key, path);
    }
  }

  /**
   * Reading removes the entry, so a second getPath for the same id returns null unless putPath
   * stored a path again.
   */
  public String getPath(long key) {
    String p = paths.get(key);
    if (!StringUtils.isEmpty(p)) {
      paths.remove(key);
    }
    return p;
  }

  public boolean containsPath(String path) {
    if (StringUtils.isEmpty(path)) {
      return false;
    }
    for (int i = 0; i < paths.size(); i++) {
      String p = paths.valueAt(i);
      if (StringUtils.isEmpty(p)) {
        continue;
      }
      if (p.equals(path)) {
        return true;
      }
    }
    return false;
  }
}
