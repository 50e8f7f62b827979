/*
 * Pages one collect list from the "getcollects" user request, 25 entries per page, and uses a
 * per-list CollectCache for the first page. retrieveData runs loadFirstPage when the list is
 * empty, or loadNextPage otherwise, on a worker thread. Each load posts what=0 with the parsed
 * ListContent, or 1 or 2 for a failed first or later page, to the handler. The handler runs on the
 * Looper of the thread that built this object: it merges entries, updates hasMore, rewrites the
 * cache for network results, then notifies OBSERVER_LIST_DATA observers with the code. retrieving
 * is set before dispatch and cleared in the handler.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 铃声收藏集列表。
 */
public class CollectList implements DDList {
	private static final String TAG = "CollectList";

	/**
	 * Used both in the request and to derive the next page when currentPage is unknown.
	 */
	private static final int PAGE_SIZE = 25;//一次获取的数据长度
	private String listId;//列表id
	private CollectCache cache = null;
	private ArrayList<CollectData> dataList;
	private boolean hasMore;
	private boolean retrieving = false;//标记获取数据情况
	private boolean loadFailed = false;

	/**
	 * Stays -1 until a page loads; a cache hit restores it from the file's page attribute.
	 */
	private int currentPage;//current page, start with 0
	/**
	 * Written on worker threads and read in the handler. Cache hits leave it false, so data just
	 * read from the cache is not written straight back.
	 */
	private boolean fromNetwork = false;//标记数据来源,true来自网络,false来自cache

	@Override
	public Object get(int pos) { return getItem(pos); }

	public CollectList(String id) {
		dataList = new ArrayList<>();
		hasMore = true;
		currentPage = -1;
		// One cache file per list, e.g. id "12" gives "collect_12.tmp".
		cache = new CollectCache("collect_" + id + ".tmp");
		listId = id;
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void retrieveData() {
		// An empty list always reloads the first page, whatever hasMore says.
		if (dataList == null || dataList.size() == 0) {
			retrieving = true;
			loadFailed = false;
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					loadFirstPage();
				}
			});

		} else {//get next page
			// When hasMore is false nothing is dispatched, and observers get no callback.
			if (hasMore) {
				retrieving = true;
				loadFailed = false;
				ThreadUtils.runInThread(new Runnable() {
					@Override
					public void run() {
						loadNextPage();
					}
				});
			}
		}
	}

	@Override
	public void reloadData() {

	}

	private void loadFirstPage() {
		// 14400000 ms is 4 hours; freshness is judged by CacheFile.isExpired.
		boolean notExpire = !cache.isExpired(14400000L);// less than 4h

		if (notExpire) {
			Logger.log(TAG, "CollectList: cache is available! Use Cache!");
			ListContent<CollectData> listData = cache.readList();
			// A missing, unparsable or empty cache falls through to the network fetch.
			if (listData != null && listData.data != null && listData.data.size() > 0) {
				Logger.log(TAG, "RingList: Read RingList Cache Success!");
				// Restoring the page makes the next load ask for page + 1 instead of deriving it
				// from the list size.
				currentPage = listData.page;
				// 0: 获取成功
				Message msg = handler.obtainMessage(0, listData);
				handler.sendMessage(msg);
				return;
			}
		}

		Logger.log(TAG, "RingList: cache is out of date or read cache failed!");
		String getRet = fetchPageJson(0);

		// A null response is reported as code 1, the first-page failure.
		if (getRet == null) {
			Logger.log(TAG, "RingList: httpGetRingList Failed!");
			// 1: 获取第一页失败
			handler.sendEmptyMessage(1);
		} else {
		// now start parsing
				ListContent<CollectData> listData = ListContentParser.parse(new ByteArrayInputStream(getRet.getBytes()));
				if (listData != null) {
					Logger.log(TAG, "list data size = "+listData.data.size());
					Logger.log(TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
					fromNetwork = true;
					currentPage = 0;
					Message msg = handler.obtainMessage(0, listData);
					handler.sendMessage(msg);
				} else {
					Logger.log(TAG, "RingList: parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
					handler.sendEmptyMessage(1);
				}
		}
	}

	private void loadNextPage() {
		Logger.log(TAG, "retrieving more data, list size = "+dataList.size());
		int page;
		// Fallback when no page is recorded: 50 entries give 50 / 25 = 2, so the third page (pages
		// start at 0) is requested.
		if (currentPage < 0) {
			page = dataList.size() / PAGE_SIZE;
			Logger.log(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + page);
		} else {
			page = currentPage + 1;
			Logger.log(TAG, "有 cache current page 记录，下一页，page：" + page);
		}
		String getRet = fetchPageJson(page);

		if (getRet == null) {
			// 2: 获取更多数据失败
			handler.sendEmptyMessage(2);
		} else {
			// now start parsing
			ListContent<CollectData> listData = null;
			try {
				listData = ListContentParser.parse(new ByteArrayInputStream(getRet.getBytes()));
			} catch (ArrayIndexOutOfBoundsException e) {
				listData = null;
			}
			if (listData != null) {
				Logger.log("RingList", "list data size = "+listData.data.size());
				fromNetwork = true;
				// currentPage advances only on success, so a failed page is retried with the same
				// number.
				currentPage = page;
				Message msg = handler.obtainMessage(0, listData);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	private String fetchPageJson(int page) {
		// For example, page 2 of list "abc" gives "&page=2&pagesize=25&listid=abc".
		String str = "&page=" + page + "&pagesize=" + PAGE_SIZE +
				"&listid=" + listId;

		return HttpRequestUtil.userRequest("getcollects", str);
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	public CollectData getItem(int pos) {
		if (pos < 0 || pos >= dataList.size()) {
			return null;
		}
		return dataList.get(pos);
	}

	@Override
	public int size() {
		return dataList.size();
	}

	@Override
	public void del(int pos) {

	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_collect;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					ListContent<CollectData> newData = (ListContent<CollectData>) msg.obj;
					if (newData != null) {
						Logger.log("RingList", "new obtained list data size = "+newData.data.size());
						if (dataList == null) {
							dataList = newData.data;
						} else {
							dataList.addAll(newData.data);
						}
						hasMore = newData.hasMore;
						// Replacing the page's entries with the whole accumulated list makes the
						// cache hold every page loaded so far. Stamping currentPage lets a later
						// cache read resume, e.g. after page 1 the file holds 50 entries with
						// page=1.
						newData.data = dataList;
						if (currentPage >= 0) {
							newData.page = currentPage;
						}

						// Only network results are written, and only when there is something to
						// store.
						if (fromNetwork && dataList.size() > 0) {
							cache.saveList(newData);
							fromNetwork = false;
						}
					}
					retrieving = false;
					loadFailed = false;
					break;
				}

				// Codes 1 and 2 share the same state reset by falling through.
				case 1:
					;// no break here

				case 2:
					retrieving = false;
					loadFailed = true;
					break;
			}
			// The code is copied into a final local so the callback can hand observers 0, 1 or 2.
			final int msgid = msg.what;
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>() {
				@Override
				public void call() {
					observer.onDDListLoaded(CollectList.this, msgid);
				}
			});
		}
	};

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public String getListId() {
		return "collect";
	}
}
