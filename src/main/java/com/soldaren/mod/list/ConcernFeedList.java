/*
 * Keeps a paged, newest-first feed of messages in two lists: oldList, a continuous run built from
 * the cache or the first page downward, and newList, newer items fetched above it while a gap may
 * remain. retrieveData, refreshData and reloadData mark the list busy and run one of four fetch
 * methods on a background thread. Each fetch method builds a time-window request, parses and sorts
 * the reply, and posts a numbered message to handler. The handler merges results into the lists,
 * writes the cache when the two lists join, and notifies list-data observers with the message
 * code; refreshType decides which list get, size and hasMoreData expose.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConcernFeedList implements DDList{

	private final static String TAG = "MessageList";

	/**
	 * Sent as pagesize in every request that buildFeedUrl builds.
	 */
	private final static int PAGE_SIZE = 25;

	private String feedId;
	private boolean loading = false;     // 标识是否处于正在检索数据的状态
    private boolean newHasMore = true;	// 记录新的列表是否还有更多数据
    private boolean oldHasMore = true;  // 记录老列表是否还有更多数据
	private boolean failed = false;		// 标识最近一次检索数据是否失败了
    private boolean needWriteCache = false;    // 在检索数据成功时，标识是否要写缓存
    private boolean reloading = false;		// 是否是重新加载列表的状态
	/**
	 * new_refresh is set only by handler results that leave newer items in newList; every merge
	 * back into oldList, and every reload, resets it to old_refresh.
	 */
	private RefreshType refreshType = RefreshType.old_refresh;

	private ConcernFeedCache cache;            // 这个FeedList对应的缓存
	private ArrayList<MessageData> oldList = new ArrayList<>();    //下滑刷新数据，即旧数据
	private ArrayList<MessageData> newList = new ArrayList<>();    //上滑刷新数据，即新数据

	public enum FeedType{
		concern_work,
		message_feeds
	}

	private enum RefreshType{
		new_refresh,
		old_refresh
	}

	
	/**
	 * The cache file name and getListId both come from feedId; for example, feedId "7" gives the
	 * file concern_feeds_7.tmp.
	 */
	public ConcernFeedList(String feedId){
		cache = new ConcernFeedCache("concern_feeds_" + feedId + ".tmp");
		this.feedId = feedId;

        // Registering appObserver lets its onPrepared callback write newList items that are not
        // yet joined to oldList into the cache.
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_APP, appObserver);
	}

	@Override
	public Object get(int position) {
		// Reads from whichever list refreshType exposes; an empty list returns null, but an
		// out-of-range position on a non-empty list throws.
		if (refreshType == RefreshType.new_refresh) {
			if (newList.size() > 0) {
                return newList.get(position);
            }
		} else {
			if (oldList.size() > 0) {
                return oldList.get(position);
            }
		}
		return null;
	}

	@Override
	public String getListId() {
		return "concern_feeds_" + feedId;
	}


	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_concern_feeds;
	}


	@Override
	public int size() {
		if (refreshType == RefreshType.new_refresh) {
			return newList.size();
		} else {
			return oldList.size();
		}
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public boolean isRetrieving() { return loading; }

	/**
	 * An empty exposed list starts a first fetch. A non-empty list pages further only while its
	 * hasMore flag is set; otherwise no task starts, no observer is notified, and the flags are
	 * left as they were.
	 */
	@Override
	public void retrieveData() {

		if (refreshType == RefreshType.old_refresh) {
			Logger.debug(TAG, "retrieveData, old refresh type");
			if (oldList == null || oldList.size() == 0) {
				// The flags are set on the caller's thread before the task starts, so isRetrieving
				// already returns true when this method returns.
				loading = true;
				failed = false;
                reloading = false;
				ThreadUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						Logger.debug(TAG, "retrieveData, old refresh type, getListData");
						fetchListData();
					}
				});
			} else {
				if (oldHasMore) {
					loading = true;
					failed = false;
					reloading = false;
					ThreadUtils.runAsync(new Runnable() {
						@Override
						public void run() {
							Logger.debug(TAG, "retrieveData, old refresh type, getListDataMore");
							fetchOlderData();
						}
					});
				}
			}
		} else if (refreshType == RefreshType.new_refresh) {
			Logger.debug(TAG, "retrieveData, new refresh type");
			// An empty newList means no newer page is held yet, so this asks for items above the
			// current newest date.
			if (newList == null || newList.size() == 0) {
				loading = true;
				failed = false;
                reloading = false;
				ThreadUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						Logger.debug(TAG, "retrieveData, new refresh type, getNewListData");
						fetchNewData();
					}
				});
			} else {
				if (newHasMore) {
					loading = true;
					failed = false;
					reloading = false;
					ThreadUtils.runAsync(new Runnable() {
						@Override
						public void run() {
							Logger.debug(TAG, "retrieveData, new refresh type, getNewListDataMore");
							fetchNewDataMore();
						}
					});
				}
			}
		}
	}

	@Override
	public void refreshData() {
		// Always asks for items newer than the current newest one, whatever refreshType is at the
		// moment.
		loading = true;
		failed = false;
        reloading = false;

        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                fetchNewData();
            }
        });
    }

	private void fetchNewData() {
		String leftTime = "";
		// Both lists are newest-first, so index 0 holds the newest known date. newList is checked
		// first; if both lists are empty the bound stays empty and the request asks for the latest
		// page.
		if (newList.size() > 0) {
			leftTime = newList.get(0).date;
			Logger.info(TAG, "getNewListData, tBegin from new refresh data:" + leftTime);
		} else if (oldList.size() > 0) {
			leftTime = oldList.get(0).date;
			Logger.info(TAG, "getNewListData, tBegin from old refresh data:" + leftTime);
		}

		String str_ret = buildFeedUrl(leftTime, "");
		// An empty reply counts as a failed request and is reported as code 4.
		if (StringUtils.isEmpty(str_ret)) {
			Logger.debug(TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(4);
			return;
		}
		ListContent<MessageData> content = ListContentParser.parseMessageList(new ByteArrayInputStream(str_ret.getBytes()));
		if (content != null) {
			// Only a non-empty batch is posted as code 5; an empty one becomes code 3, which the
			// handler records as failed.
			if (content.data.size() > 0) {
				sortByDate(content.data);
				Message msg = handler.obtainMessage(5, content);
				handler.sendMessage(msg);

				// 列表可以按照日期排序。 newer listdata在第一个元素，older listdata在最后一个元素
				//输出排序后的数据
				for (MessageData user :
						content.data) {
					Logger.debug(TAG, user.date);
				}

			} else {
				Logger.debug(TAG, "refresh data size is 0, no new data");
				handler.sendEmptyMessage(3);
			}
		}else {
			Logger.debug(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(4);
		}
	}

	private void fetchNewDataMore() {
		// Asks for the gap between the two lists, from oldList's newest date to newList's oldest
		// date. For example, if oldList starts at date A and newList ends at date D, the request
		// carries tb=A and te=D.
		String leftTime = "";
		if (oldList != null && oldList.size() > 0)
			leftTime = oldList.get(0).date;

		String rightTime = "";
		if (newList != null && newList.size() > 0)
			rightTime = newList.get(newList.size()-1).date;

		Logger.info(TAG, "getNewListDataMore, tBegin:" + leftTime + ", tEnd:" + rightTime);
		String str_ret;
		str_ret = buildFeedUrl(leftTime, rightTime);
		if (StringUtils.isEmpty(str_ret)) {
			Logger.debug(TAG, "RingList: httpGetRingList Failed!");
			handler.sendEmptyMessage(4);
			return;
		}
		ListContent<MessageData> listContent = ListContentParser.parseMessageList(new ByteArrayInputStream(str_ret.getBytes()));
		if (listContent != null) {
			if (listContent.data.size() > 0)
				sortByDate(listContent.data);
			// Unlike fetchNewData, an empty batch is still posted as code 6, so the handler can
			// use its hasMore flag to join the lists.
			Message msg = handler.obtainMessage(6, listContent);
			handler.sendMessage(msg);

			//输出排序后的数据
			for (MessageData user :
					listContent.data) {
				Logger.debug(TAG, user.date);
			}
		} else {
			Logger.debug(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(4);
		}
	}


	private void fetchListData() {
		String str_ret = "";

		// A cache younger than 4 days (4*24*60*60*1000 = 345,600,000 ms) that parses to a
		// non-empty list is posted as code 0 with no network request. needWriteCache stays false
		// on that path, so the handler does not rewrite the same data.
		if (!cache.isExpired(4*24*60*60*1000l)) {
			Logger.debug(TAG, "CollectList: cache is available! Use Cache!");
			ListContent<MessageData> cachedUserList = cache.loadCache();
			if (cachedUserList != null) {
				if ((cachedUserList.data != null) && (cachedUserList.data.size() > 0)) {
					Logger.debug(TAG,
							   "RingList: Read RingList Cache Success!");
					Message msg = handler.obtainMessage(0, cachedUserList);
					handler.sendMessage(msg);
					return;
				}
			}
		}
		Logger.debug(TAG, "cache is out of date or read cache failed!");

		// 最开始刷新时，两个值都为空
		Logger.info(TAG, "get data, tBegin:, tEnd:" );
		str_ret = buildFeedUrl("", "");
		if (StringUtils.isEmpty(str_ret)) {
			Logger.debug(TAG, "RingList: httpGetRingList Failed!");
			// Failures on this first-load path use code 1, which keeps them apart from paging
			// failures.
			handler.sendEmptyMessage(1);
			return;
		}
		ListContent<MessageData> listContent = ListContentParser.parseMessageList(
				new ByteArrayInputStream(str_ret.getBytes()));
		if (listContent != null) {

			Logger.debug(TAG, "list data size = " + listContent.data.size());

			// Marks this result as network data, so the handler saves the merged oldList to the
			// cache.
			needWriteCache = true;

			if (listContent.data.size() > 0)
				sortByDate(listContent.data);

			for (MessageData user :
					listContent.data) {
				Logger.debug(TAG, user.date);
			}

			Message msg = handler.obtainMessage(0, listContent);
			handler.sendMessage(msg);
		} else {
			Logger.debug(TAG, "RingList:parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(1);
		}
	}

	private void fetchOlderData() {

		Logger.info(TAG, "retrieving more data, current old refresh list size = " + oldList.size());

		// Only reached from retrieveData when oldList is non-empty, so its last and oldest item
		// safely gives the upper bound te for the next page.
		MessageData lastUser = oldList.get(oldList.size() - 1);
		Logger.debug(TAG, "get more data, tend:" + lastUser.date);

		String str_ret = buildFeedUrl("", lastUser.date);
		if (StringUtils.isEmpty(str_ret)) {
			handler.sendEmptyMessage(2);
			return;
		}
		ListContent<MessageData> listContent = null;
		try {
			// An index error thrown while parsing is handled like any other parse failure and
			// reported as code 2.
			listContent = ListContentParser.parseMessageList(new ByteArrayInputStream(str_ret.getBytes()));
		} catch (ArrayIndexOutOfBoundsException e) {
			listContent = null;
		}
		if (listContent != null) {

			Logger.debug(TAG, "list data size = " + listContent.data.size());

			needWriteCache = true;

			if (listContent.data.size() > 0) {
				sortByDate(listContent.data);
			}

			for (MessageData user :
					listContent.data) {
				Logger.debug(TAG, user.date);
			}

			Message msg = handler.obtainMessage(0, listContent);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	private String buildFeedUrl(String tBegin, String tEnd) {
    	// Builds a suffix such as &pagesize=25&tb=<tBegin>&te=<tEnd>; an empty bound leaves its
    	// value blank. The returned string is parsed as the raw reply, and callers treat an empty
    	// one as failure.
    	String suffix = "&pagesize=" + PAGE_SIZE;
    	suffix += "&tb=";
    	suffix += tBegin;
        suffix +=  "&te=";
        suffix +=  tEnd;

        return HttpRequestUtil.userRequest("getfeeds", suffix);
	}

	// 按日期倒序排列，最新的数据在最前面
	private void sortByDate(ArrayList<MessageData> list) {
		// Compares the date strings lexically and negates the result, so the larger string comes
		// first ("B" before "A"). If the comparison throws, for example on a null date on the
		// left, the pair counts as equal.
		Collections.sort(list, new Comparator() {
			public int compareDates(MessageData user1, MessageData user2) {
				int result = 0;
				try {
					result = user1.date.compareTo(user2.date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return -result;
			}

			@Override
			public int compare(Object obj1, Object obj2) {
				return compareDates((MessageData) obj1, (MessageData) obj2);
			}
		});
	}

	/**
	 * The no-argument Handler runs on the looper of the thread that built this object, so all list
	 * changes happen there rather than on the fetch threads. Codes: 0 list page loaded, 1 first
	 * load failed, 2 older page failed, 3 no newer data, 4 newer fetch failed, 5 newer batch at
	 * the top, 6 batch filling the gap between the lists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					// get list ok
					ListContent<MessageData> listContent = (ListContent<MessageData>) msg.obj;
					if (listContent != null) {

						Logger.debug(TAG, "list data size = " + listContent.data.size() + ", hasmore:" + listContent.hasMore);
                        if (listContent.data.size() > 0) {
                            Logger.debug(TAG, "数据时间范围，begin:" +
                                    listContent.data.get(listContent.data.size() -1).date + ", end:" + listContent.data.get(0).date);
                        }

						// A reload empties both lists and goes back to old_refresh before the
						// fresh page is appended.
						if (reloading) {
							oldList.clear();
							newList.clear();
							refreshType = RefreshType.old_refresh;
						}

						// 将数据保存在oldList中
						if (oldList == null) {
							oldList = listContent.data;
						} else {
							// The first load and each older page are appended here, so oldList
							// grows back in time. Its first item is then stored as the newest time
							// in preferences.
							oldList.addAll(listContent.data);

							// 记录列表中最新一条数据的时间
							if (oldList.size() > 0) {
								PrefsUtils.putStringApply(RingDDApp.getContext(),
										"concern_feeds_newest_time", oldList.get(0).date);
							}
						}

                        oldHasMore = listContent.hasMore;
						// Points listContent.data at the whole oldList, so the cache write stores
						// every loaded item together with this page's hasMore flag.
						listContent.data = oldList;

						//不管hasmore是几，如果是刷新成功则更新缓存
                        if (needWriteCache && oldList.size() > 0) {
                            cache.saveCache(listContent);
                            needWriteCache = false;
                        }
					}

					loading = false;
					failed = false;
					break;

				case 1:
					loading = false;
					failed = true;
					break;

				case 2:
					loading = false;
					failed = true;
					break;

				case 3:
					// 下拉刷新无新数据
					loading = false;
					// An empty newer batch is reported to observers with the same flags as a real
					// failure.
					failed = true;
					break;

				case 4:
					loading = false;
					failed = true;
					break;

				case 5:
					// get data on the top
					listContent = (ListContent<MessageData>) msg.obj;
					if (listContent != null) {
						Logger.debug(TAG, "get new data size = " + listContent.data.size() + ", hasmore:" + listContent.hasMore);
                        if (listContent.data.size() > 0) {
                            Logger.debug(TAG, "数据时间范围，begin:" +
                                    listContent.data.get(listContent.data.size() - 1).date + ", end:" + listContent.data.get(0).date);

							PrefsUtils.putStringApply(RingDDApp.getContext(),
									"concern_feeds_newest_time", listContent.data.get(0).date);
						}

						if (newList.size() > 0) {

							// newList becomes the whole old list and is written to cache. The
							// batch just received becomes the new newList.
							if (listContent.hasMore) {	// 如果有更多数据，则清空old数据，只保留新数据

								oldList.clear();
								oldList.addAll(newList);
								newList.clear();
								newList.addAll(listContent.data);

                                // The moved items become the exposed old run, so they take over
                                // newList's hasMore flag.
                                oldHasMore = newHasMore;
								refreshType = RefreshType.new_refresh;
                                Logger.debug(TAG, "之前更新了最新数据，但是数据没有和老的数据衔接，则抛弃老的数据, 更新一次缓存文件");

								if (oldList.size() > 0) {
									//更新了新的数据，但是数据没有和老的数据衔接，则也需要更新缓存
									ListContent<MessageData> cacheContent = new ListContent<>();
									cacheContent.hasMore = oldHasMore;
									cacheContent.data = oldList;
									cache.saveCache(cacheContent);
								}
							} else {
								// 无更多数据，将新数据放在newList头部

                                newList.addAll(0, listContent.data);
								refreshType = RefreshType.new_refresh;
								Logger.debug(TAG, "无更多数据，更新mNewRefreshData, 将新数据放在mNewRefreshData头部");
							}
						} else {
							// 新数据数量不为0，hasmore为false，则合并
							newList.addAll(listContent.data);
							if (listContent.hasMore) {
								refreshType = RefreshType.new_refresh;
							} else {
								refreshType = RefreshType.old_refresh;
								// Prepending keeps the newest-first order, because the joined
								// batch is newer than everything already in oldList.
								oldList.addAll(0, newList);
								newList.clear();

								Logger.debug(TAG, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
								Logger.debug(TAG, "合并后大小， Old list size:" + oldList.size());

								if (oldList.size() > 0) {
									ListContent<MessageData> cacheContent = new ListContent<>();
									cacheContent.hasMore = oldHasMore;
									cacheContent.data = oldList;
									cache.saveCache(cacheContent);
									needWriteCache = false;

                                    Logger.debug(TAG, "write cache, cache size:" + oldList.size());
								}
							}
						}

                        // Set after the branches, so the hasMore checks above use this batch's
                        // flag, while the earlier oldHasMore = newHasMore copied the previous one.
                        newHasMore = listContent.hasMore;
					}

					loading = false;
					failed = false;
					break;

				case 6:
					// 下拉刷新更多
					listContent = (ListContent<MessageData>) msg.obj;
					if (listContent != null) {
						Logger.debug(TAG, "get new data more size = " + listContent.data.size() + ", hasmore:" + listContent.hasMore);
                        if (listContent.data.size() > 0) {
                            Logger.debug(TAG, "数据时间范围，begin:" +
                                    listContent.data.get(listContent.data.size() - 1).date + ", end:" + listContent.data.get(0).date);
                        }

						// 将数据保存在mNewRefreshData中，因为有可能与mOldRefreshData之间存在缺失
						newList.addAll(listContent.data);

						if (listContent.hasMore) {	// hasmore：true，数据追加至mNewRefreshData
							refreshType = RefreshType.new_refresh;
                            Logger.debug(TAG, "hasmore is true, 数据添加至mNewRefreshData");
						} else {	// hasmore：false，与mOldRefreshData合并，缓存操作
							refreshType = RefreshType.old_refresh;
                            // The filled gap and the rest of newList go ahead of oldList, and the
                            // cache keeps oldList's own hasMore flag rather than this batch's.
                            oldList.addAll(0, newList);
                            newList.clear();

                            Logger.debug(TAG, "hasmore is false, mNewRefreshData 与mOldRefreshData 合并");
                            Logger.debug(TAG, "合并后大小， mOldRefreshData size:" + oldList.size());

                            if (oldList.size() > 0) {
                                ListContent<MessageData> cacheContent = new ListContent<>();
                                cacheContent.hasMore = oldHasMore;
                                cacheContent.data = oldList;
                                cache.saveCache(cacheContent);
                                needWriteCache = false;

                                Logger.debug(TAG, "write cache, cache size:" + oldList.size());
                            }
						}

                        newHasMore = listContent.hasMore;
					}

					loading = false;
					failed = false;
					break;

				default:
					break;
			}

			// msg.what is copied into a final local for the anonymous callback. Every code,
			// including the failure codes, notifies list-data observers.
			final int what = msg.what;
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
					new EventCenter.ObserverCallback<DDListListener>() {
						public void call() {
							observer.onDDListLoaded(
									ConcernFeedList.this, what);
						}
					});

		}
	};

	@Override
	public void reloadData() {
		Logger.debug(TAG, "reloaddata");
		loading = true;
		failed = false;
		reloading = true;
		ThreadUtils.runAsync(new Runnable() {
			@Override
			public void run() {
				fetchListData();
			}
		});
	}

	@Override
	public boolean hasMoreData() {
		// Reports the flag of whichever list refreshType currently exposes, the same one that
		// retrieveData checks before paging.
		if (refreshType == RefreshType.old_refresh) {
            return oldHasMore;
        } else {
            return newHasMore;
        }
	}

	@Override
	public void del(int position) {}


	// app退出时保存尚未与老数据衔接的新数据
	private PlaybackListener appObserver = new PlaybackListener() {
        @Override
        public void onStateChanged(boolean playing, boolean running) {

        }

        @Override
        public void onPrepared() {
            //  app退出时，如果newlist有数据，则认为newlist与oldlist断开，则复写缓存
            if (newList.size() > 0) {
                Logger.debug(TAG, "app退出时，如果刷新的数据与老数据尚未衔接，则复写老数据, 更新缓存文件");

                // Only newList is saved, with newHasMore, and it replaces the cache contents;
                // oldList is not written here.
                ListContent<MessageData> toSaveContent = new ListContent<>();
                toSaveContent.hasMore = newHasMore;
                toSaveContent.data = newList;

                cache.saveCache(toSaveContent);
            }
        }

        @Override
        public void onError() {

        }

    };
}
