/*
 * Backs the favourite-rings list, reading its rows from the user list manager's
 * "favorite_ring_list" on every call rather than keeping a copy. One row is expanded: the one
 * whose position equals the player service's play index, while the service's current list is this
 * list and a play start has been seen. That row gets share, delete, set-ringtone and
 * uploader/follow controls, and a play/pause/failed button that follows the service's play status.
 * Every other row shows only a serial number, and every row gets a comment button. playingPosition
 * is the shared state: player events, setPlayingPosition and each getView call write it, and the
 * action listeners read it to pick the ring they act on. Play events arrive only between
 * registerPlayObserver and unregisterPlayObserver.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtil;

class FavoriteRingListAdapter extends BaseAdapter {
    private static final String TAG = "FavoriteRingListAdapter";
	private Activity activity;
	private LayoutInflater inflater;
    /**
     * Index of the selected row, where -1 means none. It is written by onPlayStarted, onPlayError,
     * setPlayingPosition, the delete confirmation and every getView call made while the service
     * exists. The delete, share, set-ringtone, user-page and replay listeners read it.
     */
    private int playingPosition = -1;
    /**
     * Only onPlayStarted sets this to true and only onPlayError sets it to false; getView expands
     * a row only while it is true.
     */
    private boolean isPlaying;
    /**
     * Holds the ring chosen when the delete dialog was opened; a confirmed delete consumes it and
     * clears it.
     */
    private RingData pendingDeleteRing;

    public FavoriteRingListAdapter(Activity activity) {
        this.activity = activity;
        // Created once from the activity and reused to inflate every row.
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Pair this with unregisterPlayObserver so the listener is added and removed from the event
     * center symmetrically.
     */
    public void registerPlayObserver() {
        EventCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    public void unregisterPlayObserver() {
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    /**
     * Each callback ignores events whose list id differs from the favourite list's, so playback
     * from another list leaves these rows alone. A null favourite list also ignores the event.
     */
    private PlayerEventListener playStatusListener = new PlayerEventListener() {
        @Override
        public void onPlayStarted(String listId, int playIndex) {
            if (getRingList() != null && (getRingList().getListId()).equals(listId)) {
                FavoriteRingListAdapter.this.isPlaying = true;
                // Taking the event's index selects that row, and notifyDataSetChanged rebinds the
                // list so the row expands.
                playingPosition = playIndex;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayError(String listId, int playIndex) {
            if (getRingList() != null && (getRingList().getListId()).equals(listId)) {
                FavoriteRingListAdapter.this.isPlaying = false;
                // Clearing to -1 collapses every row until the next play start or the next getView
                // resync.
                playingPosition = -1;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressUpdate(String listId, int playIndex, int percent) {
            if (getRingList() != null && (getRingList().getListId()).equals(listId)) {
                // Only a rebind is requested; getView re-reads the play status from the service
                // itself.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayerEvent(PlayerService.PlayMode mode) {

        }
    };


    /*删除按钮*/
    private View.OnClickListener deleteDialogListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a selected row inside the list's range there is nothing to delete, so no
                // dialog is shown.
                DDList ringList = getRingList();

                // The ring is captured here, so the dialog's listener deletes the ring that was
                // selected when the dialog was offered.
                if ((playingPosition < 0) || (playingPosition >= ringList.size())) {
                    return;
                }
                pendingDeleteRing = (RingData) ringList.get(playingPosition);
                // Both buttons share confirmDeleteListener, which acts only on the positive
                // button. Cancel just dismisses the dialog and leaves pendingDeleteRing set until
                // the next offer overwrites it.
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.delete_ring_confirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, confirmDeleteListener)
                    .setNegativeButton(R.string.cancel, confirmDeleteListener).show();
            }
        };

    /**
     * 确认删除对话框的响应函数
     */
    private DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                DDList ringList = getRingList();

                PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
                // If only the service is missing, returning here keeps pendingDeleteRing as it
                // was.
                if (ps == null || pendingDeleteRing == null) {
                    return;
                }

                RingData delData = pendingDeleteRing;
                // Cleared before deleting, so a later confirmation without a fresh selection finds
                // null and returns.
                pendingDeleteRing = null;

                // The player is reset only when its current rid equals the deleted ring's rid;
                // playback of any other ring is left alone.
                if (ps.getCurrentRid() == delData.getRid()) {
                    ps.resetPlayer();
                }

                int index = playingPosition;
                // The selection is dropped before the list shrinks. getView later resyncs it from
                // the service's play index.
                playingPosition = -1;

                ModMgr.getUserListMgr().deleteRing("favorite_ring_list", delData);

                // The rebind picks up the shorter list through getRingList.
                notifyDataSetChanged();
            }
        }
    };

    /*分享按钮*/
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "RingtoneMelnodex: click share button!");

            // The share button exists only on the expanded row, whose position equalled
            // playingPosition when it was bound, so this index points at that row's ring.
            RingData ring = (RingData) getRingList().get(playingPosition);
            SocialShareUtils.getInstance().showRingShareBoard(activity, ring, "myring");
        }
    };

    private View.OnClickListener userPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A value of -1 means no row is selected, so there is nothing to open.
            if (playingPosition < 0) {
                return;
            }

            final RingData ring = (RingData) getRingList().get(playingPosition);
            // A ring with no uploader uid opens nothing and logs nothing.
            if (ring != null && !(StringUtils.isEmpty(ring.uid))) {
                Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                intent.putExtra("tuid", ring.uid);

                activity.startActivity(intent);

                // Suffix for the action log, for example list id "L1", type "T" and uid "7" give
                // "&from=L1&listType=T&tuid=7". The action code 14 is passed through as given.
                String extString = "&from=" + getRingList().getListId()
                        + "&listType=" + getRingList().getListType()
                        + "&tuid=" + ring.uid;
                RingActionLogger.logRingAction(ring.rid, 14, extString);
            }
        }
    };
    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag that bindFavoriteItem sets under R.id.iv_comment,
            // not from playingPosition, so comments work on any row, expanded or not.
            RingData ring = (RingData) getRingList().get((Integer) v.getTag(R.id.iv_comment));
            Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
            intent.putExtra("tuid", ring.uid);
            intent.putExtra("name", ring.name);
            intent.putExtra("rid", ring.rid);
            // The whole favourite list goes into the app-wide extras under "current_list" before
            // the activity starts, separately from the intent extras.
            RingDDApp.getInstance().putExtra("current_list", getRingList());
            activity.startActivity(intent);

            String extString = "&from=" + getRingList().getListId()
                    + "&listType=" + getRingList().getListType()
                    + "&tuid=" + ring.uid;
            RingActionLogger.logRingAction(ring.rid, 15, extString);
        }
    };

    /*设置铃声按钮*/
    private View.OnClickListener setRingtoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "MyRingtoneScene:clickApplyButton:SetRingTone:getInstance.");
            // Like shareListener this uses playingPosition; the set-ringtone button is shown only
            // on the expanded row.
            RingData ring = (RingData) getRingList().get(playingPosition);
            // 设置声音
            SetRingDialog setRingDialog = new SetRingDialog(activity, ring, "user_collect_ring");
            setRingDialog.show();
        }
    };
    
    /**
     * The list is fetched fresh on each call, so adds and deletes made through the list manager
     * appear on the next rebind. It may return null, and getCount treats that as an empty list.
     */
    private DDList getRingList() {
		return ModMgr.getUserListMgr().getList("favorite_ring_list");
    }

    private void bindFavoriteItem(View view, int position) {
        // Fills the name, artist, duration, downloaded marker and comment controls that every row
        // has, expanded or not.
        RingData ring = (RingData) getRingList().get(position);

        TextView tv = (TextView) ViewFinder.findView(view, R.id.item_song_name);
        tv.setText(ring.name);

        tv = (TextView) ViewFinder.findView(view, R.id.item_artist);
        tv.setText(ring.artist);

        tv = (TextView) ViewFinder.findView(view, R.id.tv_duradion);
        // Seconds are split into zero-padded minutes and seconds, so 125 gives "02:05". A zero
        // duration hides the label but keeps its space, because it uses INVISIBLE rather than
        // GONE.
        tv.setText(String.format("%02d:%02d", ring.duration / 60, ring.duration % 60));
        if (ring.duration == 0) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        ImageView iv = (ImageView) ViewFinder.findView(view, R.id.iv_play_times);
        // The play-count icon is always hidden in this list.
        iv.setVisibility(View.GONE);

        iv = (ImageView) ViewFinder.findView(view, R.id.iv_down_finish);

        // The downloaded marker shows only if a .aac file exists in the directory returned for 2,
        // under the name from buildShareFileName. A ring saved under any other name shows no
        // marker.
        String fileName = StoragePaths.getDirPath(2) + buildShareFileName(ring) + ".aac";
        if (FileUtils.isFileExists(fileName)) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        // 评论
        ImageView commentImg = (ImageView) ViewFinder.findView(view, R.id.iv_comment);
        ImageView commentImgSmall = (ImageView) ViewFinder.findView(view, R.id.iv_comment_small);
        TextView commentCount = (TextView) ViewFinder.findView(view, R.id.tv_comment_num);
        TextView commentCountSmall = (TextView) ViewFinder.findView(view, R.id.tv_comment_num_small);
        // Each row's position is stored as a tag so the shared commentListener knows which ring
        // was tapped. It is set again on every bind because rows are recycled.
        commentImg.setTag(R.id.iv_comment, position);
        commentCount.setTag(R.id.iv_comment, position);
        commentImg.setOnClickListener(commentListener);
        commentCount.setOnClickListener(commentListener);
        // Only the large comment icon and label are used here; the small variants are hidden and
        // the label is fixed text.
        commentImgSmall.setVisibility(View.GONE);
        commentCountSmall.setVisibility(View.GONE);

        commentCount.setText("评论");
        commentImg.setVisibility(View.VISIBLE);
    }

    /**
     * Joins a fixed prefix, the cleaned name and the cleaned artist with underscores. Each part
     * drops $ | & * [ ] " ' \ / : ; < > @ # { }, collapses runs of whitespace to one space, and
     * then goes through PhoneUtil.trimText; a null part becomes empty. For example, "Hello: World"
     * becomes "Hello World" before trimText. If an exception is thrown, each part keeps the value
     * it had reached, which is empty for a part not yet started.
     */
    private String buildShareFileName(RingData data) {
        String sortName = "";
        String sortArtist = "";

        try {
            if (data.name == null) {
                sortName = "";
            } else {
                sortName = data.name.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
                sortName = sortName.replaceAll("\\s+", " ");
                sortName = PhoneUtil.trimText(sortName);
            }

            if (data.artist == null) {
                sortArtist = "";
            } else {
                sortArtist = data.artist.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
                sortArtist = sortArtist.replaceAll("\\s+", " ");
                sortArtist = PhoneUtil.trimText(sortArtist);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String fileName = "铃声多多" + "_" + sortName + "_" + sortArtist;

        return fileName;
    }

    @Override
    public int getCount() {
        DDList ringList = getRingList();
        if (null != ringList) {
            return ringList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int location) {
        DDList ringList = getRingList();
        // A location at or past the end returns null.
        if (location < ringList.size())
            return ringList.get(location);
        return null;
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so an id changes when the list shifts.
        return id;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        DDList ringList = getRingList();
        // For a null list or a position past the end, contentView is returned as passed, which may
        // be null.
        if (ringList != null && position < ringList.size()) {
            if (contentView == null) {
                // A recycled row may still carry another row's state, so every control below is
                // reset on each bind.
                contentView = inflater.inflate(R.layout.listitem_ring,
                        parent, false);
            }

            bindFavoriteItem(contentView, position);

            View tmpView = ViewFinder.findView(contentView, R.id.ringitem_download_progress);
            ProgressBar downloadProgress = (ProgressBar) tmpView;

            CircleProgressBar playProgressBar = (CircleProgressBar) ViewFinder.findView(contentView, R.id.play_progress_bar);

            TextView playSerialNumber = (TextView) ViewFinder.findView(contentView, R.id.ringitem_serial_number);
            ImageButton playButton = (ImageButton) ViewFinder.findView(contentView, R.id.ringitem_play);
            ImageButton pauseButton = (ImageButton) ViewFinder.findView(contentView, R.id.ringitem_pause);
            ImageButton failedButton = (ImageButton) ViewFinder.findView(contentView, R.id.ringitem_failed);
            // The play, pause and failed buttons share adapter-level listeners that act on the
            // player service, not on this row's position.
            playButton.setOnClickListener(playPauseListener);
            pauseButton.setOnClickListener(stopListener);
            failedButton.setOnClickListener(playListListener);
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            String currentListId = "";
            if (ps != null) {
                currentListId = ps.getCurrentListId();
                // The selection is resynced from the service on every bind, so the service's index
                // replaces any value set by events or by setPlayingPosition.
                playingPosition = ps.getPlayIndex();
            }
            // Expanding needs three things: the row is at the play index, the service's list id
            // equals this list's, and isPlaying is set. With no service, currentListId stays "".
            if ((position == playingPosition) && (currentListId).equals(ringList.getListId()) && isPlaying) {
                RingData ring = (RingData) ringList.get(position);
                Button shareButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button0);
                Button deleteButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button1);
                Button setRingButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button2);
                MyButton followButton = (MyButton) ViewFinder.findView(contentView, R.id.ring_item_button5);
                boolean isOtherUid = true;
                // An empty uid hides the uploader block. The follow button in the action row is
                // hidden in both cases.
                if (StringUtils.isEmpty(ring.uid)) {
                    isOtherUid = false;
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.GONE);
                }

                RelativeLayout userHeadLayout = (RelativeLayout) ViewFinder.findView(contentView, R.id.user_head_layout);
                if (isOtherUid) {
                    userHeadLayout.setVisibility(View.VISIBLE);
                    // The username and the follow button swap places below: only one is visible,
                    // depending on whether the uid is already followed.
                    final TextView usernameView = (TextView) userHeadLayout.findViewById(R.id.tv_username);
                    usernameView.setOnClickListener(userPageListener);
                    usernameView.setVisibility(View.VISIBLE);
                    usernameView.setText(ring.artist);

                    final MyButton btnFollow = (MyButton) userHeadLayout.findViewById(R.id.btn_follow);
                    btnFollow.setOnClickListener(new View.OnClickListener() {
                        // Blocks a second follow request until the first succeeds or fails. A new
                        // listener, with its own flag, is made on each bind.
                        private boolean isFowling = false;
                        @Override
                        public void onClick(final View view) {
                            if (isFowling) {
                                return;
                            }
                            // A user who is not logged in gets a toast and no request is sent.
                            if (! ModMgr.getUserInfoMgr().isLogin()) {
                                ToastUtil.show("请先登录");
                                return;
                            }
                            isFowling = true;
                            // The callbacks capture this row's views and ring at tap time, so they
                            // update whichever views were bound when the follow was tapped.
                            HttpRequestUtil.requestAsync("follow", "&tuid=" + ring.uid, new HttpRequestUtil.ResultCallback() {
                                @Override
                                public void onSuccess(String jsonRes) {
                                    try {
                                        HttpJsonRes result = new Gson().fromJson(jsonRes, HttpJsonRes.class);
                                        // A "success" result hides the follow button and shows the
                                        // username; any other result shows the server's message.
                                        if (result.getResult().equals("success")) {
                                            ToastUtil.show("关注成功");
                                            view.setVisibility(View.GONE);
                                            usernameView.setVisibility(View.VISIBLE);
                                            // 更新到内存中,和服务器同步
                                            ModMgr.getUserInfoMgr().addFollowing(ring.uid);
                                        } else {
                                            ToastUtil.show(result.getMsg());
                                        }
                                    } catch (JsonSyntaxException e) {
                                        // A parse failure shows nothing, but the in-flight flag is
                                        // still cleared below.
                                        e.printStackTrace();
                                    }
                                    isFowling = false;
                                }

                                @Override
                                public void onError(String code, String msg) {
                                    isFowling = false;
                                    ToastUtil.show("关注失败");
                                }
                            });

                            // The action is logged, with code 19, as soon as the request is sent,
                            // whatever its outcome.
                            String extString = "&from=" + getRingList().getListId()
                                    + "&listType=" + getRingList().getListType()
                                    + "&tuid=" + ring.uid;
                            RingActionLogger.logRingAction(ring.rid, 19, extString);
                        }
                    });
                    String followings = ModMgr.getUserInfoMgr().getUserInfo().getFollowings();
                    // Wrapping both sides in '|' matches whole ids only. Followings "123|45"
                    // becomes "|123|45|", which contains "|45|" but not "|12|".
                    if (followings != null && ("|" + followings + "|").contains("|" + ring.uid + "|")) {
                        btnFollow.setVisibility(View.GONE);
                        usernameView.setVisibility(View.VISIBLE);
                    } else {
                        btnFollow.setVisibility(View.VISIBLE);
                        usernameView.setVisibility(View.GONE);
                    }

                    ImageView userHeadImageView = (ImageView) userHeadLayout.findViewById(R.id.iv_userhead);
                    userHeadImageView.setOnClickListener(userPageListener);
                    userHeadImageView.setVisibility(View.VISIBLE);
                    // A ring with no head URL gets the default head drawable.
                    if (!StringUtils.isEmpty(ring.userHead)) {
                        ImageLoader.getInstance().displayImage(ring.userHead, userHeadImageView, ImageOptions.getInstance().getDisplayOptions());
                    } else {
                        userHeadImageView.setImageResource(R.drawable.icon_fans_def_head);
                    }
                }

                // The condition reduces to: share is hidden when cid is non-empty and hasmedia is
                // 0, and an empty cid always shows it. For example, cid "5" with hasmedia 0 is
                // hidden, and cid "" with hasmedia 0 is visible.
                if (!ring.cid.equals("")
                    && (ring.cid.equals("")
                    || ring.hasmedia == 0)) {
                    shareButton.setVisibility(View.GONE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                }

                shareButton.setOnClickListener(shareListener);

                deleteButton.setText(R.string.delete);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteDialogListener);

                setRingButton.setVisibility(View.VISIBLE);
                setRingButton.setOnClickListener(setRingtoneListener);

                // All state icons start invisible, and the switch below turns on the one that
                // matches the service's status.
                playSerialNumber.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);


                PlayerService pService = PlayerServiceHolder.getInstance().getPlayerService();
                // The status icons apply only when the service's current rid is this row's ring;
                // otherwise the row just offers play.
                if (pService.getCurrentRid() == ((RingData) ringList.get(position)).getRid()) {
                    // 根据播放状态显示对应的按钮
                    switch (pService.getPlayStatus()) {
                        // Status 1 shows the download spinner, 2 the pause button, 3 to 5 the play
                        // button, and 6 the failed button. The circle progress appears only with
                        // pause and play. Any other code leaves every icon hidden.
                        case 1:
                            downloadProgress.setVisibility(View.VISIBLE);
                            playProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            pauseButton.setVisibility(View.VISIBLE);
                            playProgressBar.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            playButton.setVisibility(View.VISIBLE);
                            playProgressBar.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            failedButton.setVisibility(View.VISIBLE);
                            playProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                // On a collapsed row the action buttons and uploader block are hidden, the artist
                // is shown, and a one-based serial number replaces the play icons; position 0
                // shows "1".
                Button shareButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button0);
                Button deleteButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button1);
                Button setRingButton = (Button) ViewFinder.findView(contentView, R.id.ring_item_button2);
                MyButton followButton = (MyButton) ViewFinder.findView(contentView, R.id.ring_item_button5);

                // 用户头像
                RelativeLayout userHeadLayout = (RelativeLayout) ViewFinder.findView(contentView, R.id.user_head_layout);
                TextView userNick = (TextView) ViewFinder.findView(contentView, R.id.item_artist);
                userNick.setVisibility(View.VISIBLE);
                userHeadLayout.setVisibility(View.GONE);

                followButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                setRingButton.setVisibility(View.GONE);

                playSerialNumber.setText(Integer.toString(1 + position));
                playProgressBar.setVisibility(View.INVISIBLE);
                playSerialNumber.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);

            }
        }
        return contentView;
    }


    /**
     * getView overwrites this from the service's play index whenever the service exists, so the
     * value set here lasts only until the next bind.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps == null) {
				return;
			}

			int status = ps.getPlayStatus();
			// Status 3 resumes the loaded ring. Any other status calls play(), and a result of 1
			// is logged as an error.
			if (status == 3) {
				ps.resume();
			} else {
				int playResult = ps.play();
				if (playResult == 1) {
					PhoneUtil.logError("play from MyRingtoneScene.ListAdapter, currentSong is null!");
				}
			}
		}
	};

	private View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if (ps != null) {
                ps.pause();
            }
        }
    };

    private View.OnClickListener playListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Replays the favourite list from the selected index. This is used by the failed
            // button, which appears only on the expanded row.
            if (playingPosition < 0) {
                return;
            }

            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            DDList ringList;

            ringList = getRingList();


            if (ps != null) {
                ps.playFromList(ringList, playingPosition);
            }
        }
    };
}
