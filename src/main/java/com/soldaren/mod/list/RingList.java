/*
 * Keeps one pageable list of RingData for a given list type and loads it on a worker thread from
 * one of four sources: a local cache file, the server page by page, a carrier's personal ring
 * library, or the device's system ringtones. reloadData and retrieveData pick the source by
 * listType and run it through ThreadUtils. Every loader that finishes posts a message to one
 * Handler, which alone merges results into data, updates hasMore, baseUrl and the paging state,
 * writes the whole list back to the cache, and notifies DDListListener observers through
 * EventCenter. Workers share currentPage, sig, refreshing and cacheRequested with that handler, so
 * those fields are set before the message is posted. The filtered loaders drop already loaded or
 * watched items and keep fetching pages until a page's worth survives.
 */
package com.soldaren.mod.list;

import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.VideoActionRecord;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cailing.RequestResults.RingDetail;
import com.soldaren.util.cailing.RequestResults.RingItem;
import com.soldaren.util.cailing.RequestResults.RingItemsResult;
import com.soldaren.util.cailing.RequestResults.RingListResult;
import com.soldaren.util.cmcc.CailingIdDatabase;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * 铃声列表，每个列表包括两个状态（是否正在加载数据和是否有更多数据），一个列表类型，
 * 一个列表id和一个数据数组
 *
 */
public class RingList implements DDList {
    private static final String TAG = "RingList";
    /**
     * Region sent as &area= for list_ring_normal and made part of its cache file name; empty means
     * no region.
     */
    private String area = "";
    /**
     * Set to 1..100 by setupCache for list_ring_normal when random is requested; the same value
     * goes into the cache name and the ranid parameter, so every page of one instance is requested
     * with one seed.
     */
    private int randomId = 0;
    private boolean randomEnabled = false;

	/**
	 * Only the handler's success branch adds whole pages; the public insert, add and remove
	 * methods edit it in place. Starting empty makes the first retrieveData do a full load.
	 */
	private ArrayList<RingData> data = new ArrayList<>();
	/**
	 * Search key, set only by the search constructor; it feeds the cache file name and the search
	 * requests.
	 */
	private String listKey;
    /**
     * List id, user id or ring id depending on listType; getListId and buildPageUrl decide how it
     * is sent.
     */
    private String param;
	/**
	 * When false, the constructors skip setupCache, so cache stays null, every load goes to the
	 * server and nothing is saved.
	 */
	private boolean autoLoad = true;
	/**
	 * Copied from each successful content; once false, retrieveData on a non-empty list does
	 * nothing.
	 */
	private boolean hasMore = true;
	/**
	 * True from the moment a load is scheduled until the handler gets a success or failure
	 * message.
	 */
	private boolean retrieving = false;
	private boolean loadFailed = false; // 记录上次retrieve data是否失败尚未恢复
	/**
	 * Page size sent with most requests and used to turn a list size into a page number; the
	 * filtered loaders keep fetching until this many items survive.
	 */
	private static final int PAGE_SIZE = 25;
	/**
	 * Set by the server and carrier loaders just before posting, so the handler saves only fresh
	 * data; a cache read leaves it false and is not written back.
	 */
	private boolean cacheRequested = false; // 请求更新cache
	/**
	 * When true the handler replaces data instead of appending; reloadData sets it, and
	 * fetchPage(true) sets it again before posting the server's first page.
	 */
	private boolean refreshing = false;

	/**
	 * Null when an auto=false constructor skipped setupCache; every use checks for null.
	 */
	private RingListFile cache = null;
	private String baseUrl = null;
	/**
	 * -1 means no page is known, so the next-page loaders derive the page from data.size().
	 */
	private int currentPage = -1; //服务器返回的当前页。如果cache还在，则为cache所在的页面，否则是服务器保存的当前页
	private String sig = ""; //服务器返回的sig。如果cache还在，则为cache的sig，否则是服务器保存的sig。请求首页的时候当做参数传入
	/**
	 * Sent as fixed_usertype for list_admin_usertype_video and appended to that type's list id.
	 */
	private int userType = 0;
    /**
     * Created on the first system ringtone load and reused afterwards.
     */
    private SystemRingtoneUtils systemRingLoader;
	
	private ListType.LIST_TYPE listType;
	private long expireMillis = 14400000; //缓存超时时间，预设4个小时

    /**
     * rids of everything in data, kept in step by the handler; fetchNextPagesFiltered passes it as
     * the local filter so later pages skip items already shown.
     */
    private HashSet<String> loadedIds = new HashSet<>();

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_DONE = 5;

	public static final int TYPE_USER_LIB_CMCC = 10;
	public static final int TYPE_USER_LIB_PRICE = 11;
	
	public static final int TYPE_FRIEND_LIB_20 = 20;
	public static final int TYPE_FRIEND_LIB_21 = 21;
	public static final int TYPE_FRIEND_LIB_23 = 23;
	public static final int TYPE_FRIEND_LIB_24 = 24;
	public static final int TYPE_OFFICIAL_VIDEO = 25;
	public static final int TYPE_LIBRARY_VIDEO = 26;
	//缓存大小
	private int maxCacheSize;

	//本地过滤
	private boolean localFilterEnabled; //本地列表是否过滤
	
	// 过滤已看过的视频
	private boolean videoFilterEnabled;

	/**
	 * Returns null for an out-of-range position, as getRingAt does.
	 */
	@Override
	public Object get(int position) {
		return getRingAt(position);
	}

	/**
	 * Search list: the cache file name is listKey's hashCode, with a -v suffix for video search so
	 * a ring search and a video search on the same key use separate files, e.g. hashCode -42 gives
	 * -42.tmp and -42-v.tmp.
	 */
	public RingList(ListType.LIST_TYPE type, String lk, String SerachIndex){
        listKey = lk;
		// keyword is declared further down with an initializer, but field initializers run before
		// this body, so this assignment is the value that stays.
		keyword = SerachIndex;
		listType = type;
		if (listType == ListType.LIST_TYPE.list_search_small_video) {
		    cache = new RingListFile(listKey.hashCode() + "-v.tmp");
        } else {
            cache = new RingListFile(listKey.hashCode() + ".tmp");
        }
	}
	/**
	 * With auto false no cache is set up, so loads always reach the server and nothing is saved.
	 */
	public RingList(ListType.LIST_TYPE type, String p1, boolean auto) {
		listType = type;
		param = p1;
		autoLoad = auto;
		if (autoLoad) {
            setupCache(type, p1, false, "");
		}
	}
	
	/**
	 * Same as the previous constructor, plus the user type used by list_admin_usertype_video.
	 */
	public RingList(ListType.LIST_TYPE type, String p1, boolean auto, int usertype) {
		listType = type;
		userType = usertype;
		param = p1;
		autoLoad = auto;
		if (autoLoad) {
			setupCache(type, p1, false, "");
		}
	}

    /**
     * 用于从服务器获取的列表。支持添加随机值
     * @param type 列表类型
     * @param p1 列表id
     * @param random 是否需要添加随机值
     * @param areaName 区域
     */
    public RingList(ListType.LIST_TYPE type, String p1, boolean random, String areaName) {
        listType = type;
        param = p1;
        randomEnabled = random;
        area = areaName;
        // The stored expiry is in seconds, written by the loaders from the server's expire field;
        // only a positive value replaces the default, e.g. 600 becomes 600000 ms.
        int expire = PrefsUtils.getInt(RingDDApp.getContext(), "expire_list_" + p1, -1);
        if (expire != -1 && expire > 0) {
            expireMillis = expire * 1000;
            Logger.d(TAG, "listid:" + param + ", expire time:" + expire);
        }
        // Unlike the autoLoad constructors, this one always creates a cache.
        setupCache(type, p1, random, areaName);
    }
	/**
	 * Turning on either filter sends fetchPage and loadMore down the filtered paths.
	 */
	public RingList(ListType.LIST_TYPE type, String p1, boolean auto, boolean localFilter, boolean videoFilter) {
		listType = type;
		videoFilterEnabled = videoFilter;
		localFilterEnabled = localFilter;
		param = p1;
		autoLoad = auto;
		if (autoLoad) {
			setupCache(type, p1, false, "");
		}
	}
	public String getKey() {
		return listKey;
	}

    /**
     * 设置cache
     * @param type 列表类型
     * @param p1 列表id
     * @param random 是否添加随机值
     * @param areaName 区域
     */
    private void setupCache(ListType.LIST_TYPE type, String p1, boolean random, String areaName) {
        // The file name decides which cache a list reads and writes: list_ring_normal encodes id,
        // area and seed, e.g. p1 7, area bj, seed 42 gives list_7_bj_42.tmp, so a new seed means a
        // new file. Carrier and several video lists use one fixed name whatever p1 is.
        if (type == ListType.LIST_TYPE.list_ring_normal) {
			if (!TextUtils.isEmpty(areaName)) {
    			if (random) {
        	    	randomId = (new Random()).nextInt(100) + 1;
    				cache = new RingListFile("list_" + p1 + "_" + areaName + "_" + randomId + ".tmp");
    			} else {
    				cache = new RingListFile("list_" + p1 + "_" + areaName + ".tmp");
    			}
           } else {
	            if (random) {
	    	    	randomId = (new Random()).nextInt(100) + 1;
	    			cache = new RingListFile("list_" + p1 + "_" + randomId + ".tmp");
	    		} else {
	    			cache = new RingListFile("list_" + p1 + ".tmp");
	    		}
           }
        } else if (type == ListType.LIST_TYPE.list_ring_cmcc) {
			cache = new RingListFile("cmcc_cailing.tmp");
		} else if (type == ListType.LIST_TYPE.list_ring_ctcc) {
			cache = new RingListFile("ctcc_cailing.tmp");
		} else if (type == ListType.LIST_TYPE.list_ring_cucc) {
			cache = new RingListFile("cucc_cailing.tmp");
        } else if (type == ListType.LIST_TYPE.list_ring_collect) {
			cache = new RingListFile("collect_" + p1 + ".tmp");
        } else if (type == ListType.LIST_TYPE.list_ring_artist) {
        	cache = new RingListFile("artist_" + p1 + ".tmp");
        } else if (type == ListType.LIST_TYPE.list_ring_user_upload) {
			cache = new RingListFile("user_" + p1 + ".tmp");
		} else if (type == ListType.LIST_TYPE.list_video_user_upload) {
			cache = new RingListFile("user_video_" + p1 + ".tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_video_home) {
			cache = new RingListFile("video_home.tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_admin_video) {
			cache = new RingListFile("video_admin.tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_call_show_video) {
			cache = new RingListFile("video_call_show.tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_wallpaper_video) {
			cache = new RingListFile("video_wallpaper.tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_ringtone_video) {
			cache = new RingListFile("video_ringtone.tmp", RingListFile.RingType.video);
		} else if (type == ListType.LIST_TYPE.list_admin_hot_video) {
			cache = new RingListFile("video_hot_admin.tmp", RingListFile.RingType.video);
		} else {
			// Any other type falls back to its enum name plus p1, e.g. list_user_video_fav_12.tmp.
			cache = new RingListFile(type.toString() + "_" + p1 + ".tmp");
		}
    }

    /**
     * 设置是否开启本地过滤列表
     */
	public void setLocalFilter(boolean filter) {
		localFilterEnabled = filter;
	}
	
	/**
	 * 是否开启视频过滤, 过滤已看过的视频
	 */
	public void setVideoFilter(boolean filter) {
		videoFilterEnabled = filter;
	}

    /**
     * 设置列表缓存超时时间
     * @param expire 缓存超时时间
     */
    public void setExpireMillis(long expire) {
        // Zero or negative values are ignored and the current timeout stays.
        if (expire > 0) {
            expireMillis = expire;
        }
    }

    /**
     * 设置缓存最大空间
     * @param size 缓存最大空间
     */
    public void setMaxCacheSize(int size) {
        // Zero or negative values are ignored; the field starts at 0, which the handler treats as
        // no size limit.
        if (size > 0) {
            maxCacheSize = size;
        }
    }

	@Override
	public String getBaseURL() {
		return baseUrl;
	}

	public ListType.LIST_TYPE getType() {
		return listType;
	}
	@Override
	public String getListId() {
		// Types without a case below return unknown.
		String id = "unknown";
		// The id is both the expire_list_ key in preferences and, for normal, collect and artist
		// lists, the listid or artistid request parameter.
		switch (listType) {
			case sys_alarm:
				id = "sys_ring_alram";
				break;
			case sys_notify:
				id = "sys_ring_notify";
				break;
			case sys_ringtone:
				id = "sys_ring_ringtone";
				break;
			case list_ring_cmcc:
				id = "cmcc_cailing";
				break;
			case list_ring_ctcc:
				id = "ctcc_cailing";
				break;
			case list_ring_cucc:
				id = "cucc_cailing";
				break;
			case list_ring_search:
				id = "search_" + keyword;
				break;
			case list_search_small_video:
				id = "search_small_video";
				break;
            case list_ring_normal:
            case list_ring_collect:
            case list_ring_artist:
				id = "" + param;
				break;
			case list_ring_user_upload:
				id = "user_ring_" + param;
				break;
			case list_video_user_upload:
				id = "video_user_upload_" + param;
				break;
			case list_ring_related_video:
				id = "video_ring_relate_" + param;
				break;
			case list_user_video_fav:
				id = "video_user_fav_"+ param;
				break;
			case list_video_home:
				id = "video_home_list";
				break;
			case list_call_show_video:
				id = "call_show_list";
				break;
			case list_wallpaper_video:
				id = "wallpaper_video_list";
				break;
			case list_ringtone_video:
				id = "ringtone_video_list";
				break;
			case list_admin_video:
				id = "video_admin_list";
				break;
			case list_admin_usertype_video:
				id = "admin_usertype_video_list"+userType;
				break;
			case list_admin_hot_video:
				id = "video_admin_hot_list";
				break;
			default:
				break;
		}
		return id;
	}

	@Override
	public void reloadData() {
		Logger.i(TAG, "reloadData, listid:" + getListId());
		retrieving = true;
		loadFailed = false;
		// Makes the first success message replace the current data instead of appending to it.
		refreshing = true;
		ThreadUtils.runTask(new Runnable() {
			public void run() {
				// Same dispatch as retrieveData's first-load branch; server-backed types go
				// through the cache first.
				switch (listType) {
					case sys_alarm:
					case sys_notify:
					case sys_ringtone:
						loadSystemRings();
						break;
					case list_ring_cmcc:
						queryCmccLibrary();
						break;
					case list_ring_ctcc:
						queryCtccLibrary();
						break;
					case list_ring_cucc:
						queryCuccLibrary();
						break;
					case list_ring_normal:
					case list_ring_artist:
                    case list_ring_collect:
					case list_ring_user_upload:
					case list_video_user_upload:
					case list_ring_related_video:
					case list_video_home:
					case list_call_show_video:
					case list_wallpaper_video:
					case list_ringtone_video:
					case list_admin_video:
					case list_admin_hot_video:
					case list_user_video_fav:
					case list_ring_search:
					case list_search_small_video:
					case list_admin_usertype_video:
						loadFromCache();
						break;
				}
			}
		});
	}

	@Override
	public void retrieveData() {
		Logger.i(TAG, "retrieveData, listid:" + getListId());
		// Empty data means a first load; otherwise only the next page is fetched, and only while
		// the server reported more.
		if (data == null || data.size() == 0) {
			retrieving = true;
			loadFailed = false;
			refreshing = false;
			ThreadUtils.runTask(new Runnable() {
				public void run() {
					switch (listType) {
						case sys_alarm:
						case sys_notify:
						case sys_ringtone:
							loadSystemRings();
							break;
						case list_ring_cmcc:
							queryCmccLibrary();
							break;
						case list_ring_ctcc:
							queryCtccLibrary();
							break;
						case list_ring_cucc:
							queryCuccLibrary();
							break;
						case list_ring_normal:
						case list_ring_artist:
						case list_ring_collect:
						case list_ring_user_upload:
						case list_video_user_upload:
						case list_ring_related_video:
						case list_video_home:
						case list_call_show_video:
						case list_wallpaper_video:
						case list_ringtone_video:
						case list_admin_video:
						case list_admin_hot_video:
						case list_user_video_fav:
						case list_ring_search:
						case list_search_small_video:
						case list_admin_usertype_video:
							loadFromCache();
							break;
					}
				}
			});
		} else if (hasMore) { // 如果已经有数据
			retrieving = true;
			loadFailed = false;
			refreshing = false;
			
			ThreadUtils.runTask(new Runnable() {
				public void run() {
					loadMore();
				}
			});
		}
	}
	
	private void loadFromCache() {
		// A cache counts only if it exists, is younger than expireMillis and holds at least one
		// item; anything else falls through to a fresh server fetch.
		if (cache != null && !cache.isExpired(expireMillis)) {
			Logger.d(TAG, "RingList: cache is available! Use Cache!, listid:" + getListId());
			ListContent content = cache.readList();
			if (content != null && content.data != null && content.data.size() > 0) {
				Logger.d(TAG, "RingList: Read RingList Cache Success!, page:" + content.page + ", sig:" + content.sig + ",listid:" + getListId());
				// Restoring the saved page lets fetchNextPage continue from page+1 instead of
				// deriving it from the list size.
				currentPage = content.page;
				// The expiry is stored under getListId(), while the constructor reads
				// "expire_list_" + p1. The two keys match only where getListId() returns param
				// itself (list_ring_normal, list_ring_collect, list_ring_artist).
				if (content.expire >= 0) {
					PrefsUtils.putInt(RingDDApp.getContext(), "expire_list_" + getListId(), content.expire);
				}
				// The cached list is shown first; refreshing keeps what the caller set, so after
				// reloadData it replaces the data and after retrieveData it fills the empty list.
				Message msg = handler.obtainMessage(
						MESSAGE_SUCCESS_RETRIEVE_DATA, content);
				handler.sendMessage(msg);
				// sig is stored before fetchPage because buildPageUrl(0) sends it; fetchPage(true)
				// then makes a changed first page replace the cached items instead of being
				// appended.
				sig = content.sig;
				if (!StringUtils.isEmpty(sig)) {
					Logger.d(TAG, "has sig,  请求数据看看是否有更新, listid:" + getListId());
					fetchPage(true);
				}
				return;
			}
		}
		Logger.d(TAG, "RingList: cache is out of date or read cache failed!, listid:" + getListId());
		// Expired, missing or unreadable cache: fetch page 0 and keep the current refreshing flag.
		fetchPage(false);
	}

	/**
	 *
	 * @param isRefresh 是否刷新，是的话，需要清空之前的数据集，然后再添加新的数据;
	 */
	private void fetchPage(final boolean isRefresh) {
		if (localFilterEnabled || videoFilterEnabled) {
			fetchFirstPageFiltered(isRefresh);
		} else {
			fetchFirstPage(isRefresh);
		}
	}

	private void fetchFirstPage(final boolean isRefresh) {
		// Page 0 request, which also carries sig.
		String result = buildPageUrl(0);
		if (StringUtils.isEmpty(result)) {
			Logger.d(TAG, "RingList: httpGetRingList Failed!, listid:" + getListId());
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
			return;
		}

		// The server's no change answer posts no message, so whatever the cache path already
		// delivered stays as it is.
		if ("no change".equals(result)) {
            Logger.i(TAG, "RingList: no change, listid:" + getListId());
			return;
		}

		ListContent content = ListContentParser.parse(new ByteArrayInputStream(result.getBytes()));

		if (content != null) {
			Logger.d(TAG, "list data size = " + content.data.size() + ", listid:" + getListId());
			Logger.d(TAG, "RingList: send MESSAGE_SUCCESS_RETRIEVE_DATA, listid:" + getListId());
			// Page 0 resets currentPage so a later loadMore asks for page 1, and cacheRequested
			// makes the handler save this result.
			cacheRequested = true;
			currentPage = 0;
			if (content.expire >= 0) {
				PrefsUtils.putInt(RingDDApp.getContext(), "expire_list_" + getListId(), content.expire);
			}
			if (isRefresh) {
				// Set on the worker just before posting, so the handler clears the cached items
				// before adding the server's page.
				refreshing = true;
			}
			Message msg = handler.obtainMessage(
					MESSAGE_SUCCESS_RETRIEVE_DATA, content);
			handler.sendMessage(msg);
		} else {
			Logger.d(TAG, "RingList: but parse content FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
		}
	}

	private void fetchFirstPageFiltered(final boolean isRefresh) {
		ArrayList<RingData> ringData = new ArrayList<>();
		ListContent listContent = new ListContent();
		//本地过滤
		HashSet<String> idList = new HashSet<>();
		int page = 0;
		int count = 0;
		boolean localHasMore = false;
		// Keeps requesting pages until 25 items survive or the server has no more; with only the
		// video filter it stops after one page. Example: pages 0, 1 and 2 keep 10, 12 and 9 items,
		// so the loop stops at 31 with currentPage 2.
		do {
			Logger.i(TAG, "获取首页数据，当前请求页：" + page);
			ListContent<RingData> content;
			String result = buildPageUrl(page);

			if (StringUtils.isEmpty(result)) {
				Logger.d(TAG, "RingList: httpGetRingList Failed!, listid:" + getListId());
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
				return;
			}

			if ("no change".equals(result)) {
				Logger.i(TAG, "RingList: no change, listid:" + getListId());
				return;
			}

			ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
			//过滤列表
			HashSet<String> localFilter = null;
			if (localFilterEnabled) {
				localFilter = idList;
			}

			HashSet<String> videoFilter = null;
			if (videoFilterEnabled) {
				// Watched-video ids are fetched from the user info manager on each pass.
				videoFilter = ModMgr.getUserInfoMgr().getUserInfo().getVideoWatchedFilter();
			}
			content = ListContentParser.parseFilteredRingList(in, localFilter, videoFilter);
			//本地过滤
			if (content != null) {
				count += content.data.size();

				localHasMore = content.hasMore;
				ringData.addAll(content.data);
				for (RingData rd : content.data) {
					idList.add(rd.rid);
				}
				Logger.d(TAG, "add local list filter, page:" + page + ", filter size:" + idList.size());
				currentPage = page;
				// Metadata is overwritten per page, so the posted content carries the last page's
				// sig, page, hasMore and other fields.
				listContent.sig = content.sig;
				listContent.page = content.page;
				listContent.expire = content.expire;
				listContent.hasLetters = content.hasLetters;
				listContent.area = content.area;
				listContent.baseURL = content.baseURL;
				listContent.hasMore = content.hasMore;
				page++;
			} else {
				Logger.d(TAG, "RingList: but parse content FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
				return;
			}
			//本地过滤
			if (!localFilterEnabled) {
				break;
			}
		} while (count < PAGE_SIZE && localHasMore);

		Logger.d(TAG, "list data size = " + ringData.size() + ", listid:" + getListId());
		cacheRequested = true;
		// All gathered pages are posted as one content, so the handler appends or replaces them in
		// a single step.
		listContent.data = ringData;
		if (listContent.expire >= 0) {
			PrefsUtils.putInt(RingDDApp.getContext(), "expire_list_" + getListId(), listContent.expire);
		}
		if (isRefresh) {
			refreshing = true;
		}
		Logger.d(TAG, "RingList: send MESSAGE_SUCCESS_RETRIEVE_DATA, listid:" + getListId());
		Message msg = handler.obtainMessage(
				MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
		handler.sendMessage(msg);
	}

	private void loadMore() {
		if (localFilterEnabled || videoFilterEnabled) {
			fetchNextPagesFiltered();
		} else {
			fetchNextPage();
		}
	}

	private void fetchNextPage() {
		Logger.d(TAG, "retrieving more data, list size = " + data.size());
		ListContent content;
		int page;
		// 根据是否有当前页记录来计算页数
		if (currentPage < 0) {
			// With no known page, the next page is the list size divided by 25 with integer
			// division, e.g. 50 items give page 2 and 60 items also give page 2.
			page = data.size() / PAGE_SIZE;
			Logger.d(TAG, "没有cache current page 记录，通过list size 计算页数， " +
					"下一页，page：" + page);
		} else {
			// Otherwise the page after the last fetched one, e.g. currentPage 3 asks for page 4.
			page = currentPage + 1;
			Logger.d(TAG, "有 cache current page 记录，下一页，page：" + page);
		}
		String result = buildPageUrl(page);
		if (StringUtils.isEmpty(result)) {
			// Load-more failures use their own code, which the handler treats like a retrieve
			// failure but passes on to observers unchanged.
			handler.sendEmptyMessage(MESSAGE_FAIL_LOAD_MORE);
			return;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
		content = ListContentParser.parse(in);

		if (content != null) {
			Logger.d(TAG, "list data size = " + content.data.size() + ", listid:" + getListId());
			cacheRequested = true;
			// currentPage advances only after a page parses, so a failed request is retried later
			// with the same page number.
			currentPage = page;
			Message msg = handler.obtainMessage(
					MESSAGE_SUCCESS_RETRIEVE_DATA, content);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(MESSAGE_FAIL_LOAD_MORE);
		}
	}


	private void fetchNextPagesFiltered() {
		int count = 0;
		ArrayList<RingData> ringData = new ArrayList<>();
		ListContent listContent = new ListContent();
		// Each pass recomputes page from currentPage, which the previous pass advanced, so
		// successive passes walk forward one page at a time.
		do {
			int page;
			Logger.d(TAG, "retrieving more data, list size = " + data.size());
			if (currentPage < 0) {
				page = data.size() / PAGE_SIZE;
				Logger.d(TAG, "没有cache current page 记录，通过list size 计算页数， " +
						"下一页，page：" + page);
			} else {
				page = currentPage + 1;
				Logger.d(TAG, "有 cache current page 记录，下一页，page：" + page);
			}
			Logger.i(TAG, "获取更多页数据，当前请求页：" + page);
			ListContent<RingData> content;
			String result = buildPageUrl(page);
			if (StringUtils.isEmpty(result)) {
				handler.sendEmptyMessage(MESSAGE_FAIL_LOAD_MORE);
				return;
			}
			ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());

			//过滤列表
			HashSet<String> localFilter = null;
			if (localFilterEnabled) {
				// Unlike the first-page loader this uses loadedIds, so items already in data and
				// items taken in earlier passes are both skipped; loadedIds is also updated here
				// on the worker as each page is accepted.
				localFilter = loadedIds;
			}

			HashSet<String> videoFilter = null;
			if (videoFilterEnabled) {
				videoFilter = ModMgr.getUserInfoMgr().getUserInfo().getVideoWatchedFilter();
			}
			content = ListContentParser.parseFilteredRingList(in, localFilter, videoFilter);
			//本地过滤
			if (content == null) {
				handler.sendEmptyMessage(MESSAGE_FAIL_LOAD_MORE);
				return;
			}
			count += content.data.size();
			boolean localHasMore = content.hasMore;
			ringData.addAll(content.data);
			for (RingData rd : content.data) {
				loadedIds.add(rd.rid);
			}
			currentPage = page;
			listContent.sig = content.sig;
			listContent.page = content.page;
			listContent.expire = content.expire;
			listContent.hasMore = content.hasMore;
			listContent.hasLetters = content.hasLetters;
			// Stops at 25 surviving items, at the server's last page, or after one pass when only
			// the video filter is on.
			if (count >= PAGE_SIZE || !localHasMore || !localFilterEnabled) {
				break;
			}
		} while (true);
		Logger.d(TAG, "list data size = " + ringData.size() + ", listid:" + getListId());
		cacheRequested = true;
		listContent.data = ringData;
		Message msg = handler.obtainMessage(
				MESSAGE_SUCCESS_RETRIEVE_DATA, listContent);
		handler.sendMessage(msg);
	}

	private void queryCmccLibrary() {
    	Logger.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
	}
    
    private void queryCuccLibrary() {
		Logger.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
    	// Both singletons must exist; if either is missing the method returns without posting a
    	// message.
    	if (CucRingService.getInstance() == null || CailingIdDatabase.getInstance(null) == null) {
    		Logger.e(TAG, "main activity is destroyed");
			return;
		}
    	
    	// The cache is used only while fresh and while the NeedUpdateCaiLingLib preference is 0;
    	// the default 1 forces a query when the preference was never written.
    	if (cache != null && !cache.isExpired(expireMillis) && PrefsUtils.getInt(null ,"NeedUpdateCaiLingLib", 1) == 0) {
            Logger.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent content = cache.readList();
            if (content != null) {
                Logger.d(TAG, "RingList: Read RingList Cache Success!");
		        Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, content);
                handler.sendMessage(msg);
                return;
            }
        }

		Logger.d(TAG, "RingList: cache is out of date or cache failed!");
		BaseResult cRsp = CucRingService.getInstance().queryRingLibrary();
    	if (cRsp != null) {
    		// Only a RingListResult with code 000000 counts as success; any other result posts a
    		// failure.
    		if (!(cRsp instanceof RingListResult) || !cRsp.getCode().equals("000000"))
			{
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
				return;
			}
    		
		    Logger.d(TAG, "查询成功");
		    RingItem[] userToneInfo = ((RingListResult) cRsp).rings;
		    if (userToneInfo == null || userToneInfo.length == 0) {
		        Logger.d(TAG, "userToneInfo == null");
		        // An empty library posts a null content, which makes the handler clear data and
		        // loadedIds.
		        Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, null);
				handler.sendMessage(msg);
				return;
		    }

			ListContent content = new ListContent();
			ArrayList<RingData> ringData = new ArrayList<>();
			for (int i = 0; i < userToneInfo.length; i++) {
        			RingData cTone = new RingData();
				cTone.name = userToneInfo[i].name;
				cTone.artist = userToneInfo[i].url;
				if (this.listType == ListType.LIST_TYPE.list_ring_cucc) {
					cTone.cucid = userToneInfo[i].ringId;
					Logger.d(TAG, "用户铃音库：name:" + cTone.name + " 彩铃id：" + cTone.cucid);
					String ctValid = userToneInfo[i].duration;
        				try {
        					// Keeps the text before the first space, e.g. 30 days becomes 30; a
        					// space at index 0 leaves it whole, and a null value throws inside the
        					// try and ends as an empty string.
        					if (ctValid.indexOf(" ") > 0) {
        					    ctValid = ctValid.substring(0,ctValid.indexOf(" "));
        					}
        					cTone.cuvalid = ctValid;
        				} catch (Exception e) {
        					cTone.cuvalid = "";
        					e.printStackTrace();
        				}
        				
        				if (CailingIdDatabase.getInstance(null) == null) {
        					Logger.e(TAG, "main activity is destroyed 3");
        					return;
        				}
        				// Maps the carrier ring id to an rid through CailingIdDatabase; the
        				// handler then records that rid in loadedIds.
        				cTone.rid = CailingIdDatabase.getInstance(null).getCailingRid(cTone.cucid);
				}
				ringData.add(cTone);
		    }
			content.data = ringData;
			// The whole library comes in one response, so hasMore is false.
			content.hasMore = false;
			cacheRequested = true;
			// Writing 0 lets the next query within expireMillis read the cache instead of querying
			// again.
			PrefsUtils.putInt(null ,"NeedUpdateCaiLingLib", 0);
		        Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, content);
			handler.sendMessage(msg);
    	} else {
    		Logger.e(TAG, "查询失败，cRsp == null");
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
    	}
    }
    
    private void queryCtccLibrary() {
		Logger.d(TAG, "彩铃，查询个人铃音库, type:" + listType.toString());
    	if (CailingManager.getInstance() == null || CailingIdDatabase.getInstance(null) == null) {
    		Logger.e(TAG, "main activity is destroyed");
       		return;
    	}
  	  
    	// Same cache rule as the CUCC loader: fresh cache and NeedUpdateCaiLingLib equal to 0.
    	if (cache != null && !cache.isExpired(expireMillis) && PrefsUtils.getInt(null ,"NeedUpdateCaiLingLib", 1) == 0) {
            Logger.d(TAG, "RingList: cache is available! Use Cache!");
            ListContent content = cache.readList();

            if (content != null) {
                Logger.d(TAG, "RingList: Read RingList Cache Success!");
                        Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, content);
                handler.sendMessage(msg);
                return;
            }
        }

		Logger.d(TAG, "RingList: cache is out of date or cache failed!");
		// The query uses the phone number stored in preferences, empty if none was saved; cRsp
		// stays null for any other list type.
		String phoneNum = PrefsUtils.getString(RingDDApp.getContext(), "pref_phone_num", "");
		BaseResult cRsp = null;
		if (this.listType == ListType.LIST_TYPE.list_ring_ctcc) {
			cRsp = CailingManager.getInstance().queryRingLibrary(phoneNum);
		}
		
    	// Checked again after the blocking query; if either singleton is gone by then, nothing is
    	// posted.
    	if (CailingManager.getInstance() == null || CailingIdDatabase.getInstance(null) == null) {
    		Logger.e(TAG, "main activity is destroyed 2");
			return;
    	}
    	
    	if (cRsp !=null) {
			// Success needs a non-null code of 000000 or 0000 and a RingItemsResult; anything else
			// posts a failure.
			if (cRsp.getCode() != null && (cRsp.getCode().equals("000000") || cRsp.getCode().equals("0000")) && cRsp instanceof RingItemsResult) {
				Logger.d(TAG, "查询成功");
                List<RingDetail> cailingList = ((RingItemsResult)cRsp).getRingItems();
				
				if (cailingList == null || cailingList.size() == 0) {
					Logger.d(TAG, "userToneInfo == null");
			        	Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, null);
					handler.sendMessage(msg);
					return;
				}
			
				ListContent content = new  ListContent();
				ArrayList<RingData> ringData = new ArrayList<>();
				for (int i = 0; i < cailingList.size(); i++) {
					RingData cTone = new RingData();
            				cTone.name = cailingList.get(i).getName();
            				cTone.artist = cailingList.get(i).getDownloadUrl();
					if (this.listType == ListType.LIST_TYPE.list_ring_ctcc) {
						cTone.ctcid = cailingList.get(i).getRingId();
						Logger.d(TAG, "用户铃音库：name:" + cTone.name + " 彩铃id：" + cTone.ctcid);
						String ctValid = cailingList.get(i).getCoverUrl();
						try {
							// Same first-space trimming as the CUCC loader, with the same
							// empty-string result on a null value.
							if (ctValid.indexOf(" ") > 0) {
								ctValid = ctValid.substring(0,ctValid.indexOf(" "));
							}
							cTone.ctvalid = ctValid;
						} catch (Exception e) {
							cTone.ctvalid = "";
							e.printStackTrace();
						}
						
						cTone.cthasmedia = 0;
            			if (CailingIdDatabase.getInstance(null) == null) {
            				Logger.e(TAG, "main activity is destroyed 3");
            				return;
            			}
            			cTone.rid = CailingIdDatabase.getInstance(null).getCailingRid(cTone.ctcid);
					}
					ringData.add(cTone);
				}
				content.data = ringData;
				content.hasMore = false;
    				cacheRequested = true;
    				// Marks the library as up to date so the next load within expireMillis uses
    				// the cache.
    				PrefsUtils.putInt(null , "NeedUpdateCaiLingLib", 0);	
				Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, content);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
				Logger.e(TAG, "查询失败，res：" + cRsp.getMessage());
			}
    	} else {
    		Logger.e(TAG, "查询失败，cRsp == null");
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
    	}
    }
   
	private void loadSystemRings() {
		int type;
		// Maps the list type to a RingtoneManager type; the default 0 is not reached from the
		// dispatchers, which call this only for the three system types.
		switch (listType) {
			case sys_alarm:
				type = RingtoneManager.TYPE_ALARM;
				break;
			case sys_notify:
				type = RingtoneManager.TYPE_NOTIFICATION;
				break;
			case sys_ringtone:
				type = RingtoneManager.TYPE_RINGTONE;
				break;
			default:
				type = 0;
				break;
		}
		if (systemRingLoader == null) {
			systemRingLoader = new SystemRingtoneUtils(RingDDApp.getContext());
		}
		List<SystemRingtoneUtils.RingtoneItem> ringtoneItems = systemRingLoader.getRingtoneItems(type, true);
		if (ringtoneItems == null) {
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
			Logger.e(TAG, "get system ring error");
			return;
		}

		ArrayList<RingData> ringData = new ArrayList<RingData>();
		for (SystemRingtoneUtils.RingtoneItem item : ringtoneItems) {
			RingData data = new RingData();
			data.localPath = item.path;
			data.name = item.title;
			// Milliseconds to whole seconds, at least 1: 800 ms gives 1 instead of 0, 65400 ms
			// gives 65.
			data.duration =  item.duration / 1000 == 0 ? 1 : item.duration / 1000;
			ringData.add(data);
		}

		// An empty device list is reported as a failure rather than an empty success.
		if (ringData.size() > 0) {
			ListContent content = new ListContent();
			content.data = ringData;
			Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_DATA, content);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
			Logger.e(TAG, "get system ring error");
		}
	}

	@Override
	public boolean isRetrieving() {
		return retrieving;
	}

	@Override
	public boolean hasMoreData() {
		return hasMore;
	}

	public RingData getRingAt(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= data.size()) {
			return null;
		}

		return data.get(position);
	}

	public void insertRing(int position, RingData ring) {
		if (data != null) {
			// On an empty list the ring is appended whatever position says; otherwise
			// ArrayList.add shifts later items and throws for a position past the end.
			if (data.isEmpty()) data.add(ring);
			else data.add(position, ring);
		}
	}

	public void addRing(RingData ring) {
		if (data != null) data.add(ring);
	}

	@Override
	public void del(int position) {
		// Positions at or past the end are ignored.
		if (data != null && data.size() > position) {
			data.remove(position);
		}
	}

    public void removeRing(RingData ring) {
        if (data != null && !data.isEmpty()) {
            // Removes the first element equal to ring by RingData.equals.
            data.remove(ring);
        }
    }

    public void removeRings(List<RingData> rings) {
        if (data != null && !data.isEmpty()) {
            // Removes every element equal to any element of rings.
            data.removeAll(rings);
        }
    }

    @Override
    public void refreshData() {
    }

	@Override
	public int size() {
		return data.size();
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return listType;
	}

	/**
	 * msg.what codes shared by the workers and the handler; observers receive the same code in
	 * onDDListLoaded.
	 */
	private static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
	private static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
	private static final int MESSAGE_FAIL_LOAD_MORE = 2;

    private String keyword = "";
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * this RingList; all merging of worker results into data happens there, one message at a time.
	 */
	private Handler handler = new Handler() { 
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MESSAGE_FAIL_LOAD_MORE:
			case MESSAGE_FAIL_RETRIEVE_DATA:
				// Failures keep the current data; only the flags change.
				retrieving = false;
				loadFailed = true;
				break;
			case MESSAGE_SUCCESS_RETRIEVE_DATA:
				ListContent<RingData> content = (ListContent<RingData>) msg.obj;
				if (content != null) {
					Logger.d(TAG, "new obtained list data size = " + content.data.size() + ", listid:" + getListId());
					// A refresh clears both data and loadedIds first, so the new content replaces
					// everything.
					if (refreshing) {
						data.clear();
						loadedIds.clear();
						data.addAll(content.data);
					} else {
						if (data == null) {
							data = content.data;
						} else {
							data.addAll(content.data);
						}
					}
					// Every added item's rid goes into loadedIds, on refresh too, so the filtered
					// loaders skip those items later.
					for (RingData ring : content.data) {
						loadedIds.add(ring.rid);
					}
					hasMore = content.hasMore;
					baseUrl = content.baseURL;
					// 缓存的是整个列表
					content.data = data;
					// Saving currentPage as the page lets a later cache read resume with
					// currentPage+1; with currentPage -1 the content keeps its own page.
					if (currentPage >= 0) {
						content.page = currentPage;
					}
					
					// Only results flagged by a loader are saved, and only when data is non-empty;
					// a maxCacheSize of 0 means no limit, e.g. with limit 100 a list of 125 items
					// is not saved.
					if (cacheRequested && data.size() > 0) {
						if (cache != null) {
							if (maxCacheSize > 0) {
								if (data.size() <= maxCacheSize) {
									cache.save(content);
								} else {
									Logger.d(TAG, "超过最大缓存限制，不缓存了， maxsize：" + maxCacheSize + ", datasize:" + data.size());
								}
							} else {
								cache.save(content);
							}
						}
						// Reset whether or not the save happened, so the next cache-path message
						// is not written back.
						cacheRequested = false;
					}
				} else {
					// A null content, posted by the carrier loaders for an empty library, clears
					// the list.
					data.clear();
					loadedIds.clear();
				}
				retrieving = false; 
				loadFailed = false;
				break;
			}
			
			// Every message type reaches observers with its code, after the state above has been
			// updated.
			final int type = msg.what;
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>() {
					@Override
					public void call() {
						observer.onDDListLoaded(RingList.this, type);
					}
				});
		}
	};
    /**
     * 请求指定页的列表数据
     * @param page 请求的页数
     * @return 服务器返回的列表数据
     */
    private String buildPageUrl(int page) {
        String sigParam;
        // sig goes only with page 0; later pages add nothing. Example: list_ring_normal, page 2,
        // area bj, no random gives &listid=…&page=2&pagesize=25&area=bj.
        if (page > 0) {
            sigParam = "";
        } else {
            sigParam = "&sig=" + sig;
        }
        switch (listType) {
            case list_ring_artist:
                // The artist id comes from getListId, which is param for this type.
                return HttpRequestUtil.userRequest("getlist", "&page=" + page
                        + "&pagesize=25"
                        + "&artistid=" + getListId());
            case list_ring_normal: {
                String request = "&listid=" + getListId()
                        + "&page=" + page
                        + "&pagesize=25"
                        + sigParam;
                if (!TextUtils.isEmpty(area)) {
                    if (randomEnabled) {
                        request = request + "&area=" + area + "&ranid=" + randomId;
                    } else {
                        request = request + "&area=" + area;
                    }
                } else if (randomEnabled) {
                    request = request + "&ranid=" + randomId;
                }
                return HttpRequestUtil.userRequest("getlist", request);
            }
            case list_ring_collect:
                return HttpRequestUtil.userRequest("getlist&iscol=1", "&page=" + page
                        + "&pagesize=25"
                        + "&listid=" + getListId());
            case list_ring_user_upload:
                return HttpRequestUtil.userRequest("getuserringlist", "&tuid=" + param
                        + "&page=" + page
                        + "&pagesize=25");
            case list_video_user_upload:
            	return HttpRequestUtil.userRequest("uservideolist", "&tuid=" + param
            			+ "&page=" + page
            			+ "&pagesize=" + PAGE_SIZE);
            case list_ring_related_video:
            	return HttpRequestUtil.userRequest("getrelatedvideo", "&rid=" + param
            			+ "&page=" + page
            			+ "&pagesize=25");
            case list_video_home:
            	return HttpRequestUtil.userRequest("getvideolist", "&tuid=" + param
	        			+ "&page=" + page
	        			+ "&pagesize=" + PAGE_SIZE
	        			+ sigParam
	        			+ "&behavior=" + VideoActionRecord.getRecordEncoded());
        	case list_call_show_video:
        		return HttpRequestUtil.userRequest("getcallshowlist", "&tuid=" + param
        				+ "&page=" + page
        				+ "&pagesize=" + PAGE_SIZE
        				+ sigParam
        				+ "&behavior=" + VideoActionRecord.getRecordEncoded());
        	case list_wallpaper_video:
        		return HttpRequestUtil.userRequest("getwallpaperlist", "&tuid=" + param
        				+ "&page=" + page
        				+ "&pagesize=" + PAGE_SIZE
        				+ sigParam
        				+ "&behavior=" + VideoActionRecord.getRecordEncoded());
        	case list_ringtone_video:
        		return HttpRequestUtil.userRequest("getringtonelist", "&tuid=" + param
        				+ "&page=" + page
        				+ "&pagesize=" + PAGE_SIZE
        				+ sigParam
        				+ "&behavior=" + VideoActionRecord.getRecordEncoded());
        	case list_admin_video:
        		return HttpRequestUtil.userRequest("getadminvideolist", "&tuid=" + param
        				+ "&page=" + page
        				+ "&pagesize=" + PAGE_SIZE
        				+ sigParam);
        	case list_admin_usertype_video:
        		// This type alone uses userRequestRaw and sends userType as fixed_usertype.
        		return HttpRequestUtil.userRequestRaw("getcallshowlist", "&tuid=" + param
        				+ "&page=" + page
        				+ "&pagesize=" + PAGE_SIZE
        				+ sigParam
        				+ "&fixed_usertype=" + userType);
        	case list_admin_hot_video:
        		return HttpRequestUtil.userRequest("getadminhotlist", "&tuid=" + param
	        			+ "&page=" + page
	        			+ "&pagesize=" + PAGE_SIZE
	        			+ sigParam);
            case list_user_video_fav:
				return HttpRequestUtil.userRequest("getvideofavorite", "&tuid=" + param
						+ "&page=" + page
						+ "&pagesize=" + PAGE_SIZE);
            case list_ring_search:
				// Search requests use listKey and keyword instead of param.
				return HttpRequestUtil.searchRings(listKey, keyword, page, PAGE_SIZE);
			case list_search_small_video:
				return HttpRequestUtil.searchVideos(listKey, keyword, page, PAGE_SIZE);
	        default: {
	        	String request = "&listid=" + getListId()
	        			+ "&page=" + page
	        			+ "&pagesize=" + PAGE_SIZE;
	        	// Other types send their getListId value as listid, with the random seed appended
	        	// when enabled.
	        	return HttpRequestUtil.userRequest("getlist", randomEnabled ? request + "&ranid=" + randomId : request);
	        }
	    }
    }
}
