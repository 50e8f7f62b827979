/*
 * Pages the comments of one resource, 25 per page, from "getcommentlist", or from "lyriclist" when
 * isLyric is set, without any cache. retrieveData fetches the first page when the list is empty,
 * or the next page while hasMore holds. reloadData refetches page 0 with refreshing set, so the
 * handler replaces the contents instead of appending. Worker threads parse the response and post 0
 * with the ListContent, or 1 or 2 on failure, to the handler. The handler updates dataList,
 * hasMore and the flags on its own thread, then notifies OBSERVER_LIST_DATA observers with the
 * code. The first page's hotCommentNum is subtracted when the next page number is derived.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 单个铃声的评论列表，解析xml形式的评论列表，可以获取更新。
 */
public class CommentList implements DDList {
	private static final String TAG = "CommentList";
	
	private static final int PAGE_SIZE = 25;//一次获取的评论条数
	private String resourceId;// 评论所属的资源id，如果评论获取铃声的评论则表示铃声id，如果获取的铃声歌词的评论，则表示铃声歌词id
	private boolean refreshing = false; //在刷新数据时这个变量为true，表示当前处于刷新状态
	/**
	 * Set only from a first-page load, and overwritten by each reload. It stays 0 until then.
	 */
	private int hotCommentNum;
	private ArrayList<CommentData> dataList;
	private boolean hasMore;
	private boolean isLyric;// 是否是歌词的评论列表
	private boolean retrieving = false;//标记获取数据情况
	private boolean loadFailed = false;
	private boolean fromNetwork = false;// 内容是否来自网络
	private String pendingId;
	private boolean parseHot;// 是否解析热门评论

	/**
	 * -1 until a page loads successfully.
	 */
	private int currentPage;//current page, start with 0
	
	/**
	 * Defaults to a non-lyric list that parses hot comments; the other two constructors override
	 * isLyric and parseHot.
	 */
	public CommentList(String resId) {
		dataList = new ArrayList<>();
		hasMore = true;
		currentPage = -1;
		resourceId = resId;
		isLyric = false;// 默认是铃声评论
		parseHot = true;// 默认解析热门评论
	}

	public CommentList(String resId, boolean isLyric) {
		dataList = new ArrayList<>();
		hasMore = true;
		currentPage = -1;
		resourceId = resId;
		this.isLyric = isLyric;
		parseHot = true;
	}

	public CommentList(String resId, boolean isLyric, boolean parseHot) {
		dataList = new ArrayList<>();
		hasMore = true;
		currentPage = -1;
		resourceId = resId;
		this.isLyric = isLyric;
		this.parseHot = parseHot;
	}

	public String getResourceId() { return resourceId; }

	@Override
	public Object get(int pos) {
		// Out-of-range positions, negative ones included, yield null instead of throwing.
		if (pos >= dataList.size() || pos < 0) {
			return null;
		}
		return dataList.get(pos);
	}
	
	@Override
	public String getListId() {
		// For resource "r1" this gives "lyric_list_r1" or "comment_list_r1".
		if (isLyric) {
			return "lyric_list_" + resourceId;
		}
		return "comment_list_" + resourceId;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return  ListType.LIST_TYPE.list_comment;
	}

	@Override
	public int size() {
		return dataList.size();
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	@Override
	public void del(int pos) {

	}


	@Override
	public void retrieveData() {
		// Clearing refreshing here makes the handler append, even right after a reload.
		if (dataList == null || dataList.size() == 0) {
			retrieving = true;
			loadFailed = false;
			refreshing = false;
			ThreadUtils.runInThread(new Runnable() {
				@Override
				public void run() {
					loadFirstPage();
				}
			});
			
		} else {//get next page
			// With hasMore false nothing runs, and observers get no callback.
			if (hasMore) {
				retrieving = true;
				loadFailed = false;
				refreshing = false;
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
	public String getBaseURL() {
		return null;
	}

	@Override
	public void refreshData() {

	}

	/**
	 * 重新加载数据
	 */
	@Override
	public void reloadData() {
		// Runs regardless of hasMore, always starting again from page 0.
		retrieving = true;
		loadFailed = false;
		refreshing = true;
		ThreadUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				loadFirstPage();
			}
		});
	}

	private void loadFirstPage() {
		Logger.log(TAG, "getListData");
		String getRet = fetchPage(0);

		// Any response StringUtils.isEmpty rejects counts as failure code 1.
		if (StringUtils.isEmpty(getRet)) {
			Logger.log(TAG, "RingList: httpGetRingList Failed!");
			// 1: 获取第一页失败
			handler.sendEmptyMessage(1);
		} else // now start parsing
		{
			// The first page is parsed with false and later pages with true; parseHot is passed
			// through unchanged.
			ListContent<CommentData> listData = ListContentParser.parseCommentList(
					new ByteArrayInputStream(getRet.getBytes()), 
					false, parseHot);
			if (listData != null) {
				hotCommentNum = listData.hotCommentNum;
				Logger.log(TAG, "list data size = " + listData.data.size() + ", hotCommentNum:"+hotCommentNum);
				Logger.log(TAG, "UserList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
				fromNetwork = true;
				// Resetting to 0 means the next retrieveData after a reload asks for page 1.
				currentPage = 0;
				// 0: 获取成功
				Message msg = handler.obtainMessage(0, listData);
				handler.sendMessage(msg);
			} else {
				Logger.log(TAG, "RingList: but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void loadNextPage() {
		Logger.log(TAG, "retrieving more data, list size = "+(dataList.size() - hotCommentNum));
		int page;
		if (currentPage < 0) {
			// Hot comments are excluded from the count. With 3 hot and 50 normal entries, (53 - 3)
			// / 25 = 2 is requested.
			page = (dataList.size() - hotCommentNum) / PAGE_SIZE;
			Logger.log(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + page);
		} else {
			page = currentPage + 1;
			Logger.log(TAG, "有 cache current page 记录，下一页，page：" + page);
		}
		String getRet = fetchPage(page);

		if (StringUtils.isEmpty(getRet)) {
			// 2: 获取更多数据失败
			handler.sendEmptyMessage(2);
		} else {
			// now start parsing
			ListContent<CommentData> listData = null;
			try {
				listData = ListContentParser.parseCommentList(new ByteArrayInputStream(getRet.getBytes()),
						true, parseHot);
			} catch (ArrayIndexOutOfBoundsException e) {
				listData = null;
			}
			if (listData != null) {
				Logger.log("RingList", "list data size = "+listData.data.size());
				fromNetwork = true;
				// Advanced only on success, so a failed page is retried with the same number.
				currentPage = page;
				Message msg = handler.obtainMessage(0, listData);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	private String fetchPage(int page) {
		String str = "&page=" + page + "&pagesize=" + PAGE_SIZE +
				"&rid=" + resourceId;
		
		// The endpoint follows isLyric. For page 1 of "r1" the query is
		// "&page=1&pagesize=25&rid=r1".
		return HttpRequestUtil.userRequest(isLyric ? "lyriclist" : "getcommentlist", str);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
				@SuppressWarnings("unchecked")
				ListContent<CommentData> newData = (ListContent<CommentData>) msg.obj;
				if (newData != null) {
					Logger.log("RingList", "new obtained list data size = "+newData.data.size());
					// A refresh refills the same list object in place, so references to dataList
					// stay valid.
					if (refreshing) {
						dataList.clear();
						dataList.addAll(newData.data);
					} else {
						if (dataList == null) {
							dataList = newData.data;
						} else {
							dataList.addAll(newData.data);
						}
					}
					hasMore = newData.hasMore;
					// After this, newData.data aliases the accumulated list.
					newData.data = dataList;
					// Only resets the flag; this class writes no cache.
					if (fromNetwork && dataList.size() > 0) {
						fromNetwork = false;
					}
				}
				retrieving = false;
				loadFailed = false;
				}
			break;

			// Codes 1 and 2 share the failure reset by falling through.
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
					observer.onDDListLoaded(CommentList.this, msgid);
				}
			});
			
		}
	};

}
