/*
 * Shows one paged list in a pull-to-refresh ListView. The fragment arguments choose a row adapter
 * and click handler, and can add an area button, a batch button and a bottom playback bar.
 * setDataList stores a DDList, and loadData binds it once the view exists, the fragment is visible
 * and an adapter is set. Load results arrive through listDataObserver, which updates the adapter's
 * list state, the footer and the refresh spinner, while reaching the end of the list calls
 * loadMoreData for the next page. Player events from the shared PlayerService update the playback
 * bar and can scroll to the playing row, which can in turn trigger paging; both observers are
 * attached at the end of onCreateView and detached in onDestroyView.
 */
package com.soldaren.ui.utils;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SessionData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.CommentListener;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.ListTypeListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.ui.mine.ChatActivity;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.mine.changering.SystemRingListAdapter;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

/**
 * Holds the list, adapter, footer and playback-bar state for a single list; the fields below are
 * shared by the anonymous observers and the inner click listeners.
 */
public class DDListFragment extends LazyFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
	private static final String LOG_TAG = "DDListFragment";
	/**
	 * The only message code the handler processes; each such message carries the target row as an
	 * Integer in obj.
	 */
	private static final int MSG_SET_SELECTION = 222;

	/**
	 * Argument keys read in onCreateView. Each boolean defaults to false when missing, and
	 * KEY_ADAPTER_TYPE holds one of the adapter key values declared below.
	 */
	public static final String KEY_SUPPORT_AREA = "support_area";
	public static final String KEY_SUPPORT_BATCH = "support_batch";
	public static final String KEY_SUPPORT_FEED_AD = "support_feed_ad";
	public static final String KEY_SUPPORT_PULL_REFRESH = "support_pull_refresh";
	public static final String KEY_SUPPORT_LAZY_LOAD = "support_lazy_load";
	public static final String KEY_SUPPORT_PLAY_CONTROLLER = "support_play_controller";
	public static final String KEY_BOTTOM_SHOW_MODE = "bottom_show_mode";
	public static final String KEY_LYRIC_EXPANDABLE = "lyric_expandable"; // 可展开歌词
	public static final String KEY_ADAPTER_TYPE = "adapter_type";
	public static final String KEY_USERLIST_TUID = "userlist_tuid"; // 用户列表的tuid
	public static final String KEY_RING_LIST_ADAPTER = "ring_list_adapter";
	public static final String KEY_VIDEO_LIST_ADAPTER = "video_list_adapter";
	public static final String KEY_ARTIST_LIST_ADAPTER = "artist_list_adapter";
	public static final String KEY_USER_LIST_ADAPTER = "user_list_adapter";
	public static final String KEY_LETTER_SESSION_ADAPTER = "letter_session_adapter";
	public static final String KEY_CHAT_ADAPTER = "chat_adapter";
	public static final String KEY_COMMENT_LIST_ADAPTER = "comment_list_adapter";
	public static final String KEY_CONCERN_FEEDS_ADAPTER = "concern_feeds_adapter";
	public static final String KEY_COLLECT_LIST_ADAPTER = "collect_list_adapter";
	public static final String KEY_SYSTEM_RING_LIST_ADAPTER = "system_ring_list_adapter";
	public static final String KEY_CAILING_LIST_ADAPTER = "cailing_list_adapter";
	public static final String KEY_MAKE_RING_ADAPTER = "make_ring_adapter";
	/**
	 * True from the start of refreshData until the next onDDListLoaded for this list; it stops a
	 * second refresh from starting while one is running.
	 */
	private boolean refreshing;

	private boolean viewCreated; //该fragment视图是否已经创建，如果在完成onCreateView之前，ringlist已经设置了，那么不做数据设置，list数据直接保存。
	private boolean needRefresh; // 在加载完成后是否需要刷新数据
	/**
	 * Set by setFooterView; it makes updateFooter only show or hide the footer instead of driving
	 * the default footer's spinner and text.
	 */
	private boolean customFooter = false;

	private RelativeLayout contentView;
	private PullRefreshLayout refreshLayout;
	private ListView listView;
	private View headerView;
	private boolean hasPlayController;
	private RelativeLayout playControllerView;

	//界面上添加的区域选择和批次选择
	private boolean dataLoaded; //标记是否已载入数据
	private boolean supportAreaEnabled; //是否显示区域选择按钮
	private boolean supportBatchEnabled; //是否显示批次选择按钮
	private boolean supportFeedAdEnabled;
	private boolean supportLazyLoadEnabled;
	private boolean supportPullRefreshEnabled;

	// 播放进度显示相关
	private ImageButton playButton; // 播放按钮
	private ImageButton pauseButton; // 暂停按钮
	private ProgressBar downloadProgress; // 下载进度
	private CircleProgressBar playProgressBar; // 播放进度

	// 播放模式
	private ImageView playModeIcon;
	private TextView playModeText;
	private TextView songNameText;

	/**
	 * Created lazily by startProgressTimer and set back to null by stopProgressTimer, because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer progressTimer;
	private ProgressUpdateTask progressTask;
	private View bottomShadow;

	private Button changeAreaButton;
	private Button changeBatchButton;
	private View footerView; //列表的尾部区域显示的view，占用list view的最后一行的位置
	private BaseListAdapter adapter;
	private DDList dataList;

	/**
	 * Read from AppConfig in onCreateView, with defaults 9 and 6. adjustPosition and countFeedAds
	 * use them to map between data indexes and adapter rows when feed ads are on.
	 */
	private int feedAdGap;
	private int feedAdStartPos;

	/**
	 * Stored so that a listener set before onCreateView is applied once the ListView exists. An
	 * adapter type from the arguments then replaces it with its own listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Receives every scroll callback before the paging logic in scrollListener runs.
	 */
	private AbsListView.OnScrollListener externalScrollListener;

	// 在主线程中设置列表的选中位置
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_SET_SELECTION) {
				int position = (Integer)(msg.obj);
				// The target can be negative when the playing row is near the top, because
				// onPlayStarted subtracts 4, so it is clamped to row 0.
				if (position < 0) {
					position = 0;
				}
				Logger.debug(LOG_TAG, "set secection pos:" + position);
				// Cleared so that the next onScroll reaching the end calls loadMoreData at once,
				// instead of waiting for a scroll to stop.
				selectionPending = false;
				listView.setSelection(position);
			}
		}
	};

	/**
	 * Every playback-bar update is skipped unless hasPlayController came from the arguments,
	 * because the bar's views are only looked up in that case.
	 */
	private PlayerEventListener playStatusObserver = new PlayerEventListener() {
		@Override
		public void onPlayStarted(String listid, int pos) {
			Logger.debug(LOG_TAG, "onSetPlay, listid:" + listid + ", index:" + pos);
			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps != null) {
				// Reveals the bar on a play event, since onCreateView leaves it hidden when
				// nothing was playing at creation.
				if (hasPlayController) {
					RingCacheData data = ps.getCurrentCache();
					if (data != null) {
						Logger.debug(LOG_TAG, "show play controller");
						playControllerView.setVisibility(View.VISIBLE);
						if (progressTask != null) {
							progressTask.setPlaying(true);
						}
						songNameText.setText(data.name);
					}
				}
				// Auto-scroll applies only when the started list is the one shown here and the
				// player is continuous. adjustPosition turns the data index into an adapter row,
				// and the target is moved up 4 rows. Example with feed ads on and the defaults:
				// pos 13 becomes row 15, so the target is row 11.
				if (dataList != null && dataList.getListId() != null && dataList.getListId().equals(listid)) {
					if (ps.isContinuous()) {
						Logger.debug(LOG_TAG, "准备跳转");
						Message msg = handler.obtainMessage();
						msg.what = MSG_SET_SELECTION;
						msg.obj = adjustPosition(pos) - 4;
						handler.sendMessage(msg);
					}
				}
			} else {
				Logger.debug(LOG_TAG, "playerservice is null");
			}
		}

		@Override
		public void onPlayError(String listid, int pos) {
			if (!hasPlayController) {
				return;
			}
			if (progressTask != null) {
				progressTask.setPlaying(false);
			}
		}

		@Override
		public void onProgressUpdate(String listId, int pos, int state) {
			if (!hasPlayController) {
				return;
			}
			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps != null) {
				// Each state value picks which of the four controls are visible, using the same
				// mapping onCreateView applies at creation. Values outside 1 to 6 leave the
				// controls as they are.
				switch (state) {
					case 1:
						playButton.setVisibility(View.INVISIBLE);
						downloadProgress.setVisibility(View.VISIBLE);
						pauseButton.setVisibility(View.INVISIBLE);
						playProgressBar.setVisibility(View.INVISIBLE);
						break;
					case 2:
						playButton.setVisibility(View.INVISIBLE);
						pauseButton.setVisibility(View.VISIBLE);
						playProgressBar.setVisibility(View.VISIBLE);
						downloadProgress.setVisibility(View.INVISIBLE);
						break;
					case 3:
					case 4:
					case 5:
					case 6:
						playButton.setVisibility(View.VISIBLE);
						pauseButton.setVisibility(View.INVISIBLE);
						playProgressBar.setVisibility(View.VISIBLE);
						downloadProgress.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onPlayerEvent(PlayerService.PlayMode mode) {
			if (!hasPlayController) {
				return;
			}
			updatePlayMode(mode);
		}
	};

	/**
	 * Wired only to the default footer's text view, and it acts only while the footer shows the
	 * failed state. It then repeats loadMoreData's logic: fetch the next page if there is one and
	 * no fetch is running, otherwise show the total when more than one item exists, or hide the
	 * footer.
	 */
	public View.OnClickListener footerRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (dataList == null) { // 还没设置数据
				return;
			}

			if (footerState != FooterState.RETRIEVE_FAILED) {
				return;
			}

			Logger.debug(LOG_TAG, "加载失败，点击了重试");

			if(dataList.hasMoreData()) {
				// 继续拉取列表数据
				if (!dataList.isRetrieving()) {
					dataList.retrieveData();
					updateFooter(FooterState.RETRIEVE);
				}
			} else {
				if (dataList.size() > 1) {
					updateFooter(FooterState.TOTAL);
				}else{
					updateFooter(FooterState.INVISIBLE);
				}
			}
		}
	};

	private DDListListener listDataObserver = new DDListListener() {

		@Override
		public void onDDListLoaded(DDList list, int dataStatus) {
			// Load events arrive for every list, so an event for a list whose id differs from the
			// shown one is ignored; with no dataList, all events are ignored.
			if (dataList == null || !list.getListId().equals(dataList.getListId())){
				return;
			}
			Logger.debug(LOG_TAG, "onDataUpdate in, id:" + dataList.getListId());

			// Any result for this list ends a pending pull refresh, whatever its status.
			if (refreshing) {
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}

			switch (dataStatus) {
				// 有数据需要显示
				case 0:
				case 5:
				case 6:
					Logger.debug(LOG_TAG, "show content now! listid:" + list.getListId());
					setListState(BaseListAdapter.ListState.LIST_CONTENT);
					// needRefresh comes from the need_refresh argument and fires only once. After
					// content first shows, the spinner is turned on and refreshData starts, with
					// the refreshing flag guarded the same way onRefresh guards it.
					if (needRefresh) {
						Logger.debug(LOG_TAG, "有新的数据，需要在数据加载完成后做一次刷新。");
						needRefresh = false;
						refreshLayout.setRefreshing(true);
						if (!refreshing) {
							Logger.debug(LOG_TAG, "onRefresh, begin refresh data");
							refreshing = true;
							// 开始拉取数据
							dataList.refreshData();
						} else {
							Logger.debug(LOG_TAG, "onRefresh, is refreshing, do nothing");
						}
					}
					break;
				case 1:
					Logger.debug(LOG_TAG, "show failed now. listid:" + list.getListId());
					setListState(BaseListAdapter.ListState.LIST_FAILED);
					break;
				// This status puts the footer into its failed, tap-to-retry state and redraws the
				// rows.
				case 2:
					Logger.debug(LOG_TAG, "more data ready. notify the adapter to update. listid:" + list.getListId());
					Logger.debug(LOG_TAG, "FooterState: set failed onDataUpdate.");
					updateFooter(FooterState.RETRIEVE_FAILED);

					adapter.notifyDataSetChanged();
					break;
				// This status and the next one only show a message and leave the list state and
				// footer untouched.
				case 3:
					ToastUtil.showToast("已经是最新啦");
					break;
				case 4:
					ToastUtil.showToast("获取失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only the default footer uses these states. footerState records the last one so
	 * footerRetryListener can tell a failed load apart.
	 */
	private enum FooterState {
		RETRIEVE, // 正在拉取数据
		TOTAL, // 已经到列表尾
		RETRIEVE_FAILED,
		INVISIBLE
	}

	FooterState footerState = FooterState.INVISIBLE; // footer的初始状态是不可见的

	/**
	 * False only between a handler-driven setSelection and the next end-reaching onScroll or
	 * scroll-state change, which lets the scroll listener tell an automatic jump from a user
	 * scroll.
	 */
	private boolean selectionPending = true;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Remembers that the end became visible during a user scroll, so the next page is
		// requested once scrolling stops rather than on every onScroll frame.
		boolean reachedEnd = false;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			selectionPending = true; // 手指划动触发加载，而不是自动调整位置加载

			if (externalScrollListener != null) {
				externalScrollListener.onScrollStateChanged(view, scrollState);
			}

			// 滑动到底部后停止滚动时，加载下一页
			if (reachedEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Logger.debug(LOG_TAG, "通过手指滑动触发加载更多");
				loadMoreData();
				reachedEnd = false;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			if (externalScrollListener != null) {
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// 因为footer占用了list的最后一行，所以当load到最后一个item时才开始load下一页。
			if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
					(totalItemCount > 0 && visibleItemCount < totalItemCount)) {
				reachedEnd = true;
				// 由自动跳转位置到达底部时，直接加载更多
				if (!selectionPending) {
					Logger.debug(LOG_TAG, "通过自动跳转位置触发加载更多");
					loadMoreData();
					selectionPending = true; // 重置
				}
			}
		}
	};

	/**
	 * Builds the view in a fixed order. The footer is added before any adapter is set, the
	 * arguments then pick the flags and the adapter, and viewCreated becomes true before the
	 * header is added and loadData runs. The observers attach last. Without arguments, the
	 * fragment keeps whatever adapter setAdapter gave it and shows no optional controls.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ring_list_panel, container, false);

		//获取contentView
		contentView = (RelativeLayout)view.findViewById(R.id.content_view);
		refreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) contentView.findViewById(R.id.list_view);

		// A footer passed to setFooterView before creation is used as it is. Otherwise the default
		// footer is inflated hidden, and its text becomes the retry target.
		if (null != footerView) {
			listView.addFooterView(footerView);
		} else { //使用默认的footerView
			footerView = inflater.inflate(R.layout.get_more_rings,null, false);
			if (footerView != null) {
				listView.addFooterView(footerView);
				footerView.setVisibility(View.INVISIBLE);
				View retrieveErrorView = footerView.findViewById(R.id.get_more_text);
				retrieveErrorView.setOnClickListener(footerRetryListener);
			}
		}

		listView.setOnScrollListener(scrollListener);
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}

		Bundle args = getArguments();
		if (args != null) {
			supportAreaEnabled = args.getBoolean(KEY_SUPPORT_AREA, false);
			if (supportAreaEnabled) {
				setupAreaButton();
			}
			boolean lyricExpandable = args.getBoolean(KEY_LYRIC_EXPANDABLE, false);

			// Bottom mode stacks rows from the bottom and keeps scrolling to the newest row as
			// data grows.
			boolean showMode = args.getBoolean(KEY_BOTTOM_SHOW_MODE, false);
			if (showMode) {
				listView.setStackFromBottom(true);
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}

			supportBatchEnabled = args.getBoolean(KEY_SUPPORT_BATCH, false);
			if (supportBatchEnabled) {
				setupBatchButton();
			}

			hasPlayController = args.getBoolean(KEY_SUPPORT_PLAY_CONTROLLER, false);
			if (hasPlayController) {
				playControllerView = (RelativeLayout) view.findViewById(R.id.play_controller);
				playControllerView.findViewById(R.id.iv_play_controller_list).setOnClickListener(this);
				playButton = (ImageButton) playControllerView.findViewById(R.id.ringitem_play);
				playButton.setOnClickListener(this);
				pauseButton = (ImageButton) playControllerView.findViewById(R.id.ringitem_pause);
				pauseButton.setOnClickListener(this);
				playControllerView.findViewById(R.id.iv_download_ring).setOnClickListener(this);
				downloadProgress = (ProgressBar) playControllerView.findViewById(R.id.ringitem_download_progress);
				playProgressBar = (CircleProgressBar) playControllerView.findViewById(R.id.play_progress_bar);
				songNameText = (TextView) playControllerView.findViewById(R.id.tv_play_controller_song_text);
				songNameText.setOnClickListener(this);
				playControllerView.findViewById(R.id.iv_play_next).setOnClickListener(this);
				playModeIcon = (ImageView) playControllerView.findViewById(R.id.iv_play_mode);
				playModeIcon.setOnClickListener(this);
				playModeText = (TextView) playControllerView.findViewById(R.id.tv_play_mode);
				playModeText.setOnClickListener(this);
				bottomShadow = view.findViewById(R.id.bottom_shadow);
				bottomShadow.setVisibility(View.GONE);

				// The timer starts before the playback-state check, so progress updates run even
				// while the bar stays hidden; onDestroyView stops it.
				startProgressTimer();
				if (progressTask != null) {
					progressTask.setProgressBar(playProgressBar);
				}

				PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
				// 播放服务处于活动状态时，显示播放控制界面
				if (ps != null && ps.isPlaybackActive()) {
					playControllerView.setVisibility(View.VISIBLE);

					if (progressTask != null) {
						progressTask.setPlaying(true);
					}

					RingData data = ps.getCurrentRing();
					// A missing current ring shows an empty name instead of failing.
					String songName = (data != null) ? data.name : "";
					songNameText.setText(songName);

					switch (ps.getPlayStatus()) {
						case 1:
							playButton.setVisibility(View.INVISIBLE);
							downloadProgress.setVisibility(View.VISIBLE);
							pauseButton.setVisibility(View.INVISIBLE);
							playProgressBar.setVisibility(View.INVISIBLE);
							break;
						case 2:
							playButton.setVisibility(View.INVISIBLE);
							pauseButton.setVisibility(View.VISIBLE);
							playProgressBar.setVisibility(View.VISIBLE);
							downloadProgress.setVisibility(View.INVISIBLE);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							playButton.setVisibility(View.VISIBLE);
							pauseButton.setVisibility(View.INVISIBLE);
							playProgressBar.setVisibility(View.VISIBLE);
							downloadProgress.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
					}

				}

				if (ps != null) {
					updatePlayMode(ps.getPlayMode());
				}
			}

			supportFeedAdEnabled = args.getBoolean(KEY_SUPPORT_FEED_AD, false);
			supportLazyLoadEnabled = args.getBoolean(KEY_SUPPORT_LAZY_LOAD, false);
			// Without lazy load, the fragment marks itself visible here, which satisfies one of
			// the conditions loadData checks.
			if (!supportLazyLoadEnabled) {
				setUserVisibleHint(true);
			}

			supportPullRefreshEnabled = args.getBoolean(KEY_SUPPORT_PULL_REFRESH, false);
			refreshLayout.setEnabled(supportPullRefreshEnabled);

			needRefresh = args.getBoolean("need_refresh", false);

			String uid = "";
			String t = args.getString(KEY_USERLIST_TUID);
			if (t != null) {
				uid = t;
			}
			// Ring and video types keep an adapter supplied earlier through setAdapter, while
			// every other type replaces it. A non-empty tuid argument is passed to the ring and
			// user adapters. The chat type sets no click listener, and an unknown type leaves the
			// adapter unchanged.
			String adapterType = args.getString(KEY_ADAPTER_TYPE);
			if (KEY_RING_LIST_ADAPTER.equals(adapterType)) {
				if (adapter == null) {
					adapter = new RingListAdapter(getActivity());
				}
				if (!StringUtils.isEmpty(uid)) {
					((RingListAdapter) adapter).setSourceTag(uid);
				}
				listView.setOnItemClickListener(new PlayItemClickListener());
			} else if (KEY_VIDEO_LIST_ADAPTER.equals(adapterType)) {
				if (adapter == null) {
					adapter = new VideoListAdapter(getActivity());
				}
				listView.setOnItemClickListener(new PlayItemClickListener());
			} else if (KEY_CAILING_LIST_ADAPTER.equals(adapterType)){
				adapter = new CailingListAdapter(getActivity());
				listView.setOnItemClickListener(new PlayItemClickListener());
			} else if (KEY_SYSTEM_RING_LIST_ADAPTER.equals(adapterType)) {
				adapter = new SystemRingListAdapter(getActivity());
				listView.setOnItemClickListener(new PlayItemClickListener());
			} else if (KEY_COLLECT_LIST_ADAPTER.equals(adapterType)) {
				adapter = new CollectListAdapter(getActivity());
				listView.setOnItemClickListener(new CollectItemClickListener());
			} else if (KEY_ARTIST_LIST_ADAPTER.equals(adapterType)) {
				adapter = new ArtistListAdapter(getActivity());
				listView.setOnItemClickListener(new ArtistItemClickListener());
			} else if (KEY_USER_LIST_ADAPTER.equals(adapterType)) {
				Logger.debug(LOG_TAG, "user list adapter");
				adapter = new UserListAdapter(getActivity());
				if (!StringUtils.isEmpty(uid)) {
					((UserListAdapter) adapter).setUid(uid);
				}
				listView.setOnItemClickListener(new UserItemClickListener());
			} else if (KEY_COMMENT_LIST_ADAPTER.equals(adapterType)) {
				boolean dark = args.getBoolean("dark_mode", false);
				adapter = new CommentListAdapter(getActivity(), dark);
				((CommentListAdapter) adapter).setShowLyricTag(lyricExpandable);
				listView.setOnItemClickListener(new CommentItemClickListener());
			} else if (KEY_CONCERN_FEEDS_ADAPTER.equals(adapterType)) {
				adapter = new ConcernFeedsAdapter(getActivity());
				listView.setOnItemClickListener(new FeedCommentClickListener());
			} else if (KEY_LETTER_SESSION_ADAPTER.equalsIgnoreCase(adapterType)) {
				adapter = new SessionListAdapter(getActivity());
				listView.setOnItemClickListener(new SessionClickListener());
				listView.setOnItemLongClickListener(new SessionLongClickListener());
			} else if (KEY_CHAT_ADAPTER.equalsIgnoreCase(adapterType)) {
				adapter = new ChatAdapter(getActivity());
			} else {
				Logger.warn(LOG_TAG, "not support adapter type");
			}
		}

		// Feed ads can only be switched on at this point, never off, and init runs on whichever
		// adapter is now in place.
		if (adapter != null) {
			if (supportFeedAdEnabled) {
				adapter.setSupportFeedAd(true);
			}
			adapter.init();
		}

		feedAdGap = AppConfig.getInstance().getInt("feed_ad_v2_gap", 9);
		feedAdStartPos = AppConfig.getInstance().getInt("feed_ad_v2_start_pos", 6);

		// viewCreated must be true before setHeaderView and loadData run, since both touch the
		// ListView only when it is set.
		viewCreated = true;
		dataLoaded = false;

		if (headerView != null) {
			setHeaderView(headerView);
		}
		loadData();

		EventCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		return view;
	}

	/**
	 * Replaces the adapter and initialises it with the current feed-ad flag. It does not bind the
	 * adapter to the ListView; loadListData does that the next time loadData passes its checks.
	 */
	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.setSupportFeedAd(supportFeedAdEnabled);
			this.adapter.init();
		}
	}

	/**
	 * Takes effect at once if the ListView exists; otherwise onCreateView applies it, unless an
	 * adapter type from the arguments installs its own listener.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	/**
	 * Maps a data index to an adapter row by adding the ads placed before it, using integer
	 * division. Indexes below feedAdStartPos-1 are unchanged, and later ones gain one plus
	 * (pos+1-start)/(gap-1). Example with the defaults 6 and 9: pos 4 stays 4, pos 5 becomes 6,
	 * and pos 13 becomes 15.
	 */
	private int adjustPosition(int pos) {
		if (supportFeedAdEnabled) {
			if (pos < (feedAdStartPos - 1)) {
				return pos;
			} else {
				return pos + (pos + 1 - feedAdStartPos) / (feedAdGap - 1) + 1;
			}
		} else {
			return pos;
		}
	}

	/**
	 * Reuses any existing timer and task, and schedules the task to run every 250 ms starting now.
	 * java.util.Timer throws IllegalStateException when the same task is scheduled twice, so every
	 * call after the first must follow stopProgressTimer.
	 */
	public void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new ProgressUpdateTask();
			if (playProgressBar != null) {
				progressTask.setProgressBar(playProgressBar);
			}
		}

		if (progressTimer != null && progressTask != null) {
			Logger.debug(LOG_TAG, "schedule timer");
			progressTimer.schedule(progressTask, 0, 250L);
		}
	}

	/**
	 * Cancels and drops both the timer and the task, so a later startProgressTimer creates fresh
	 * ones.
	 */
	public void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * Sets the mode label and icon for the three modes it handles; any other mode leaves both as
	 * they were. It needs the bar's views, so callers check hasPlayController first.
	 */
	private void updatePlayMode(PlayerService.PlayMode mode) {

		switch(mode) {
			case circle:
				playModeText.setText(ResUtils.getString2(R.string.play_mode_circle));
				playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle_gray));
				break;
			case one_circle:
				playModeText.setText(ResUtils.getString2(R.string.play_mode_one_circle));
				playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle_gray));
				break;
			case random:
				playModeText.setText(ResUtils.getString2(R.string.play_mode_random));
				playModeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random_gray));
				break;
		}
	}

	/**
	 * Handles the playback bar's controls. Each player action needs a live PlayerService and does
	 * nothing without one, except download, which shows an error toast instead. Each handled click
	 * also sends an analytics event.
	 */
	@Override
	public void onClick(View v) {

		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
		switch (v.getId()) {
			case R.id.ringitem_play: {
				if (ps == null) {
					return;
				}
				// Status 3 resumes in place, status 6 restarts the current list at the saved
				// index, and any other status calls play().
				int status = ps.getPlayStatus();
				if (status == 3) {
					ps.resume();
				} else if (status == 6) {
					// 从当前列表的播放位置开始播放
					ps.playFromList(ps.getCurrentList(), ps.getPlayIndex());
				} else {
					ps.play();
				}
				// 统计播放控制界面点击量
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
				break;
			}
			case R.id.ringitem_pause:
				if (ps != null) {
					ps.pause();
					// 统计播放控制界面点击量
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
				}
				break;
			case R.id.iv_play_next:
				if (ps != null) {
					ps.playNext(true);
					// 统计播放控制界面点击量
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
				}
				break;
			case R.id.iv_download_ring:
				if (ps != null) {
					RingData rd = ps.getCurrentRing();
					if (rd != null) {
						// The current ring is copied before it is queued, and the action log
						// records the list id together with the cucid and uid of that copy.
						RingData data = rd.copy();
						boolean ok = DownloadManager.getInstance(RingDDApp.getContext()).download(data);
						ToastUtil.showToast(ok? "已成功添加到下载" : "下载失败");

						// 统计播放控制界面点击量
						MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");

						String from = ps.getCurrentListId();
						if (data != null) {
							String suffix = "&from=" + from + "&cucid=" + data.cucid + "&tuid=" + data.uid + "";
							RingActionLogger.logRingAction(data.rid, 21, suffix);
						}
					}
				} else {
					ToastUtil.showToast("播放服务异常，下载失败");
				}
				break;
			case R.id.iv_play_mode:
			case R.id.tv_play_mode: {
				// The mode dialog sits at the bottom of the screen, offset 50 dp, and is sized to
				// its content.
				PlayModeDialog playDialog = new PlayModeDialog(getActivity(), R.style.MelnoDexDialog);
				Window dialogWindow = playDialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				p.width = WindowManager.LayoutParams.WRAP_CONTENT;
				p.x = 0;
				p.y = PhoneUtil.dip2px(50);
				p.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogWindow.setAttributes(p);
				playDialog.show();
				//统计播放控制界面点击量
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode_new");
				break;
			}
			case R.id.iv_play_controller_list: {
				Logger.debug(LOG_TAG, "click popup list btn");
				// The play-list dialog spans the full screen width and half its height, and opens
				// with its animation style.
				PlayListDialog playDialog = new PlayListDialog(getActivity(), R.style.PlayListDialog);
				Window dialogWindow = playDialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setWindowAnimations(
						R.style.mypopwindow_anim_style);
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				p.width = ScreenUtils.getScreenWidth();
				p.height = ScreenUtils.getScreenHeight() / 2;
				dialogWindow.setAttributes(p);
				playDialog.show();
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
				break;
			}
			default:
				break;
		}

	}

	/**
	 * PullRefreshLayout calls this on a pull. The refreshing flag keeps a second pull from
	 * restarting a fetch, and onDDListLoaded clears it. dataList must be set before a pull is
	 * possible.
	 */
	@Override
	public void onRefresh() {
		if (!refreshing) {
			Logger.debug(LOG_TAG, "onRefresh, begin refresh data");
			refreshing = true;
			// 开始拉取数据
			dataList.refreshData();
		} else {
			Logger.debug(LOG_TAG, "onRefresh, is refreshing, do nothing");
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug(LOG_TAG, "onDestroy, list id:" + (dataList == null ? "no id" : dataList.getListId()));
		super.onDestroy();
	}

	/**
	 * Undoes onCreateView. It releases the adapter, marks the view gone so setDataList and
	 * setHeaderView only store their argument, detaches both observers, and stops the progress
	 * timer if the playback bar started it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.debug(LOG_TAG, "onDestroyView, id:" + (dataList == null ? "no id" : dataList.getListId()));
		if (null != adapter) {
			adapter.release();
		}
		viewCreated = false;
		EventCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		// 如果存在播放控制view，即需要播放控制view，那么就需要关闭timer，停止进度更新。
		if (hasPlayController) {
  			stopProgressTimer();
		}

		EventCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Binds the list at most once per view and list. It needs viewCreated, isVisibleToUser, a list
	 * and an adapter all at once; dataLoaded then blocks repeats until setDataList or a new view
	 * resets it.
	 */
	@Override
	protected void loadData() {
		if (viewCreated && isVisibleToUser && (dataList != null) && (adapter != null) && !dataLoaded) {
			Logger.debug(LOG_TAG, "lazyLoad, loadListData, id:" + dataList.getListId());
			loadListData();
			dataLoaded = true;
		}
	}

	/**
	 * Can be set at any time, because scrollListener reads this field on every callback.
	 */
	public void setScrollListener(AbsListView.OnScrollListener listener) {
		externalScrollListener = listener;
	}

	/**
	 * Before the view exists, the header is only stored, and onCreateView adds it. Afterwards it
	 * is added only if no header was stored or the ListView has none, so a second header is
	 * ignored once one is in place.
	 */
	public void setHeaderView(View view) {
		if (viewCreated) {
			if (headerView == null || listView.getHeaderViewsCount() == 0) {
				headerView = view;
				listView.addHeaderView(view);
			}
		} else {
			headerView = view;
		}
	}

	/**
	 * Marks the footer as custom. This skips the default footer's setup and retry listener in
	 * onCreateView and makes updateFooter only show or hide it. After creation, an existing footer
	 * is removed before the new one is added.
	 */
	public void setFooterView(View view) {
		customFooter = true;
		if (viewCreated) {
			if (listView.getFooterViewsCount() == 0) {
				footerView = view;
				listView.addFooterView(view);
			} else {//当调用该方法两次及以上的时候，重复addView导致错误，通过先删除再添加解决
				listView.removeFooterView(footerView);
				listView.addFooterView(view);
				footerView = view;
			}

		} else {
			footerView = view;
		}
	}

	/**
	 * Counts the ads at or before an adapter row: none before feedAdStartPos-1, then one plus one
	 * more for every further feedAdGap rows. Example with the defaults 6 and 9: row 4 gives 0, row
	 * 5 gives 1, and row 14 gives 2.
	 */
	private int countFeedAds(int position) {
		if (!supportFeedAdEnabled) {
			return 0;
		}
		if (position + 1 >= feedAdStartPos) {
			return ((position + 1 - feedAdStartPos) / feedAdGap) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * The same count with an explicit start and gap. CommentItemClickListener calls it with 3 and
	 * 8, and it still returns 0 when feed ads are off.
	 */
	private int countFeedAds(int position, int startPos, int gap) {
		if (!supportFeedAdEnabled) {
			return 0;
		}
		if (position + 1 >= startPos) {
			return ((position + 1 - startPos) / gap) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns an empty string when no list has been set.
	 */
	public String getListId() {
		if (dataList != null) {
			return dataList.getListId();
		} else {
			return "";
		}
	}

	/**
	 * 设置需要显示的列表
	 * @param list 列表
	 */
	public void setDataList(DDList list) {
		// Passing the same list object again does nothing, so the list is not reloaded.
		if (list == dataList) {
			return;
		}

		dataList = null;
		dataList = list;

		// Before the view exists, the list is only kept; the loadData call in onCreateView binds
		// it later.
		if (viewCreated) {
			dataLoaded = false;
			loadData();
		}
	}

	/**
	 * Binds the adapter, then handles three cases. For an empty list it shows the loading state,
	 * hides the footer and asks for the first page unless a fetch is already running. A non-empty
	 * list shows its content at once, and a null list clears the adapter.
	 */
	private void loadListData() {
		listView.setAdapter(adapter);
		if (dataList != null) {
			adapter.setList(dataList);
			if (dataList.size() == 0) {
				Logger.debug(LOG_TAG, "loadListData: show loading panel, id:" + dataList.getListId());
				setListState(BaseListAdapter.ListState.LIST_LOADING);
				updateFooter(FooterState.INVISIBLE);
				// 开始获取数据
				if (!dataList.isRetrieving()) {
					dataList.retrieveData();
				}

			} else {
				Logger.debug(LOG_TAG, "setRingList: Show list content, id:" + dataList.getListId());
				setListState(BaseListAdapter.ListState.LIST_CONTENT);
			}
		} else {
			adapter.setList((DDList) null);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the area button. The dialog receives the list id read at click time, so dataList must
	 * be set by then.
	 */
	private void setupAreaButton() {
		changeAreaButton = (Button) contentView.findViewById(R.id.changeArea);
		changeAreaButton.setVisibility(View.VISIBLE);
		changeAreaButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeAreaDialog dlg = new ChangeAreaDialog(getActivity(), R.style.MelnoDexDialog, dataList.getListId());
				dlg.show();
			}
		});
	}

	/**
	 * Shows the batch button. A click notifies every OBSERVER_CHANGE_BATCH listener with the
	 * current list's type and id, read when the callback runs.
	 */
	public void setupBatchButton() {
		changeBatchButton = (Button) contentView.findViewById(R.id.changeBatch);
		changeBatchButton.setVisibility(View.VISIBLE);
		changeBatchButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RingDDApp.getContext(), "HOT_LIST_CHANGE_BATCH");

				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CHANGE_BATCH, new EventCenter.ObserverCallback<ListTypeListener>() {
					@Override
					public void call() {
						listener.onListTypeChanged(dataList.getListType(), dataList.getListId());
					}
				});
			}
		});
	}

	/**
	 * Does nothing without a footer. A custom footer is shown only at TOTAL and hidden during a
	 * fetch or after a failure; INVISIBLE leaves it as it is, and footerState is not recorded. The
	 * default footer records the state and sets its spinner and text.
	 */
	private void updateFooter(FooterState state) {
		if (footerView == null) {
			return;
		}
		if (customFooter) {
			switch (state) {
				case TOTAL:
					footerView.setVisibility(View.VISIBLE);
					break;
				case RETRIEVE:
					footerView.setVisibility(View.GONE);
					break;
				case RETRIEVE_FAILED:
					footerView.setVisibility(View.GONE);
					break;
				case INVISIBLE:
				default:
					break;
			}
			return;
		}

		footerState = state;

		ImageView loadingImage = (ImageView) footerView.findViewById(R.id.more_data_loading);
		TextView promptView = (TextView) footerView.findViewById(R.id.get_more_text);
		switch (state) {
			case TOTAL: { //已经加载到最后一条list数据，而且可能到了底部
				loadingImage.setVisibility(View.GONE);
				// 部分列表显示总数，其他列表则显示“已经到底部”
				if(listView.getCount() > (listView.getHeaderViewsCount() > 0 ? 2:1)) { // 有 headerView 时多计一项
					String prompt = RingDDApp.getContext().getResources().getString(R.string.total);
					int count = listView.getCount() - countFeedAds(listView.getCount() - 1);
					if (listView.getHeaderViewsCount() > 0) {
						count -= listView.getHeaderViewsCount();
					}
					switch (dataList.getListType()) {
						case list_artist:
							prompt += (count - 1) + "个歌手";
							break;
						case list_collect:
							prompt += (count - 1) + "个精选集";
							break;
						case list_user:
							prompt += (count - 1) + "个用户";
							break;
						case list_comment:
							prompt += (count - 1) + "个评论";
							break;
						case list_concern_feeds:
							prompt += (count - 1) + "条消息";
							break;
						default:
							prompt = "已经到底部啦！";
							break;
					}
					promptView.setText(prompt);
				}
				// Comment, private-session and private-chat lists hide the footer at the end even
				// though the text was set.
				if (dataList.getListType() == ListType.LIST_TYPE.list_comment
						|| dataList.getListType() == ListType.LIST_TYPE.list_private_session
						|| dataList.getListType() == ListType.LIST_TYPE.list_private_chat) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case RETRIEVE: { // 显示加载提示
				loadingImage.setVisibility(View.VISIBLE);
				// The spinner image's background must be an AnimationDrawable; the animation is
				// restarted each time the fetch state is shown.
				AnimationDrawable animDrawable = (AnimationDrawable)loadingImage.getBackground();
				animDrawable.start();

				promptView.setText(R.string.ringlist_retrieving);
				footerView.setVisibility(View.VISIBLE);
				break;
			}
			case RETRIEVE_FAILED: {// 显示加载失败，点击该区域可以重试
				loadingImage.setVisibility(View.GONE);
				promptView.setText(R.string.ringlist_retrieve_error);
				footerView.setVisibility(View.VISIBLE);
				break;
			}
			case INVISIBLE:
			default: {
				footerView.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Ignored when no adapter is set.
	 */
	public void setListState(BaseListAdapter.ListState state) {
		if (adapter != null) {
			adapter.setListState(state);
		}
	}

	/**
	 * Called from scrollListener when the end is reached. With more data and no fetch running, it
	 * requests the next page and shows the spinner; a fetch already running leaves the footer as
	 * it is. Without more data, the footer shows the total only when more than one item exists,
	 * and is hidden otherwise.
	 */
	private void loadMoreData() {
		if (dataList == null) {
			return;
		}

		if(dataList.hasMoreData()) {
			// 继续拉取列表数据
			if (!dataList.isRetrieving()) {
				dataList.retrieveData();
				updateFooter(FooterState.RETRIEVE);
			}
		} else {
			if (dataList.size() > 1) {
				updateFooter(FooterState.TOTAL);
			}else{
				updateFooter(FooterState.INVISIBLE);
			}
		}
	}

	/**
	 * Uses the row id rather than pos, so header rows do not shift the index; ListView reports -1
	 * for header and footer rows, which are ignored. Rows of view type 0 subtract the ads before
	 * them: with the defaults, id 7 plays data index 6. Other view types pass the id unchanged.
	 */
	public class PlayItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (dataList == null || id < 0) {
				Logger.debug(LOG_TAG, "return, mRingList is null:" + (dataList == null) + ", id:" + id);
				return;
			}

			int adapterPos = (int) id;
			Adapter adapter = parent.getAdapter();
			// 普通条目需要扣除信息流广告所占的位置
			if (adapter.getItemViewType(pos) == 0) {
				PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
				if (ps != null) {
					ps.playFromList(dataList, adapterPos - countFeedAds(adapterPos));
				} else {
					Logger.debug(LOG_TAG, "playerService is null 1");
				}
			} else {
				PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
				if (ps != null) {
					ps.playFromList(dataList, adapterPos);
				} else {
					Logger.debug(LOG_TAG, "playerService is null 2");
				}
			}
		}
	}

	/**
	 * Passes the item to the next screen through the application's extras under a key, and puts
	 * only that key in the intent. It indexes the data list with pos directly and rejects anything
	 * outside the list.
	 */
	public class  CollectItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (dataList == null || id < 0 || pos < 0 || pos >= dataList.size()) {
				return;
			}
			RingDDApp.getInstance().putExtra("collectdata", dataList.get(pos));
			Intent intent = new Intent(getActivity(), CollectRingActivity.class);
			intent.putExtra("parakey", "collectdata");
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Uses the same hand-off as CollectItemClickListener, with the artistdata key.
	 */
	public class ArtistItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (dataList == null || id < 0 || pos < 0 || pos >= dataList.size()) {
				return;
			}
			RingDDApp.getInstance().putExtra("artistdata", dataList.get(pos));
			Intent intent = new Intent(getActivity(), ArtistRingActivity.class);
			intent.putExtra("parakey", "artistdata");
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Opens the comment screen only for feed items of type comment, passing the ring's uid, its
	 * rid and the message itself. The name and play URL are added only when the ring is found
	 * through the user list manager.
	 */
	public class FeedCommentClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageData md = (MessageData) dataList.get(position);
			if (md == null || !md.feedtype.equals("comment")) {
				return;
			}

			Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
			intent.putExtra("tuid", md.ruid);
			intent.putExtra("rid", md.rid);
			RingData ringData = ModMgr.getUserListMgr().findRing(md.rid);
			if (ringData != null) {
				intent.putExtra("name", ringData.name);
				intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
			}
			intent.putExtra("from", "feeds_replay");
			intent.putExtra("current_comment", md);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Converts the row id to a data index with ads starting at row 3 and recurring every 8 rows:
	 * id 2 maps to 1 and id 10 maps to 8. The comment at that index is then sent to every
	 * OBSERVER_COMMENT listener.
	 */
	public class CommentItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 因为有feedAd，所以adapter byPosition与dataList byPosition 不一致，这里做转换。
			final int pos = (int)id - countFeedAds((int)id, 3, 8);
			if (dataList.get(pos) == null) {
				return;
			}

			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new EventCenter.ObserverCallback<CommentListener>() {
				@Override
				public void call() {
					listener.onCommentAdded((CommentData) dataList.get(pos));
				}
			});
		}

	}

	/**
	 * Shows a menu to block the user or delete the session. Returning true consumes the long
	 * press, so no item click follows. popupDialog is assigned only after the button listeners are
	 * built, so each listener checks it for null before dismissing.
	 */
	public class SessionLongClickListener implements AdapterView.OnItemLongClickListener {

		private CustomDialog popupDialog;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			if (pos < 0 || pos >= dataList.size()) {
				return false;
			}
			final SessionData session =(SessionData) dataList.get(pos);
			if (session == null || session.getInfo() == null) {
				return false;
			}

			ModMgr.getAdMgr().refresh();
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.private_message_menu, null, false);
			contentView.findViewById(R.id.block_list).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpRequestUtil.requestAsync("blockuser", "&tuid=" + session.getInfo().uid, new HttpRequestUtil.ResultCallback() {
						@Override
						public void onSuccess(String s) {
							Logger.debug(LOG_TAG, "block success, tuid:" + session.getInfo().uid);
							ToastUtil.showToast("已加入黑名单，不会收到该用户新的私信");
						}

						@Override
						public void onError(String s, String s1) {
							Logger.error(LOG_TAG, "block fail, msg:" + s1);
							ToastUtil.showToast("添加黑名单失败");
						}
					});
					if (popupDialog != null) {
						popupDialog.dismiss();
					}
				}
			});

			contentView.findViewById(R.id.del_session).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On success, the list reloads from scratch and shows the loading state until
					// the next load event arrives; errors are only logged.
					HttpRequestUtil.requestAsync("delsession", "&tuid=" + session.getInfo().uid, new HttpRequestUtil.ResultCallback() {
						@Override
						public void onSuccess(String s) {
							ToastUtil.showToast("成功删除私信");
							Logger.debug(LOG_TAG, "del session success, tuid:" + session.getInfo().uid);
							dataList.reloadData();
							setListState(BaseListAdapter.ListState.LIST_LOADING);
						}

						@Override
						public void onError(String s, String s1) {
							Logger.error(LOG_TAG, "del session fail, msg:" + s1);
						}
					});
					if (popupDialog != null) {
						popupDialog.dismiss();
					}
				}
			});

			contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupDialog != null) {
						popupDialog.dismiss();
					}
				}
			});

			popupDialog = new CustomDialog.AlertDialogBuilder(getActivity()).setContentView(contentView)
					.create();

			popupDialog.show();
			return true;
		}
	}

	/**
	 * Clears the session's hasletters flag before opening the chat and redraws the rows so that
	 * the change shows.
	 */
	public class SessionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (pos >= 0 && pos < dataList.size()) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				SessionData session = (SessionData) dataList.get(pos);
				if (session == null || session.getInfo() == null) {
					return;
				}
				if (session.getInfo().hasletters == 1) {
					session.getInfo().hasletters = 0;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				intent.putExtra("tuid", session.getInfo().uid);
				intent.putExtra("username", session.getInfo().name);
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Opens the user's page, passing the uid and the follower and following counts read from the
	 * item at pos.
	 */
	public class UserItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Logger.debug(LOG_TAG, "onItemClick, UserClickListener");
			if (dataList == null || id < 0 || pos < 0 || pos >= dataList.size()) {
				return;
			}
			Intent intent = new Intent(getActivity(), UserMainPageActivity.class);
			intent.putExtra("tuid", ((UserData)dataList.get(pos)).uid);
			intent.putExtra("fansNum", ((UserData)dataList.get(pos)).followerNum);
			intent.putExtra("followNum", ((UserData)dataList.get(pos)).followingNum);
			getActivity().startActivity(intent);
		}
	}
}
