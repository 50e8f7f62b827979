/*
 * Keeps a paged list of followed rings or videos from the server, using two buffers. oldData is
 * the list that continues downward from the top, and newData holds newer items from a refresh that
 * may not yet join up with oldData. refreshType decides which buffer get, size and hasMoreData
 * expose. Each fetch runs in the background and only requests and parses, then posts a Message to
 * handler. On the looper of the thread that built the list, handler changes the buffers and flags,
 * writes the cache file and notifies OBSERVER_LIST_DATA listeners with the message code.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ConcernList implements DDList {
    private static final String TAG = "ConcernRingList";
    /**
     * Set true before each background fetch is started; every handler branch sets it back to
     * false.
     */
    private boolean retrieving = false;
    /**
     * Reset to retData.hasMore after each newer-data fetch. Once it is false, retrieveData in
     * new_refresh mode stops asking for more.
     */
    private boolean newHasMore = true;         //本地刷新数据是否有更多
    private boolean oldHasMore = true;         //从服务器获取数据是否有更多
    private boolean retrieveFailed = false;
    /**
     * Set true only by reloadData. MSG_RETRIEVE_SUCCESS reads it to empty both buffers before
     * appending the fresh page.
     */
    private boolean reloading = false;
    /**
     * Set only after a successful server parse, so data that came from the cache file is not
     * written back again.
     */
    private boolean needCacheWrite = false;
    /**
     * Sent as the pagesize query parameter on every request.
     */
    private static final int PAGE_SIZE = 25;
    private ArrayList<RingData> oldData;        //从服务器获取的数据
    private ArrayList<RingData> newData;        //本地刷新的最新的数据
    private RingListFile cache = null;
    /**
     * Starts at old_refresh. It moves to new_refresh only while refreshed data still has a gap to
     * oldData, and returns to old_refresh once the two are merged or on reload.
     */
    private RefreshType refreshType = RefreshType.old_refresh;    //保存上次刷新的状态
    private String listSuffix = "";

    public enum ConcernType {
        ring, video;
    }

    private ConcernType type;

    private enum RefreshType {
        new_refresh, old_refresh;
    }

    /**
     * common is used both in the cache file name and in getListId, so two lists built with the
     * same common and type share one cache file. appObserver is registered here so that onPrepared
     * can save unmerged newData.
     */
    public ConcernList(String common, ConcernType type) {
        oldData = new ArrayList<RingData>();
        newData = new ArrayList<RingData>();
        if(type == ConcernType.ring)
            cache = new RingListFile("concern_ring_"+common+".tmp");
        else
            cache = new RingListFile("concern_video_"+common+".tmp");

        listSuffix = common;
        this.type = type;
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_APP, appObserver);

    }

    /**
     * Reads only from the buffer chosen by refreshType. It returns null when that buffer is empty;
     * otherwise an out-of-range position throws IndexOutOfBoundsException.
     */
    @Override
    public Object get(int position) {
        if(refreshType == RefreshType.new_refresh) {
            if(newData.size()>0)
               return newData.get(position);
        }else {
            if(oldData.size()>0)
               return oldData.get(position);

        }
        return null;
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public String getListId() {
        if(type == ConcernType.ring)
            return "concern_ring_"+listSuffix;
        else
            return "concern_video_"+listSuffix;

    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_ring_concern;
    }

    /**
     * Follows the same buffer choice as get, so callers index within this count.
     */
    @Override
    public int size() {
        if(refreshType == RefreshType.new_refresh) {
            return newData.size();
        }

        return oldData.size();
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    /**
     * In either mode, an empty buffer gets a first page and a non-empty one gets the next page,
     * but only while that mode's hasMore flag is true. When there is no more, nothing is posted
     * and retrieving stays unchanged.
     */
    @Override
    public void retrieveData() {
        // old_refresh pages backward through oldData: fetchListData for the first page,
        // fetchOlderData after that.
        if(refreshType == RefreshType.old_refresh) {
            Logger.log(TAG,"retrieveData, old refresh type");
            if((oldData == null) || (oldData.size() == 0)) {
                retrieving = true;
                retrieveFailed = false;
                reloading = false;

                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG,"retrieveData, old refresh type, getListData");
                        fetchListData();
                    }
                });
            }
            else if(oldHasMore){
                // oldData is non-empty here, which fetchOlderData needs because it reads the last
                // element.
                retrieving = true;
                retrieveFailed = false;
                reloading = false;

                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG,"retrieveData, old refresh type, getListDataMore");
                        fetchOlderData();
                    }
                });
            }
        }else {
            // new_refresh fills the gap between newData and oldData: fetchNewData while newData is
            // empty, fetchNewDataMore after that.
            Logger.log(TAG,"retrieveData, new refresh type");
            if((newData == null) || (newData.size() == 0)) {
                retrieving = true;
                retrieveFailed = false;
                reloading = false;

                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG,"retrieveData, new refresh type, getNewListData");
                        fetchNewData();
                    }
                });
            }else if(newHasMore) {
                retrieving = true;
                retrieveFailed = false;
                reloading = false;

                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG,"retrieveData, new refresh type, getNewListDataMore");
                        fetchNewDataMore();
                    }
                });
            }

        }
    }

    /**
     * Always asks for items newer than the newest one held, whichever mode is current.
     */
    @Override
    public void refreshData() {
        retrieving = true;
        retrieveFailed = false;
        reloading = false;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetchNewData();
            }
        });
    }

    /**
     * Starts from an empty time range, like a first load. The buffers are cleared only when the
     * result arrives, so a failed reload leaves the old data shown.
     */
    @Override
    public void reloadData() {
        Logger.log(TAG,"reloaddata");
        retrieving = true;
        retrieveFailed = false;
        reloading = true;
        if(cache!=null)
            cache.fileExists();

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetchListData();
            }
        });
    }

    /**
     * Reports the hasMore flag of whichever buffer is currently exposed.
     */
    @Override
    public boolean hasMoreData() {
        if(refreshType == RefreshType.old_refresh) {
            return oldHasMore;
        } else {
            return newHasMore;
        }
    }


    @Override
    public void del(int position) {

    }

    /**
     * Sends tBegin as the newest known date and no tEnd, asking for the newest page above what is
     * held. An empty page is reported as MSG_REFRESH_NO_MORE_DATA rather than as success.
     */
    private void fetchNewData() {
        String tBegin = "";
        String tEnd = "";

        // tBegin取已有数据中最新一条的时间：优先newData，其次oldData
        if(newData.size()>0) {
            tBegin = newData.get(0).date;
            Logger.log(TAG,"getNewListData, tBegin from new refresh data:"+tBegin);
        }else if(oldData.size()>0) {
            tBegin = oldData.get(0).date;
            Logger.log(TAG,"getNewListData, tBegin from old refresh data:"+tBegin);
        }

        // With both buffers empty, tBegin stays "" and the request is unbounded.
        String res = requestRingList(tBegin, tEnd);
        if (StringUtils.isEmpty(res)) {
            Logger.log(TAG,"RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_REFRESH_FAIL);
            return;
        }

        InputStream is = new ByteArrayInputStream(res.getBytes());
        ListContent retData = ListContentParser.parse(is);
        if (retData!=null) {
            if(retData.data.size()>0) {
                Message message = handler.obtainMessage(DataLoadEventHandler.MSG_REFRESH_SUCCESS, retData);
                handler.sendMessage(message);
            }
            else {
                Logger.log(TAG,"refresh data size is 0, no new data");
                handler.sendEmptyMessage(DataLoadEventHandler.MSG_REFRESH_NO_MORE_DATA);
            }

        } else {
            Logger.log(TAG,"RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_REFRESH_FAIL);
        }

    }

    /**
     * Asks for the page that sits between the newest old item and the oldest new item. For
     * example, if oldData starts at date A and newData ends at date B, the request is tb=A&te=B.
     * The result is appended to the end of newData in MSG_RETRIEVE_SUCCESS_MORE.
     */
    private void fetchNewDataMore() {
        String tBegin = "";
        String tEnd = "";
        // tBegin取oldData中最新一条的时间，tEnd取newData中最老一条的时间
        if(oldData!=null&&oldData.size()>0) {
            tBegin = oldData.get(0).date;
        }
        if(newData!=null&&newData.size()>0) {
            tEnd = newData.get(newData.size()-1).date;
        }

        Logger.log(TAG,"getNewListDataMore, tBegin:"+tBegin+", tEnd:"+tEnd);
        String res = requestRingList(tBegin, tEnd);

        if (StringUtils.isEmpty(res)) {
            Logger.log(TAG,"RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_REFRESH_FAIL);
            return;
        }

        InputStream is = new ByteArrayInputStream(res.getBytes());
        ListContent retData = ListContentParser.parse(is);
        if (retData!=null) {
            // Posts even an empty page, because the handler merges the buffers whenever hasMore is
            // false.
            Message message = handler.obtainMessage(DataLoadEventHandler.MSG_RETRIEVE_SUCCESS_MORE, retData);
            handler.sendMessage(message);

        } else {
            Logger.log(TAG,"RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_REFRESH_FAIL);
        }
    }

    /**
     * 从缓存或server获取一页列表数据
     */
    private void fetchListData() {
        // A cache file that has not expired and is non-empty ends the fetch without any network
        // call. An empty or unreadable cache falls through to the server.
        if(cache.isExpired(345600000L)==false) {
            Logger.log(TAG,"CollectList: cache is available! Use Cache!");
            ListContent retData = cache.readList();
            if (retData!=null&&retData.data!=null&&retData.data.size()>0) {
                Logger.log(TAG,"RingList: Read RingList Cache Success!");
                Message message = handler.obtainMessage(DataLoadEventHandler.MSG_RETRIEVE_SUCCESS,retData);
                handler.sendMessage(message);
                return;
            }
        }

        Logger.log(TAG,"cache is out of date or read cache failed!");

        // Both bounds are empty, so the server returns its newest page.
        String tBegin = "";
        String tEnd = "";

        Logger.log(TAG,"get data, tBegin:"+tBegin+", tEnd:"+tEnd);
        String res = requestRingList(tBegin, tEnd);

        if (StringUtils.isEmpty(res)) {
            Logger.log(TAG,"RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_RETRIEVE_FAIL);
            return;
        }

        InputStream is = new ByteArrayInputStream(res.getBytes());
        ListContent retData = ListContentParser.parse(is);
        if (retData!=null) {
            Logger.log(TAG,"list data size = "+retData.data.size());
            // Marks this page to be written to the cache once the handler has merged it into
            // oldData.
            needCacheWrite = true;

            Message message = handler.obtainMessage(DataLoadEventHandler.MSG_RETRIEVE_SUCCESS,retData);
            handler.sendMessage(message);
        } else {
            Logger.log(TAG,"RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");

            handler.sendEmptyMessage(DataLoadEventHandler.MSG_RETRIEVE_FAIL);
        }
    }

    /**
     * Continues oldData downward by sending only tEnd, the date of its last and oldest item. It
     * reuses MSG_RETRIEVE_SUCCESS, which appends to oldData.
     */
    private void fetchOlderData() {
        Logger.log(TAG,"retrieving more data, list size = " + this.oldData.size());
        RingData ringData = this.oldData.get(this.oldData.size() - 1);

        // 获取tend
        String tEnd = ringData.date;

        Logger.log(TAG,"get more data, tend:"+tEnd);
        String httpret = requestRingList("", tEnd);
        if (StringUtils.isEmpty(httpret)) {
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_RETRIEVE_MORE_FAIL);
            return;
        }

        InputStream is = new ByteArrayInputStream(httpret.getBytes());
        ListContent retData = null;
        // A parser index error is treated the same as a null parse result and reported as
        // MSG_RETRIEVE_MORE_FAIL.
        try {
            retData = ListContentParser.parse(is);
        } catch (ArrayIndexOutOfBoundsException e) {
            // 解析异常时按失败处理
        }


        if (retData!=null) {
            Logger.log(TAG,"list data size = "+retData.data.size());
            needCacheWrite = true;

            Message message = handler.obtainMessage(DataLoadEventHandler.MSG_RETRIEVE_SUCCESS,retData);
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(DataLoadEventHandler.MSG_RETRIEVE_MORE_FAIL);
        }

    }

    /**
     * The codes are passed unchanged to DDListListener.onDDListLoaded as its second argument, so
     * listeners depend on these values.
     */
    private static class DataLoadEventHandler extends Handler {
        public static final int MSG_RETRIEVE_SUCCESS = 0;
        public static final int MSG_RETRIEVE_FAIL = 1;
        public static final int MSG_RETRIEVE_MORE_FAIL = 2;
        public static final int MSG_REFRESH_NO_MORE_DATA = 3;
        public static final int MSG_REFRESH_FAIL = 4;
        public static final int MSG_REFRESH_SUCCESS = 5;
        public static final int MSG_RETRIEVE_SUCCESS_MORE = 6;
    }

    /**
     * It is built with the no-argument Handler constructor while the instance is created, so it
     * uses that thread's looper. All changes to the buffers happen there, not on the background
     * threads.
     */
    private DataLoadEventHandler handler = new DataLoadEventHandler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RETRIEVE_SUCCESS: // 成功获取list列表数据
                    ListContent retData = (ListContent) msg.obj;
                    if (retData != null) {
                        Logger.log(TAG,"list data size = " + retData.data.size()+", hasmore:"+retData.hasMore);

                        // On reload, both buffers are emptied and the mode is reset before the
                        // first page is appended.
                        if(reloading) {
                            oldData.clear();
                            newData.clear();
                            refreshType = RefreshType.old_refresh;
                        }

                        if(oldData==null)
                            oldData = retData.data;
                        else
                            oldData.addAll(retData.data);
                        oldHasMore = retData.hasMore;
                        // Points retData at the whole of oldData, so the cache write stores every
                        // accumulated page and not just the latest one.
                        retData.data = oldData;

                        // write cache
                        if (needCacheWrite&&oldData.size()>0) {
                            // Skipped for cache-sourced pages and when the combined list is empty.
                            cache.writeList(retData);
                            needCacheWrite = false;
                        }
                    }
                    retrieving = false;
                    retrieveFailed = false;


                    break;
                // Handles the gap-filling result from fetchNewDataMore.
                case MSG_RETRIEVE_SUCCESS_MORE:
                    retData = (ListContent) msg.obj;
                    if (retData != null) {
                        Logger.log(TAG,"get new data more size = " + retData.data.size()+", hasmore:"+retData.hasMore);
                        if(retData.data.size()>0) {
                            Logger.log(TAG,"begin:"+((RingData) retData.data.get(retData.data.size()-1)).date+", end:"+((RingData) retData.data.get(0)).date);
                        }

                        //将数据添加至newData里面
                        newData.addAll(retData.data);

                        // While hasMore is true the gap remains, so newData stays separate and
                        // exposed.
                        if (retData.hasMore) {
                            refreshType = RefreshType.new_refresh;
                            Logger.log(TAG,"hasmore is true, 数据添加至mNewRefreshData");
                        } else  {
                            refreshType = RefreshType.old_refresh;
                            // With no more data, the gap is closed. newData goes in front of
                            // oldData, so newest-first order is kept, and the merged list is
                            // cached.
                            oldData.addAll(0,newData);
                            newData.clear();
                            Logger.log(TAG,"hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                            Logger.log(TAG,"合并后大小， mOldRefreshData size:"+oldData.size());

                            // write cache
                            if (oldData.size() > 0) {
                                ListContent newRetData = new ListContent();
                                newRetData.hasMore = oldHasMore;
                                newRetData.data = oldData;
                                cache.writeList(newRetData);
                                needCacheWrite = false;
                                Logger.log(TAG,"write cache, cache size:"+oldData.size());
                            }


                        }
                        // Stored after the merge decision. The next retrieveData in new_refresh
                        // mode uses it to decide whether to keep filling.
                        newHasMore = retData.hasMore;

                    }
                    retrieving = false;
                    retrieveFailed = false;

                    break;

                // Handles a fresh refresh from fetchNewData, which holds items newer than anything
                // already held.
                case MSG_REFRESH_SUCCESS:
                    retData = (ListContent) msg.obj;
                    if (retData != null) {
                        Logger.log(TAG,"get new data size = " + retData.data.size()+", hasmore:"+retData.hasMore);
                        if(retData.data.size()>0) {
                            Logger.log(TAG,"begin:"+((RingData) retData.data.get(retData.data.size()-1)).date+", end:"+((RingData) retData.data.get(0)).date);
                        }


                        //将数据添加至newData里面
                        if(newData.size()>0) {
                            // An older refresh is still not joined and yet another page with more
                            // beyond it has arrived. The previous newData becomes oldData, the
                            // original old items are dropped, and the cache is overwritten with
                            // that list.
                            if (retData.hasMore) {
                                oldData.clear();
                                oldData.addAll(newData);
                                newData.clear();
                                newData.addAll(retData.data);
                                // The promoted list keeps the has-more state it had as newData.
                                oldHasMore = newHasMore;

                                refreshType = RefreshType.new_refresh;
                                Logger.log(TAG,"之前更新了最新数据，但是数据没有和老的数据衔接，则抛弃老的数据, 更新一次缓存文件");

                                // write cache
                                if (oldData.size() > 0) {
                                    ListContent newRetData = new ListContent();
                                    newRetData.hasMore = oldHasMore;
                                    newRetData.data = oldData;
                                    cache.writeList(newRetData);
                                }
                            } else {
                                // The new page joins directly onto the newest held items, so it is
                                // put in front of newData.
                                newData.addAll(0,retData.data);
                                refreshType = RefreshType.new_refresh;
                                Logger.log(TAG,"无更多数据，更新mNewRefreshData, 将新数据放在mNewRefreshData头部");
                            }
                        }else {
                            // With nothing refreshed before, the page becomes newData. If hasMore
                            // is false, it is merged at once.
                            newData.addAll(retData.data);
                            if (retData.hasMore) {
                                refreshType = RefreshType.new_refresh;

                            } else  {
                                // For example, 5 new items with hasMore false and 10 old items
                                // give oldData a size of 15 with the new items first, an empty
                                // newData, and a write to the cache.
                                refreshType = RefreshType.old_refresh;
                                oldData.addAll(0,newData);
                                newData.clear();
                                Logger.log(TAG,"hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                                Logger.log(TAG,"合并后大小， Old list size:" + oldData.size());
                                // write cache
                                if (oldData.size() > 0) {
                                    ListContent newRetData = new ListContent();
                                    newRetData.hasMore = oldHasMore;
                                    newRetData.data = oldData;
                                    cache.writeList(newRetData);
                                    needCacheWrite = false;
                                    Logger.log(TAG,"write cache, cache size:"+oldData.size());
                                }
                            }

                        }
                        newHasMore = retData.hasMore;

                    }

                    retrieving = false;
                    retrieveFailed = false;

                    break;
                // All failure codes, and MSG_REFRESH_NO_MORE_DATA too, only clear retrieving and
                // set retrieveFailed. They leave the buffers untouched.
                case MSG_RETRIEVE_FAIL:
                    retrieving = false;
                    retrieveFailed = true;

                    break;
                case MSG_REFRESH_NO_MORE_DATA:
                    retrieving = false;
                    retrieveFailed = true;
                    break;
                case MSG_RETRIEVE_MORE_FAIL:
                    retrieving = false;
                    retrieveFailed = true;
                    break;

                case MSG_REFRESH_FAIL:

                    retrieving = false;
                    retrieveFailed = true;
                    break;
            }

            // Message会被回收，先保存what再异步通知
            final int what = msg.what;
            // Every message, whether success or failure, is passed on to the list-data observers
            // together with its code.
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new EventCenter.ObserverCallback<DDListListener>() {
                        @Override
                        public void call() {
                            obj.onDDListLoaded(ConcernList.this, what);
                        }
            });


        }

    };

    /**
     * In this listener only onPrepared does anything.
     */
    private PlaybackListener appObserver = new PlaybackListener() {


        @Override
        public void onPrepared() {
            // If newData was never merged, the cache is overwritten with newData alone and its
            // has-more flag, so the next load starts from the newest items.
            if(newData.size()>0) {
                Logger.log(TAG,"app退出时，如果刷新的数据与老数据尚未衔接，则复写老数据, 更新缓存文件");

                ListContent newRetData = new ListContent();
                newRetData.hasMore = newHasMore;
                newRetData.data = newData;
                cache.writeList(newRetData);
            }
        }

        @Override
        public void onStateChanged(boolean playing, boolean buffering) {

        }

        @Override
        public void onError() {

        }

    };

    /**
     * Builds the query from the two bounds, where an empty bound leaves its parameter blank. For
     * example, ("", "X") gives "&pagesize=25&tb=&te=X". A null or empty reply is treated as
     * failure by every caller.
     */
    private String requestRingList(String tbegin, String tend) {
        String user = "&pagesize=" + PAGE_SIZE + "&tb=" + tbegin + "&te=" + tend;


        // type chooses the endpoint name: ring lists use "concerned" and video lists use
        // "videoconcerned".
        return HttpRequestUtil.userRequest(type == ConcernType.ring ? "concerned" : "videoconcerned", user);

    }
}
