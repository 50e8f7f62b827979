/*
 * Shows the user's favorite ringtones in a list, lets the user multi-select and delete them, and
 * drives a bottom play controller tied to the shared PlayerService. onCreate builds the two
 * adapters and reads the ad spacing settings. onCreateView wires the views, starts a 250 ms
 * progress timer and registers three EventCenter listeners, which onDestroyView removes again
 * along with the timer. A completed list load installs the browse adapter once through
 * initListView, and setEditMode swaps between the browse adapter and the delete adapter, but only
 * after that first install. Ad rows are folded into indices by countAdsBefore when a row is tapped
 * and by toListPosition when scrolling to the playing ring.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.View.OnClickListener;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.PlayListDialog;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;

/**
 * Implements OnClickListener so every play controller button can route to the single onClick
 * switch below.
 */
public class FavoriteRingFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "FavoriteRingFrag";

	//广告信息
	private static final int DEFAULT_AD_GAP = 10;							//广告位间隔的位置
	private static final int DEFAULT_AD_START_POS = 6;						//广告起始位置

	private ListView mListView;
    private FavoriteRingListAdapter mAdapter;

    /**
     * Delete-mode adapter over the same favorite list; it holds the per-row checked states that
     * onItemClick updates and that the delete button reads back as positions.
     */
    private RingDeleteAdapter mEditAdapter;
    private boolean mEditMode;
    /**
     * Running count of checked rows, kept in step by onItemClick and shown on the delete button;
     * it is reset to 0 whenever edit mode is entered or cancelled.
     */
    private int mChecked;

    private LinearLayout mNoDataView;

    private View mDeleteConfirm;
    private Button mCancelBtn;
    private Button mDeleteBtn;
    /**
     * True once mAdapter has been installed on mListView; setEditMode refuses to act until then,
     * and onDestroyView clears it so the next view gets the adapter again.
     */
    private boolean mListviewInited;

	//广告相关的属性
	private int mAdGap;												//广告位间隔的位置
	private int mAdStartPos;										//广告起始位置
	private boolean mBannerAdEnabled;								//页面是否启用广告
	private boolean mPaused;

	/**
	 * Periodic task that advances mPlayProgressBar; it runs on mTimer every 250 ms from
	 * startProgressTimer until stopProgressTimer cancels both.
	 */
	private ProgressUpdateTask mProgressTask;
	private Timer mTimer;

    private RelativeLayout mPlayControllerView;
    private ImageButton mPlayBtn;
    private ImageButton mPauseBtn;
    private ProgressBar mPlayProgressDownload;
    private CircleProgressBar mPlayProgressBar;
    private TextView mTvSongName;
    private ImageView mIvPlayMode;
    private TextView mTvPlayMode;
    private View mBottomShadow;

    /**
     * Attached to the root view in onResume; it consumes only a BACK key-down while in edit mode,
     * so back leaves edit mode instead of the screen, and lets every other key pass through.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && mEditMode) {
                Logger.d(TAG, "edit mode, key back");
                setEditMode(false);
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Cancel leaves edit mode and resets the selection count and delete label here, because
     * setEditMode(false) itself only swaps the adapter back.
     */
    private OnClickListener onCancelBtnListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            setEditMode(false);
            mChecked = 0;
            mDeleteBtn.setText("删除");
        }
    };

    /**
     * Asks for confirmation before deleting the checked rows; with nothing checked it only shows a
     * hint toast.
     */
    private OnClickListener onDeleteBtnListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            final List<Integer> checkedPos = mEditAdapter.getCheckedPositions();
            if (checkedPos != null && checkedPos.size() != 0) {

                final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.hint)
                        .setMessage("确定删除选中的铃声吗？")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The positions come from the delete adapter's checked states and
                                // index favorite_ring_list; edit mode is left only when the delete
                                // succeeds, so on failure the selection stays for another try.
                                if (ModMgr.getUserListMgr().deleteRing("favorite_ring_list", checkedPos)) {
                                    ToastUtil.showToast("已删除" + checkedPos.size() + "首铃声", 0);
                                    setEditMode(false);
                                } else {
                                    ToastUtil.showToast("删除铃声失败", 0);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                ToastUtil.showToast("请选择要删除的铃声", 0);
            }
        }
    };

    /**
     * Reacts to list data changes: for the user_favorite list it refreshes the empty-state view,
     * drops out of edit mode and redraws the browse adapter, while other list ids are ignored.
     */
    private DDListListener mListener = new DDListListener() {

        @Override
        public void onDDListLoaded(DDList list, int result) {
            if (list == null) {
                return;
            }

            if (list.getListId().equals("user_favorite")) {
                Logger.d(TAG, "data update");
                updateEmptyView();
                setEditMode(false);

                //刷新列表
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps the bottom controller in step with the player service and, during continuous playback
     * of this list, scrolls to the ring now playing.
     */
    private PlayerEventListener mPlayStatusListener = new PlayerEventListener() {
        @Override
        public void onPlayStarted(String listId, final int position) {
            Logger.d(TAG, "onSetPlay");
            // Without a player service nothing is updated at all.
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if (null == ps) {
                return;
            }

            // The controller is only shown once the service has a current cache entry, whose name
            // becomes the song label.
            RingCacheData cacheData = ps.getCurrentCache();
            if (cacheData != null) {
                Logger.d(TAG, "show play controller");
                mPlayControllerView.setVisibility(View.VISIBLE);
                mBottomShadow.setVisibility(View.VISIBLE);
                if (mProgressTask != null) {
                    mProgressTask.setPlaying(true);
                }
                String songName = cacheData.name;
                mTvSongName.setText(songName);
            }

            if ("user_favorite".equals(listId)) {
                if (ps.isContinuous()) {
                    // Posted to the list's queue so the selection is applied after pending layout.
                    // The data position is mapped through toListPosition to account for ad rows,
                    // then moved up by 4 so the playing ring lands a few rows below the top; with
                    // ads off and position 10, row 6 is selected.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(toListPosition(position)-4);
                        }
                    });
                }
            }
        }

        @Override
        public void onProgressUpdate(String listId, int position, int status){
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if(null == ps){
                return;
            }
            // Only the visibility of the controller's buttons and spinner depends on status: 1
            // shows the download spinner, 2 shows pause with the progress ring, 3 through 6 show
            // play with the progress ring, and any other value leaves the views as they are.
            switch (status) {
                case 1:
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPlayProgressDownload.setVisibility(View.VISIBLE);
                    mPauseBtn.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mPlayProgressDownload.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPauseBtn.setVisibility(View.INVISIBLE);
                    mPlayProgressBar.setVisibility(View.VISIBLE);
                    mPlayProgressDownload.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public void onPlayError(String listId, int position) {
            // Stops the progress task from advancing the ring after a failed play.
            if (mProgressTask != null) {
                mProgressTask.setPlaying(false);
            }
        }

        @Override
        public void onPlayerEvent(PlayerService.PlayMode newMode) {
            updatePlayModeView(newMode);
        }
    };

    /**
     * Listens for user ring list loads; a completed user_favorite load installs the browse
     * adapter, which matters when the data was not ready at onCreateView time.
     */
    private RingListListener mLoadListener = new RingListListener() {

        @Override
        public void onRefresh() {
            Logger.i(TAG, "load start!");
        }

        @Override
        public void onListLoaded(int loadType, List<RingData> ringList, String listId) {
            Logger.i(TAG, "load complete!");
            if(listId.equals("user_favorite")){
                initListView();
            }
        }

        @Override
        public void onLoadFailed(String listId) {
        }
    };

    /**
     * Adapters and ad settings are set up here, before any view exists, so they outlive view
     * re-creation and are ready when onCreateView and the listeners use them.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		//设置是否启用广告
    	mBannerAdEnabled = AdUtils.isVideoAdEnabled();

        // The browse adapter registers for play events in onCreateView and unregisters in
        // onDestroyView, so one instance serves each successive view.
        mAdapter = new FavoriteRingListAdapter(getActivity());
        mEditAdapter = new RingDeleteAdapter(getActivity(), ModMgr.getUserListMgr().getList("favorite_ring_list"), "favorite_ring_list");

		// 获取广告间隔等参数
		mAdGap = AppConfig.getInstance().getInt("feed_ad_v2_gap", DEFAULT_AD_GAP - 1);
		// The gap falls back to DEFAULT_AD_GAP - 1, which is 9, while the start position falls
		// back to 6 unchanged; both can be overridden by the feed_ad_v2 config keys.
		mAdStartPos = AppConfig.getInstance().getInt("feed_ad_v2_start_pos", DEFAULT_AD_START_POS);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_ringtone_favorite, container, false);

        mNoDataView = (LinearLayout) v.findViewById(R.id.no_data);

        mDeleteConfirm = v.findViewById(R.id.del_confirm);
        mCancelBtn = (Button) mDeleteConfirm.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(onCancelBtnListener);
        mDeleteBtn = (Button) mDeleteConfirm.findViewById(R.id.delete);
        mDeleteBtn.setOnClickListener(onDeleteBtnListener);

        mListView = (ListView) v.findViewById(R.id.my_ringtone_like_list);

        // If the user list manager has already loaded, the adapter is installed now; otherwise
        // mLoadListener installs it when the load completes.
        if (ModMgr.getUserListMgr().isReady()) {
            Logger.i(TAG, "favorite ring data is loaded!");
            initListView();
            updateEmptyView();
        }

		// listview 选择模式为 CHOICE_MODE_SINGLE
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// 增加ListView的点击事件
		mListView.setOnItemClickListener(new ItemClickListener());


        mPlayControllerView = (RelativeLayout) v.findViewById(R.id.play_controller);
        
        mPlayControllerView.findViewById(R.id.iv_play_controller_list).setOnClickListener(this);
        mPlayControllerView.findViewById(R.id.iv_download_ring).setOnClickListener(this);
        mPlayBtn = (ImageButton)mPlayControllerView.findViewById(R.id.ringitem_play);
        mPlayBtn.setOnClickListener(this);
        mPauseBtn = (ImageButton)mPlayControllerView.findViewById(R.id.ringitem_pause);
        mPauseBtn.setOnClickListener(this);
        mPlayProgressDownload = (ProgressBar)mPlayControllerView.findViewById(R.id.ringitem_download_progress);
        mPlayProgressBar = (CircleProgressBar)mPlayControllerView.findViewById(R.id.play_progress_bar);
        mPlayControllerView.findViewById(R.id.iv_play_next).setOnClickListener(this);
        mTvSongName = (TextView)mPlayControllerView.findViewById(R.id.tv_play_controller_song_text);
        mTvSongName.setOnClickListener(this);

        mIvPlayMode = (ImageView) mPlayControllerView.findViewById(R.id.iv_play_mode);
        mIvPlayMode.setOnClickListener(this);
        mTvPlayMode = (TextView) mPlayControllerView.findViewById(R.id.tv_play_mode);
        mTvPlayMode.setOnClickListener(this);

        mBottomShadow = v.findViewById(R.id.bottom_shadow);
        
        // Runs with every new view. onDestroyView stops the timer and nulls the timer and task, so
        // this call builds fresh ones.
        startProgressTimer();
        // Points the task at this view's progress bar.
        if(mProgressTask != null){
            mProgressTask.setProgressBar(mPlayProgressBar);
        }

        PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
        // When something is already playing, the controller is shown at once in its playing state
        // instead of waiting for the next onPlayStarted.
        if (null != ps && ps.isPlaybackActive()) { // 正在播放过程中
            mPlayControllerView.setVisibility(View.VISIBLE);
            mBottomShadow.setVisibility(View.VISIBLE);
            if (mProgressTask != null) {
                mProgressTask.setPlaying(true);
            }
            RingData ringData = ps.getCurrentRing();
            String songName = "";
            if(ringData != null){
                songName = ringData.name;
            }
            mTvSongName.setText(songName);
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPauseBtn.setVisibility(View.VISIBLE);
            mPlayProgressBar.setVisibility(View.VISIBLE);
            mPlayProgressDownload.setVisibility(View.INVISIBLE);
        }

        if (ps != null) {
            updatePlayModeView(ps.getPlayMode());
        }

        // Each registration here is mirrored in onDestroyView, so events are delivered only while
        // this view exists.
        mAdapter.registerPlayObserver();
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_RING, mLoadListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, mListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusListener);
        Logger.d(TAG, "FavoriteRingFragment onCreateView");

		return v;
	}

    /**
     * Precondition: the previous timer and task must have been cleared by stopProgressTimer,
     * because java.util.Timer will not schedule a TimerTask that was already scheduled or
     * cancelled. The task fires at once and then every 250 ms.
     */
    public void startProgressTimer() {
    	if(mTimer == null){
    		mTimer = new Timer();
    	}
    	
    	if(mProgressTask == null){
    		mProgressTask = new ProgressUpdateTask();
    		if(mPlayProgressBar != null){
    			mProgressTask.setProgressBar(mPlayProgressBar);
    		}
    	}

        if(mTimer != null && mProgressTask != null){
        	Logger.d(TAG, "schedule timer");
        	mTimer.schedule(mProgressTask, 0, 250);
        }
    }
    /**
     * Cancels both the timer thread and the task, then drops the references so startProgressTimer
     * can build new ones.
     */
    public void stopProgressTimer() {
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	if(mProgressTask != null){
    		mProgressTask.cancel();
    		mProgressTask = null;
    	}
    }

    /**
     * Does nothing after the first call until onDestroyView resets the flag; it installs the
     * browse adapter once and syncs the empty view.
     */
    private void initListView() {
        if (mListviewInited) {
            return;
        }
    	mListView.setAdapter(mAdapter);
    	
    	updateEmptyView();
        mListviewInited = true;
    }

    /**
     * The empty-state panel is shown exactly when favorite_ring_list has no entries.
     */
    private void updateEmptyView() {
        if (ModMgr.getUserListMgr().getList("favorite_ring_list").size() > 0) {
        	mNoDataView.setVisibility(View.GONE);
        } else {
        	mNoDataView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		super.onResume();

		// The root view must be focusable and focused to receive key events, otherwise
		// mOnKeyListener never sees BACK.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(mOnKeyListener);
	}
	
	@Override
	public void onPause(){
		Logger.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onStop(){
		Logger.d(TAG, "onStop");
		super.onStop();
	}

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * No-op when the mode is unchanged or the browse adapter has not been installed yet. Entering
     * edit mode clears the playing highlight, reloads the delete adapter's ring list and resets
     * the count and label; leaving only restores the browse adapter.
     */
    public void setEditMode(boolean bEdit) {
        if (mEditMode == bEdit || !mListviewInited) {
            Logger.d(TAG, "return, bEdit:" + bEdit + ", mEditMode:" + mEditMode + ", mListviewInited:" + mListviewInited);
            return;
        }
        mEditMode = bEdit;


        // The delete confirm bar is visible only while edit mode is on.
        mDeleteConfirm.setVisibility(bEdit ? View.VISIBLE : View.GONE);
        if (mEditMode) {
            mAdapter.setPlayingPosition(-1);
            // The delete adapter's list is refreshed on every entry so its rows match the current
            // favorites.
            mEditAdapter.setRingList(ModMgr.getUserListMgr().getList("favorite_ring_list"));
            mListView.setAdapter(mEditAdapter);
            mChecked = 0;
            mDeleteBtn.setText("删除");
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView(){
		Logger.d(TAG, "FavoriteRingFragment ondestroyView");
        // Undoes every registration from onCreateView; the flags are reset too, so the next view
        // starts in browse mode and re-installs its adapter.
        mAdapter.unregisterPlayObserver();
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_RING, mLoadListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, mListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusListener);

        mListviewInited = false;
        mEditMode = false;
        stopProgressTimer();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Handles taps in both modes: in edit mode it toggles the row's checkbox and the count,
	 * otherwise it starts playback of the tapped ring from the favorite list.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Logger.d(TAG, "click MyRingtone Info.");
            // Rows with a negative id are ignored; from here on the id, not the list position, is
            // used as the index.
            if (id < 0) {
                return;
            }
            int selection = (int) id;

            if (mEditMode) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();

                // The checked state is stored at the row id so getCheckedPositions reflects the
                // toggle.
                mEditAdapter.getCheckedStates().set(selection, checkBox.isChecked());
                if (checkBox.isChecked()) {
                    mChecked++;
                } else {
                    mChecked--;
                }
                if (mChecked > 0) {
                    mDeleteBtn.setText("删除" + '(' + mChecked + ')');
                } else {
                    mDeleteBtn.setText("删除");
                }

                return;
            }

            DDList list = ModMgr.getUserListMgr().getList("favorite_ring_list");
            // For view type 0 the index is reduced by the ads counted before it; any other type
            // uses the id as is. With ads on, start 6 and gap 9, id 14 has 2 ads before it and
            // plays item 12.
            int adpterIndex = parent.getAdapter().getItemViewType(position);
        	if (adpterIndex == 0) {
        		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
        		if(null == ps) {
                    return;
                }
        		
                int adCount = countAdsBefore(selection);

                ps.playFromList(list, selection - adCount);
        	} else {
	            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
	            if (ps == null) {
	                return;
	            }
	            ps.playFromList(list, selection);
        	}
        }
    }

	/**
	 * Dispatches the controller's buttons by view id; each branch logs a MobclickAgent click
	 * event, and the ones that need the player service log only when they could act.
	 */
	@Override
	public void onClick(View v) {
		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
		switch(v.getId()){
		case R.id.ringitem_play:
			if(ps == null){
				return;
			}
			
			// Status 3 resumes, status 6 replays the current list from the current index, and
			// every other status calls play().
			switch(ps.getPlayStatus()){
			case 3:
				ps.resume();
				break;
			case 6:
				ps.playFromList(ps.getCurrentList(), ps.getPlayIndex());
				break;
			default:
				ps.play();
				break;
			}
			MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
			break;

		case R.id.ringitem_pause:
			if(ps != null){
				ps.pause();
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
			}
			break;
		case R.id.iv_play_next:
			if(ps != null){
				ps.playNext(true);
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
			}
			break;
		case R.id.iv_download_ring:
			if(ps != null) {
				RingData ringData = ps.getCurrentRing();
				if (ringData != null) {
					// A copy of the current ring is handed to the download manager; the result
					// picks the toast, and the action log carries the current list id and the
					// ring's cucid and uid.
					RingData ring = ringData.copy();
					boolean bSuc = DownloadManager.getInstance(RingDDApp.getContext()).download(ring);
					String note = "已成功添加到下载";
					if(!bSuc){
						note = "下载失败";
					}
					ToastUtil.showToast(note);
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");

					String currPlayListId = ps.getCurrentListId();
					if (ring != null) {
						String extra = "&from=" + currPlayListId + "&cucid=" + ring.cucid +"&tuid=" +ring.uid;
						RingActionLogger.logRingAction(ring.rid, 21, extra);
					}
				}
			} else {
				ToastUtil.showToast("播放服务异常，下载失败");
			}

			break;
		case R.id.iv_play_controller_list:
			Logger.d(TAG, "click popup list btn");
			Context context = getActivity();
			// The play list dialog is anchored to the bottom, spans the screen width and takes
			// half the screen height; on a 1920-pixel-tall screen that is 960 pixels.
			Dialog dialog = new PlayListDialog(context, R.style.PlayListDialog);
	        Window window = dialog.getWindow();
	        window.setGravity(Gravity.BOTTOM);
	        window.setWindowAnimations(R.style.mypopwindow_anim_style);
	        WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth();
            lp.height = ScreenUtils.getScreenHeight()/2;
	        window.setAttributes(lp);
	        dialog.show();
			MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
			break;
		case R.id.iv_play_mode:
		case R.id.tv_play_mode:
			// The mode dialog wraps its content and sits 50 dp above the bottom edge, since with
			// bottom gravity y is an offset from that edge.
			Dialog modeDialog = new PlayModeDialog(getActivity(), R.style.MelnoDexDialog);
			Window modeDialogWin = modeDialog.getWindow();
            modeDialogWin.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams modeLp = modeDialogWin.getAttributes();
            modeLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            modeLp.x = 0;
            modeLp.y = PhoneUtil.dpToPx(50.0f);
            modeLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            modeDialogWin.setAttributes(modeLp);
            modeDialog.show();

            MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode_new");

            break;
		}
	}

	//根据当前位置，计算前面有多少个广告
	private int countAdsBefore(int position) {
		// position is zero-based while mAdStartPos counts from one, hence the +1. With start 6 and
		// gap 9: position 4 has no ad before it, position 5 has 1, 13 still has 1 and 14 has 2.
		if (!mBannerAdEnabled) {
			return 0;
		}
		
		if (position + 1 < mAdStartPos) {
			return 0;
		}
		return (position + 1 - mAdStartPos)/mAdGap + 1;
	}

	//根据数据列表中的位置，计算 ListView 中的位置
	private int toListPosition(int adapterPos) {
		// Maps a data index to a list row by adding the ad rows that come before it. With start 6
		// and gap 9 the divisor is 8: index 4 stays 4, index 5 becomes 6, index 12 becomes 13 and
		// index 13 becomes 15.
		if (!mBannerAdEnabled) {
			return adapterPos;
		}
		
		if (adapterPos < mAdStartPos - 1) {		// mAdStartPos 从1开始，所以这里减1
			return adapterPos;
		}
		
		return adapterPos + (adapterPos + 1 - mAdStartPos)/(mAdGap - 1) + 1;
	}

	/**
	 * 更新播放模式显示
	 * @param mode 当前播放模式
	 */
	private void updatePlayModeView(PlayerService.PlayMode mode){
        // Sets both the label and the icon for the circle, one_circle and random modes; any other
        // mode leaves the current display untouched.
        switch (mode){
            case circle:{
                mTvPlayMode.setText(ResUtils.getString2(R.string.play_mode_circle));
                mIvPlayMode.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle_gray));
                break;
            }
            case one_circle:{
                mTvPlayMode.setText(ResUtils.getString2(R.string.play_mode_one_circle));
                mIvPlayMode.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle_gray));
                break;
            }
            case random:{
                mTvPlayMode.setText(ResUtils.getString2(R.string.play_mode_random));
                mIvPlayMode.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random_gray));
                break;
            }
        }
    }
}
