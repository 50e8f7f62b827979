/*
 * Keeps news items as JSON files named by the hash of a key, and does the disk work on the shared
 * ThreadPool so callers do not block. saveNews turns a NewsBean into JSON and writes it. loadNews
 * reads the same path back, parses it and reports through a CacheCallback on the main handler.
 * Both go through getCacheFilePath, so a bean saved under a key is found only by loading with an
 * equal key.
 */
package com.melnodex.duonewslib.manager;

import android.os.Environment;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.http.ThreadPool;
import com.melnodex.duonewslib.utils.json.JsonParser;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.utils.FileUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.util.StringUtils;

public class CacheMgr {
  private static final String TAG = "CacheMgr";
  private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/duoduonews/newsCache/";

  private CacheMgr() {
  }

  public static void saveString(String key, String value) {
    if (StringUtils.isEmpty(value) || StringUtils.isEmpty(key)) {
      return;
    }
    saveBytes(key, value.getBytes());
  }

  public static void saveBytes(String key, byte[] bytes) {
    if (bytes == null || StringUtils.isEmpty(key)) {
      return;
    }
    ThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Returns at once, because the JSON conversion and the file write run later on a pool thread; a
   * load issued right after may still find the previous file or none.
   */
  public static void saveNews(final String key, final NewsBean news) {
    if (StringUtils.isEmpty(key)) {
      return;
    }
    ThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        String path = getCacheFilePath(key);
        Logger.d(TAG, "run: " + path);
        FileUtils.write(path, JsonParser.getInstance().toJson(news).getBytes());
      }
    });
  }

  /**
   * An empty key reports onFailure at once on the caller's thread; every other outcome is posted
   * to the main handler after the pool thread has read the file.
   */
  public static void loadNews(final String key, final CacheCallback<NewsBean> callback) {
    if (StringUtils.isEmpty(key)) {
      callback.onFailure();
      return;
    }
    ThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        byte[] newsBytes = FileUtils.read(getCacheFilePath(key));
        // A missing file, empty text or JSON that parses to null all fall through to the single
        // onFailure post below.
        if (newsBytes != null) {
          String newsStr = new String(newsBytes);
          if (!StringUtils.isEmpty(newsStr)) {
            final NewsBean newsBean = JsonParser.getInstance().fromJson(newsStr, NewsBean.class);
            if (newsBean != null) {
              DuoNewsLib.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                  callback.onSuccess(newsBean);
                }
              });
              // Without this return the success case would also reach the failure post, and the
              // callback would hear both.
              return;
            }
          }
        }
        DuoNewsLib.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            callback.onFailure();
          }
        });
      }
    });
  }

  private static String getCacheFilePath(String key) {
    // The file name is the key's hashCode appended to the cache directory; a key hashing to -1234
    // gives the directory followed by "-1234". Distinct keys with equal hash codes share one file.
    return DuoNewsLib.getInstance().getNewsCacheDir() + key.hashCode();
  }

  /**
   * Result of loadNews: exactly one of these methods is called for each load.
   */
  public interface CacheCallback<T> {
    void onSuccess(T data);

    void onFailure();
  }
}
