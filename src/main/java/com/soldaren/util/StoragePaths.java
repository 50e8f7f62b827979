/*
 * Turns integer kind codes into directory and file paths, rooted either at the external storage
 * root or at the app's external cache directory, and creates directories on demand. Both roots are
 * resolved lazily, only while external storage is mounted, and are memoized once found. getDirPath
 * and getFilePath memoize each path in an array indexed by its code. Directory paths are cached
 * only once both roots are known, so a path built while storage is unavailable is rebuilt on a
 * later call. ensureDefaultDirs makes sure the cache, log and recordings directories exist.
 */
package com.soldaren.util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;

import java.io.File;
import java.io.IOException;

/**
 * 目录管理类。主要用来管理用到的目录。
 */
public class StoragePaths {
    private static final String LOG_TAG = "DirManager";
    /**
     * Kind codes for getDirPath; each is also an index into dirPathCache, so every code must stay
     * below MAX_CACHED_DIRS.
     */
    public static final int DIR_ROOT = 0;           // 存储卡根目录
    public static final int DIR_APP_BASE = 1;       // app基础目录
    public static final int DIR_CACHE = 2;          // 临时文件目录
    public static final int DIR_RECORDINGS = 3;     // 录音文件目录
    public static final int DIR_LOG = 4;            // 日志文件目录
    public static final int DIR_LIB = 5;            // app的lib目录
    public static final int DIR_TEMP = 6;           // 临时文件目录
    public static final int DIR_SPLASH_PIC = 7;     // 闪屏图片目录
    public static final int DIR_SOLDAREN = 8;   // 顶级目录
    public static final int DIR_DOWNLOAD = 9;       // 下载目录
    public static final int DIR_GAME_ACTIVE = 10;   // 小游戏活动目录
    public static final int DIR_VIDEO_CACHE = 11;   // 视频缓存文件夹
    public static final int DIR_SHOW = 12;          // 展示功能的目录
    public static final int DIR_WALLPAPER = 13;     // 壁纸目录
    public static final int DIR_NEWSLIB = 14;       // newslib目录
    public static final int DIR_RING_RECORDINGS = 15;   // 录制的铃声目录
    public static final int DIR_RINGTONE = 16;      // 铃声目录
    public static final int DIR_DOWNLOAD_VIDEO = 17;        // 视频下载目录

    /**
     * Same values as DIR_LIB and DIR_TEMP.
     */
    public static final int LIB_DIR_TYPE = 5;
    public static final int TEMP_DIR_TYPE = 6;

    /**
     * Numerically equal to DIR_ROOT through DIR_LOG, so passing one of these to getDirPath selects
     * that directory.
     */
    public static final int DIR_KIND_ROOT = 0;        // 根目录
    public static final int DIR_KIND_SOFT = 1;        // 软件内部目录
    public static final int DIR_KIND_CACHE_PATH = 2;  // 缓存目录
    public static final int DIR_KIND_RECORD = 3;      // 录音目录
    public static final int DIR_KIND_LOG = 4;         // 日志目录

    /**
     * Length of both path caches; a code of 50 or more, or a negative one, throws at the first
     * array read in getDirPath and getFilePath, before the later bound checks.
     */
    private static final int MAX_CACHED_DIRS = 50;
    /**
     * Public and assignable from outside; once non-null, getCacheRoot returns it without checking
     * storage again.
     */
    public static String cacheRootPath;      // 根目录：我们应用的私有文件夹
    public static String storageRootPath;    // 存储卡根目录
    public static String softCachePath;      // 软件缓存目录
    /**
     * A null entry means the path has not been resolved yet, or was resolved while a root was
     * missing.
     */
    private static String[] dirPathCache = new String[MAX_CACHED_DIRS];
    private static String[] filePathCache = new String[MAX_CACHED_DIRS];

    /**
     * Returns a path ending in the separator, or an empty string for an unknown kind. On a cache
     * miss it builds the path from the current roots, tries to create the directory, and caches it
     * only if the directory exists or was just created and both roots are available. When a root
     * is null, string concatenation puts the text null in front, e.g. nullcache/, and that path is
     * not cached because the root check fails.
     */
    public static String getDirPath(int kindOfDir) {
        String dirPath = dirPathCache[kindOfDir];
        if (dirPath != null) {
            return dirPath;
        }

        dirPath = "";
        switch (kindOfDir) {
            case DIR_ROOT:
                dirPath = getStorageRoot();    // 存储卡根目录
                break;
            case DIR_APP_BASE:
                dirPath = getCacheRoot();
                break;
            case DIR_CACHE:
                dirPath = getCacheRoot() + "cache" + '/';
                break;
            case DIR_RECORDINGS:
                dirPath = getCacheRoot() + "recordings" + '/';
                break;
            case DIR_LOG:
                dirPath = getCacheRoot() + "log" + '/';
                break;
            case DIR_LIB:
                // Built from the parent of the app files directory, so /data/x/files gives
                // /data/x/lib, and the trailing separator is added below; getDir is used only when
                // getFilesDir returns null.
                File libFilesDir = RingDDApp.getInstance().getFilesDir();
                if (libFilesDir != null) {
                    dirPath = FileUtils.getParentPath(libFilesDir.getAbsolutePath()) + File.separator + "lib";
                } else {
                    File defaultLibDir = RingDDApp.getInstance().getDir("lib",
                            Context.MODE_PRIVATE);
                    if (defaultLibDir != null) {
                        dirPath = FileUtils.getParentPath(defaultLibDir.getAbsolutePath()) + File.separator + "lib";
                    }
                }
                break;
            case DIR_TEMP:
                dirPath = getCacheRoot() + "temp" + '/';
                break;
            case DIR_WALLPAPER:
                dirPath = getCacheRoot() + "wallpaper" + '/';
                break;
            case DIR_SPLASH_PIC:
                dirPath = getCacheRoot() + "splash_pic" + '/';
                break;
            case DIR_SOLDAREN:
                dirPath = getStorageRoot() + "soldaren" + '/';
                break;
            case DIR_DOWNLOAD:
                dirPath = getStorageRoot() + "soldaren/laidianhh/download" + '/';
                break;
            case DIR_GAME_ACTIVE:
                dirPath = getStorageRoot() + "MelnoDexGame/active" + '/';
                break;
            case DIR_VIDEO_CACHE:
                dirPath = getCacheRoot() + "cache/video" + '/';
                break;
            case DIR_SHOW:
                dirPath = getStorageRoot() + "soldaren/laidianhh/show" + '/';
                break;
            case DIR_NEWSLIB:
                dirPath = getCacheRoot() + "newslib" + '/';
                break;
            case DIR_RING_RECORDINGS:
                dirPath = getStorageRoot() + "soldaren/laidianhh/recordings" + '/';
                break;
            case DIR_RINGTONE:
                dirPath = getStorageRoot() + "soldaren/laidianhh/ringtone" + '/';
                break;
            case DIR_DOWNLOAD_VIDEO:
                dirPath = getCacheRoot() + "download/video" + '/';
                break;
            default:
                break;
        }

        // 如果目录不是以"/"结尾，则增加之
        if (!TextUtils.isEmpty(dirPath) && !dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        // 确保目录能够正常创建
        if (dirPath != null) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                try {
                    if (dir.mkdirs()) {
                        // 创建成功。同时如果根目录或cache目录存在，才缓存，防止在SD卡加载失败时缓存临时数据。
                        // 这样后面SD卡加载成功后，就能使用真正的SD卡目录了
                        if (kindOfDir < MAX_CACHED_DIRS && getStorageRoot() != null
                                && getCacheRoot() != null) {
                            dirPathCache[kindOfDir] = dirPath;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An already existing directory is cached under the same condition as one just
                // created.
                if (kindOfDir < MAX_CACHED_DIRS && getStorageRoot() != null
                        && getCacheRoot() != null) {
                    dirPathCache[kindOfDir] = dirPath;
                }
            }
            if (DIR_VIDEO_CACHE == kindOfDir && dir.exists()) {
                // don't allow mediascanner to find any media in this directory.
                String noMediaPath = dirPath.endsWith(File.separator) ? dirPath
                        : dirPath + File.separator;
                noMediaPath += MediaStore.MEDIA_IGNORE_FILENAME;
                File noMediaFile = new File(noMediaPath);
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dirPath != null ? dirPath : "";
    }

    /**
     * Maps file codes 0 to 6 to paths: 0 and 1 under the cache root, 2 to 6 under the storage
     * root's laidianhh folder. Unlike getDirPath it creates nothing. It caches any result,
     * including the empty path for an unknown code, as long as the cache root is known.
     */
    public static String getFilePath(int kindOfFile) {
        String filePath = filePathCache[kindOfFile];
        if (filePath != null) {
            return filePath;
        }
        String firstClassCachePath = getCacheRoot();
        filePath = "";
        switch (kindOfFile) {
            case 0:
                filePath = firstClassCachePath + "config.tmp";
                break;
            case 1:
                filePath = firstClassCachePath + "adconfig.tmp";
                break;
            case 2:
                filePath = getStorageRoot() + "soldaren/laidianhh/make_ring.xml";
                break;
            case 3:
                filePath = getStorageRoot() + "soldaren/laidianhh/user_ring.xml";
                break;
            case 4:
                filePath = getStorageRoot() + "soldaren/laidianhh/collect_ring.xml";
                break;
            case 5:
                filePath = getStorageRoot() + "soldaren/laidianhh/download_ring.xml";
                break;
            case 6:
                filePath = getStorageRoot() + "soldaren/laidianhh/collect_photo.xml";
                break;
            default:
                break;
        }
        if (kindOfFile < MAX_CACHED_DIRS && !StringUtils.isEmpty(firstClassCachePath)) {
            filePathCache[kindOfFile] = filePath;
        }
        return filePath;
    }

    /**
     * Returns true only when the cache, log and recordings directories all exist after this call;
     * getDirPath has already tried to create each one, so mkdirs here is a second attempt, and
     * isDirectory rejects a plain file at that path.
     */
    public static boolean ensureDefaultDirs() {
        // 先获取root目录
        if (cacheRootPath == null) {
            cacheRootPath = getCacheRoot();
        }

        // 建立默认目录
        File dir = new File(getDirPath(DIR_CACHE));
        boolean cachePathExists = (dir.isDirectory() || dir.mkdirs());

        dir = new File(getDirPath(DIR_LOG));
        boolean logPathExists = (dir.isDirectory() || dir.mkdirs());

        dir = new File(getDirPath(DIR_RECORDINGS));
        boolean recPathExists = (dir.isDirectory() || dir.mkdirs());

        if (cachePathExists && logPathExists && recPathExists) {
            return true;
        }
        return false;
    }

    /**
     * Memoized only on success. While storage isn't mounted it returns null and checks again on
     * the next call. The trailing "/" matters because callers append names directly, e.g. root +
     * "soldaren/".
     */
    private static String getStorageRoot() {
        if (storageRootPath == null) {
            // 只有在外部存储加载的情况下，才加载外部存储目录
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                if (path != null) {
                    // 必须以"/"结尾
                    storageRootPath = path.toString() + "/";
                }
            }
        }
        return storageRootPath;
    }

    /**
     * Resolves the same external cache directory as getCacheRoot but memoizes it in softCachePath;
     * the path is kept only if it is already a directory or mkdirs creates it, otherwise the next
     * call tries again.
     */
    private static String getSoftCacheDir() {
        if (softCachePath == null) {
            // 只有在外部存储加载的情况下，才加载外部存储目录
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File path = RingDDApp.getContext().getExternalCacheDir();
                if (path != null) {
                    // 必须以"/"结尾
                    String tempPath = path.toString() + "/";
                    Logger.debug(LOG_TAG, "DirManager: soft dir = " + tempPath);
                    File dir = new File(tempPath);
                    if (!dir.isDirectory()) {
                        if (dir.mkdirs()) {
                            softCachePath = tempPath;
                        }
                    } else {
                        softCachePath = tempPath;
                    }
                }
            }
        }
        return softCachePath;
    }

    /**
     * Root for most app directories. Unlike getStorageRoot, it memoizes only after the directory
     * exists or is created, so a failed mkdirs leaves it null and the next call retries.
     */
    private static String getCacheRoot() {
        if (cacheRootPath == null) {
            // 只有在外部存储加载的情况下，才加载外部存储目录
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File path = RingDDApp.getContext().getExternalCacheDir();
                if (path != null) {
                    // 必须以"/"结尾
                    String tempPath = path.toString() + "/";
                    Logger.debug(LOG_TAG, "DirManager: soft dir = " + tempPath);
                    File dir = new File(tempPath);
                    if (!dir.isDirectory()) {
                        if (dir.mkdirs()) {
                            cacheRootPath = tempPath;
                        }
                    } else {
                        cacheRootPath = tempPath;
                    }
                }
            }
        }
        return cacheRootPath;
    }

    /**
     * Also reports false when reading the storage state throws; it caches nothing, so each call
     * reflects the current mount state.
     */
    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            String externalStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                mounted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounted;
    }
}
