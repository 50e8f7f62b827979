/*
 * Fetches one tab's wallpapers page by page, tracking the next offset, whether a request is
 * running, and whether its result should be dropped. requestPage serves the first page from a
 * cache file for this list id when the device is offline, or when not refreshing and the cache is
 * current for today. Otherwise it asks HttpUtil, and each successful page is cached together with
 * the offset it was fetched at. init must run before any request because it creates the cache.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpCallback;
import com.soldaren.base.mvp.MvpResult;
import com.soldaren.util.PhoneUtil;
import com.soldaren.wallpaper.camera.HttpUtil;
import com.soldaren.wallpaper.camera.WallpaperListCache;
import com.soldaren.wallpaper.camera.WallpaperSources;

import java.util.List;

public class WallpaperListLoader {
    private int offset; // 墙纸列表偏移量
    private String label;
    private int listId;

    /**
     * loading stays true from the start of requestPage until a result arrives, and the presenter
     * refuses new requests meanwhile. cancelled makes late callbacks return early. refreshing
     * records which entry point started the current request.
     */
    private boolean loading;
    private boolean cancelled;
    private boolean refreshing;

    private WallpaperListCache cache;

    void init(String l, int id) {
        label = l;
        listId = id;
        offset = 0;
        loading = false;

        cache = new WallpaperListCache();
        // Each list id gets its own file, so list 3 uses wallpaper_photo_list_3.temp and tabs do
        // not overwrite each other's cached page.
        cache.setFileName("wallpaper_photo_list_" + listId + ".temp");
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * 重新加载列表
     *
     * @param listener 加载回调
     */
    void refresh(MvpCallback<List<WallpaperData>> listener) {
        refreshing = true;
        // Starting at offset 0 with refreshing set means the first page comes from the network
        // while connected.
        requestPage(0, listener);

    }

    /**
     * 加载下一页列表
     *
     * @param listener 加载回调
     */
    void loadMore(MvpCallback<List<WallpaperData>> listener) {
        refreshing = false;
        requestPage(offset, listener);
    }

    /**
     * 加载网络图片，并回调上层UI
     *
     * @param offset   请求的offset
     * @param listener 请求动作的回调接口
     */
    private void requestPage(final int offset, final MvpCallback<List<WallpaperData>> listener) {
        cancelled = false;
        loading = true;
        // The cache is tried only for offset 0. Offline, it is used in either mode; online, it is
        // used only by loadMore and only while the cache is not outdated today. Any offset above 0
        // always goes to the network.
        if ((!PhoneUtil.isNetworkConnected() && offset == 0)      // 无网络且请求首页的情况下，直接读取缓存中的第一页
                || (!refreshing && !cache.isOutdatedToday() && offset == 0)) {    // 今日无刷新的情况下，也是读取缓存中的第一页
            // A null cache result falls through to the network request below.
            final MvpResult<List<WallpaperData>> cacheResult = cache.loadWallpaperList();
            if (cacheResult != null) {
                loading = false;
                // A cached page's type holds the offset it was fetched at, so a page saved at
                // offset 2 makes the next loadMore ask for offset 3.
                this.offset = cacheResult.getType() + 1;
                listener.onResult(cacheResult);
                return;
            }
        }
        HttpUtil.requestWallpaperList(label, 30, offset, listId, WallpaperSources.createSource(),
                new HttpUtil.Callback<MvpResult<List<WallpaperData>>>() {
            @Override
            public void onSuccess(MvpResult<List<WallpaperData>> results) {
                loading = false;
                // loading is cleared before the cancelled check, so a cancelled request does not
                // leave the loader marked as busy.
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onResult(results);
                }
                // The listener is told first, and the offset advances only on code 1, so after a
                // failed page the same offset is requested again.
                if (results != null && results.getCode() == 1) {
                    // 当保存缓存时，保存对应的offset值
                    results.setType(offset);
                    WallpaperListLoader.this.offset = offset + 1;
                    cache.saveWallpaperList(results);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                loading = false;
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    // Failures reach the listener as an error result that carries the message and
                    // status code.
                    listener.onResult(MvpResult.<List<WallpaperData>>error(msg, statusCode));
                }
            }
        });
    }

    /**
     * Only sets a flag that the callbacks check; the next requestPage clears it.
     */
    public void cancel() {
        cancelled = true;
    }
}
