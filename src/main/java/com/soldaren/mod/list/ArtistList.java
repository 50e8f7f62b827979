/*
 * Keeps a growing list of ArtistData for one list id and loads it page by page in the background.
 * retrieveData loads the first page when the list is empty and the next page while hasMore holds,
 * running the work through ThreadUtils. The first page comes from the artist cache file unless it
 * has passed a four-hour limit, otherwise from a "hotartist" request of 25 items. Workers post
 * results to mHandler with what 0 (data), 1 (first page failed) or 2 (next page failed); the
 * handler appends data, saves network results to the cache and notifies OBSERVER_LIST_DATA
 * listeners with that code.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ArtistList implements DDList {
	private static final String TAG = "ArtistList";
	private static final int PAGE_SIZE = 25;

	private ArrayList<ArtistData> artists;
	private boolean hasMore;
	private boolean retrieving;			// 是否正在获取数据
	private boolean failed;				// 上次获取数据是否失败
	/**
	 * Zero-based index of the last page loaded; -1 until a page arrives from the network or the
	 * cache.
	 */
	private int page;
	private String listId;
	/**
	 * Set on the worker thread after a network parse and cleared by the handler once the merged
	 * list is saved; cache hits never set it, so cached data is not rewritten.
	 */
	private boolean pendingCacheSave;

	private ArtistListCache cache;

	public ArtistList(String listId) {
		cache = new ArtistListCache("artist_" + listId + ".tmp");
		artists = new ArrayList<>();
		hasMore = true;
		retrieving = false;
		failed = false;
		page = -1;
		pendingCacheSave = false;

		this.listId = listId;
	}

	@Override
	public void retrieveData() {
		// An empty list loads the first page; a non-empty one loads the next page only while
		// hasMore is true, otherwise the call does nothing and sends no notification.
		if (artists == null || artists.size() == 0) {
			// 加载第一页
			retrieving = true;
			failed = false;

			ThreadUtils.execute(new Runnable() {
				@Override
				public void run() {
					loadFirstPage();
				}
			});
		} else if(hasMore){
			retrieving = true;
			failed = false;
			ThreadUtils.execute(new Runnable() {
				@Override
				public void run() {
					loadNextPage();
				}
			});
		}
	}

	private void loadFirstPage() {
		ListContent<ArtistData> listContent;

		// 4*60*60*1000 = 14,400,000 ms, the four hours in the note; a fresher cache is tried
		// before the network.
		if(!cache.isExpired(4*60*60*1000)) {	// 缓存超过4个小时，就重新获取
			Logger.info(TAG, "CollectList: cache is available! Use Cache!");

			listContent = cache.load3();
			if (listContent != null && listContent.data != null && listContent.data.size() > 0) {
				Logger.info(TAG, "RingList: Read RingList Cache Success!");
				// Restoring the saved page lets the next load continue after the cached pages: a
				// cache saved at page 2 makes the next request page 3.
				page = listContent.page;

				Message msg = mHandler.obtainMessage(0, listContent);
				mHandler.sendMessage(msg);
				return ;
			}
		}

		// 如果没能从缓存中读取数据，就从网络上下载数据
		Logger.info(TAG, "RingList: cache is out of date or read cache failed!");
		String res = fetchPage(0);
		if (StringUtils.isEmpty(res)) {
			Logger.info(TAG, "RingList: httpGetRingList Failed!");
			// 告诉handler
			mHandler.sendEmptyMessage(1);
			return;
		}

		listContent = ListContentParser.parse(new ByteArrayInputStream(res.getBytes()));
		if (listContent != null) {	// 解析成功
			Logger.info(TAG, "list data size = " + listContent.data.size());
			Logger.info(TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
			pendingCacheSave = true;
			page = 0;

			// 需要把数据传递过去
			Message msg = mHandler.obtainMessage(0, listContent);
			mHandler.sendMessage(msg);
		} else {
			Logger.info(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			mHandler.sendEmptyMessage(1);
		}
	}

	private void loadNextPage() {
		ListContent<ArtistData> listContent;

		Logger.info(TAG, "retrieving more data, list size = " + artists.size());
		int nextPage;
		if (page < 0) {
			// Example: with no page recorded and 50 artists, 50 / 25 = 2, so page 2 is requested;
			// integer division gives 2 for 60 artists as well.
			nextPage = artists.size() / PAGE_SIZE;
			Logger.info(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + nextPage);
		} else {
			nextPage = page + 1;
			Logger.info(TAG, "有 cache current page 记录，下一页，page：" + nextPage);
		}

		String res = fetchPage(nextPage);
		if (StringUtils.isEmpty(res)) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		// An ArrayIndexOutOfBoundsException during parsing leaves listContent null and is reported
		// as a load-more failure, the same as an empty reply.
		listContent = null;
		try {
			listContent = ListContentParser.parse(new ByteArrayInputStream(res.getBytes()));
		} catch (ArrayIndexOutOfBoundsException e) {
			// 解析出错时按失败处理
		}

		if (listContent != null) {	// 解析成功
			Logger.info("RingList", "list data size = " + listContent.data.size());
			pendingCacheSave = true;
			page = nextPage;
			// 需要把数据传递过去
			Message msg = mHandler.obtainMessage(0, listContent);
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	// 阻塞调用
	private String fetchPage(int page) {
		String args = "&page=" + page + "&pagesize=" + PAGE_SIZE + "&listid=" + listId;
		String res = HttpRequestUtil.userRequest("hotartist", args);
		return res;
	}
	
	@Override
	public boolean isRetrieving() {
		return this.retrieving;
	}

	@Override
	public Object get(int index) {
		return getArtist(index);
	}
	
	public ArtistData getArtist(int index) {
		if (index < 0 || index >= artists.size())
			return null;
		return artists.get(index);
	}
	@Override
	public int size() {
		return artists.size();
	}


	@Override
	public void reloadData() {

	}

	@Override
	public void del(int index) {

	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public String getListId() {
		return "artist";
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}
	
	// what: 0 获取成功，1 首页获取失败，2 加载更多失败
	private Handler mHandler = new Handler() {

		// Built without an explicit Looper, the handler runs on the looper of the thread that
		// constructed this list, so artists, hasMore and the flags are updated there rather than
		// on the worker.
		public void handleMessage(Message msg) {
			final int message = msg.what;
			switch (msg.what) {
			case 0:
				ListContent<ArtistData> newContent = (ListContent<ArtistData>) msg.obj;
				if (newContent != null) {
					Logger.info("RingList", "new obtained list data size = " + newContent.data.size());
					if (artists == null) {
						artists = newContent.data;
					} else {
						artists.addAll(newContent.data);
					}
					hasMore = newContent.hasMore;
					// After appending, newContent.data is pointed at the whole accumulated list
					// and its page set to the latest page, so the cache file holds every page
					// loaded so far, not just the newest one.
					newContent.data = artists;
					if (page >= 0)
						newContent.page = page;
					// 保存到缓存中
					if (pendingCacheSave && artists.size() > 0) {
						cache.save(newContent);
						pendingCacheSave = false;
					}
				}
				retrieving = false;
				failed = false;
				break;
			case 1:
			case 2:
				retrieving = false;
				failed = true;
				break;
			default:
				break;
			}
			// 发出通知
			EventCenter.getInstance().notifyObservers( ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
				@Override
				public void call() {
					observer.onDDListLoaded(ArtistList.this, message);
				}
			});
		}
	};

	@Override
	public void refreshData() {
		
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_artist;
	}

}
