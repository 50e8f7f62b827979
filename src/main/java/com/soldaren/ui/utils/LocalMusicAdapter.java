/*
 * Adapts a DDList of RingData songs to an Android list. In the content state it shows one song row
 * per entry; in any other state it shows a single loading or network-failed placeholder row.
 * Play-status events from EventCenter are filtered by list id and update isPlaying and
 * playingPosition. bindItemView combines these with the PlayerService state to pick the one row
 * that shows the settings, edit and delete buttons and a play control. While observers are
 * registered, a Timer refreshes that row's circular progress bar every 250 ms, and setListData
 * builds the letter-to-position map behind the SectionIndexer methods.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LocalMusicAdapter extends BaseListAdapter implements SectionIndexer{
	private static final String TAG = "LocalMusicAdapter";
	/**
	 * The list being shown; it is null until setListData runs, and while it is null getCount
	 * returns 0 and getView returns null.
	 */
	private DDList ringList;
	private boolean showLoadingItem;
	/**
	 * Index of the row the player last reported for this list, or -1 before any report; the
	 * settings, edit, delete and retry buttons act on this index.
	 */
	private int playingPosition = -1;
	/**
	 * Set by a play-started event for this list and cleared by a play error, a delete or a new
	 * list; a row is drawn as playing only while this is true.
	 */
	private boolean isPlaying;
	/**
	 * Maps each of the 27 section labels to a row index; it is built in setListData, so it is null
	 * before the first list is set.
	 */
	private HashMap<String, Integer> sectionPositions;
	/**
	 * Section labels in index order: the 26 letters, then '#' for names that do not start with a
	 * letter.
	 */
	private final String sectionChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private LayoutInflater inflater;
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built the adapter.
	 */
	private Handler handler;
	private Context context;

	/**
	 * The timer and task are nulled after cancel, because a cancelled java.util.Timer or TimerTask
	 * cannot be scheduled again.
	 */
	private Timer progressTimer;
	private ProgressUpdateTask progressTask;
	
	/**
	 * Receives player events for every list; each callback compares the event's source with this
	 * list's id and ignores the others.
	 */
	private PlayerEventListener playStatusListener = new PlayerEventListener() {
		
		@Override
		public void onPlayStarted(String source, int mPlayIndex) {
			if(ringList!=null){
				Logger.log("LocalMusicAdapter","listid:" + source + ", cur listid:" + ringList.getListId());
			}
			if(ringList == null || !(ringList.getListId().equals(source))){
				// 不是当前列表，不响应
				return;
			}
			Logger.log("LocalMusicAdapter", "onSetPlay, listid:" + source);
			isPlaying = true;
			// The reported index is kept so that bindItemView and the row buttons can find the
			// playing item.
			playingPosition = mPlayIndex;
			notifyDataSetChanged();
		}
		
		@Override
		public void onProgressUpdate(String source, int progress, int duration) {
			if(ringList == null || !(ringList.getListId().equals(source))){
				// 不是当前列表，不响应
				return;
			}
			// No state changes here; the redraw lets each row pick up the current player status
			// through bindItemView.
			notifyDataSetChanged();
		}
		
		@Override
		public void onPlayError(String source, int playIndex) {
			if(ringList == null || !(ringList.getListId().equals(source))){
				// 不是当前列表，不响应
				return;
			}
			Logger.log("LocalMusicAdapter", "onCanclePlay, listId:" + source);
			// Clearing isPlaying makes bindItemView draw every row in its plain, non-playing form.
			isPlaying = false;
			playingPosition = playIndex;
			notifyDataSetChanged();
		}

		@Override
		public void onPlayerEvent(PlayerService.PlayMode status) {
		}
	};
	
	
	/**
	 * Periodic task that moves the circular progress bar of the playing row; bindItemView hands it
	 * that bar through setProgressBar.
	 */
	private class ProgressUpdateTask extends TimerTask {

		private CircleProgressBar progressBar;

		public void setProgressBar(CircleProgressBar pb) {
			progressBar = pb;
		}

		@Override
		public void run() {
			// java.util.Timer runs this on its own background thread, so the view work is passed
			// to EventCenter.post instead of being done here.
			EventCenter.getInstance().post(new EventCenter.EventRunnable() {
				@Override
				public void call() {
					if (progressBar != null && isPlaying) {
						// The bar works in percent, from 0 to 100.
						progressBar.setMax(100);
						PlayerService melnodexService = PlayerServiceHolder.getInstance().getPlayerService();
						if (melnodexService == null){
							return;
						}
						// Status 5 resets the bar to 0, status 4 fills it and status 2 shows
						// elapsed time; any other status leaves the bar as it is.
						switch (melnodexService.getPlayStatus()){
							case 5:{
								progressBar.setProgress(0);
							}
								break;
							case 2:{
								int duration = melnodexService.getDuration();
								int cu = melnodexService.getCurrentPosition();
								// Skipped while the duration is not yet positive, which also
								// avoids dividing by zero.
								if (duration > 0){
									// Example: 15000 of 60000 gives 100.0 * 15000 / 60000 = 25;
									// doing the math in double keeps the product from overflowing
									// int.
									progressBar.setProgress((int)(100.0 * cu / duration));
								}
							}
							break;
							case 4:{
								progressBar.setProgress(100);
							}
								break;
						}
					}
				}
			});
        }
	}
	
	@Override
	public void registerObservers() {
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
		startProgressTimer();
	}
	
	@Override
	public void unregisterObservers() {
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
		stopProgressTimer();
	}
	
	/**
	 * Creates the timer and the task only when they are missing; the task runs once at once and
	 * then every 250 ms.
	 */
	public void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressUpdateTask();
        }
        if (progressTimer != null && progressTask != null) {
            Logger.log("LocalMusicAdapter", "schedule timer");
            progressTimer.schedule(progressTask, 0, 250);
        }
    }

    /**
     * Cancels both and drops the references so that the next startProgressTimer builds new ones.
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
	 * The context is kept for inflating rows, showing dialogs and starting the edit activity.
	 */
	public LocalMusicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);    //通过context newLayoutInflater
        handler = new Handler();

	}

	@Override
	public int getCount() {
		if (ringList == null) {
			return 0;
		}
		if (listState == ListState.LIST_CONTENT) {
			return ringList.size();
		} else {
			// 除了CONTENT状态外，其他状态都只有一项
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any index outside the list, and also when no list is set.
		if (ringList == null || position < 0 || position >= ringList.size())
			return null;

		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		switch (listState) {
		case LIST_CONTENT:
			return 0;
		case LIST_FAILED:
			return 2;
		default:
			return 1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int index = 0;
		int sectionCount = 0;
		try {
			// 此段落的首字母
			String key = (String) this.getSections()[sectionIndex];
			// 此段落在列表中的起始位置
			sectionCount = this.sectionPositions.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 则返回的是此段落开始字母在list中的位置
		index = sectionCount;
		return index;
	}

	@Override
	public Object[] getSections() {
		// Builds a fresh array of 27 one-character strings on each call, in the order of
		// sectionChars.
		String[] sections = new String[sectionChars.length()];
		for (int i = 0; i < sectionChars.length(); i++) {
			sections[i] = String.valueOf(sectionChars.charAt(i));
		}
		return sections;
	}

	@Override
	public void setShowLoadingItem(boolean showLoadingItem) {
		this.showLoadingItem = showLoadingItem;
	}

	@Override
	public int getViewTypeCount() {
		if (showLoadingItem) {
			return 4;
		} else {
			return 3;
		}
	}

	@Override
	public void setListData(DDList list) {
		// Only a different list instance rebuilds the index and redraws; passing the same list
		// again does nothing.
		if (ringList != list) {
			ringList = null;
			ringList = list;
			// The new list starts with no row marked as playing until a play-started event for its
			// id arrives.
			isPlaying = false;
			Logger.log("LocalMusicAdapter", "setListData, list id:" + ringList.getListId());
			sectionPositions = new HashMap<String, Integer>();
			// First pass: record the first row index for each label, so later rows with the same
			// label do not overwrite it.
			for (int i = 0; i < ringList.size(); i++) {
				String key = getSectionKey(i);
				if (!sectionPositions.containsKey(key)) {
					sectionPositions.put(key, new Integer(i));
				}
			}
			// Second pass: a label with no songs takes the index of the nearest earlier label that
			// has songs, or 0 if there is none. Example: first letters A at 0, C at 1 and D at 2
			// give B=0, and E through Z and # all get 2.
			int pos = 0;
			for (int i = 0; i < sectionChars.length(); i++) {
				if (!sectionPositions.containsKey(sectionChars.charAt(i) + "")) {
					// 如果没有找到相应索引值，则沿用上一个索引值，或者开始值
					String content = sectionChars.charAt(i) + "";
					sectionPositions.put(content, new Integer(pos));
				} else {
					pos = sectionPositions.get(sectionChars.charAt(i) + "");
				}
			}
			notifyDataSetChanged();
		}
	}

	//字母表
	private String getSectionKey(int index) {
		// Uses the first character of nameAlpha, upper-cased; an empty nameAlpha, or a first
		// character that StringUtils.isLetter rejects, gives '#'.
		RingData data = (RingData) ringList.get(index);
		String key = "";
		if (data.nameAlpha.length() > 0) {
			key += data.nameAlpha.charAt(0);
		}
		if (key.equals("") || !StringUtils.isLetter(key.charAt(0))) {
			key = "#";
		}
		return key.toUpperCase();
	}


	/**
	 * Fills the name, artist and length views of a song row; the 'new' marker is always hidden.
	 */
	private void bindSongInfo(View view, int position) {
		RingData data = (RingData) ringList.get(position);

		TextView title = (TextView) ViewFinder.findView(view, R.id.item_song_name);
		TextView artist = (TextView) ViewFinder.findView(view, R.id.item_artist);
		TextView duration = (TextView) ViewFinder.findView(view, R.id.tv_duradion);
		ImageView imageView = (ImageView)ViewFinder.findView(view,R.id.iv_new);
		imageView.setVisibility(View.GONE);
		title.setText(data.name);
		artist.setText(data.artist);
		// Lengths are in seconds: 125 shows as 2分5秒, while 60 or less shows seconds only, e.g.
		// 60秒.
		duration.setText(data.duration > 60 ? ((data.duration / 60) + "分" + data.duration % 60 + "秒") : (data.duration+"秒"));
		// INVISIBLE rather than GONE keeps the row layout unchanged when the length is 0.
		duration.setVisibility((data.duration == 0 ? View.INVISIBLE : View.VISIBLE));

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (ringList == null) {
			return null;
		}


		int type = getItemViewType(position);

		switch (type) {
		case 0:
			// A recycled view is reused when it has no tag or has the song-row tag; a view tagged
			// as a placeholder is replaced by a newly inflated song row.
			if (convertView == null) {
						convertView = inflater.inflate(R.layout.listitem_local_song2, parent, false);   //只负责解析layout中xml的布局和属性转换成view树
						convertView.setTag(R.id.list_item_tag_key, "ring_tag");
					} else {
						Object tag = convertView.getTag(R.id.list_item_tag_key);
						if (tag != null && !tag.toString().equals("ring_tag")) {
							Logger.log(TAG , "View type is ring , but tag is not ring tag");
							convertView = inflater.inflate(R.layout.listitem_local_song2, parent, false);
							convertView.setTag(R.id.list_item_tag_key, "ring_tag");
						}
					}

					// Skips binding when the row index is past the end of the list, and returns
					// the row unfilled.
					if (toDataPosition(position) >= ringList.size()) {
						Logger.log(TAG, "fuck, 越界了");
                        return convertView;
					}

					bindItemView(position, convertView);
					break;

			// Placeholder rows are always inflated anew and never reuse convertView.
			case 1: // LOADING
				convertView = inflater.inflate(R.layout.list_loading, parent,
						false);
				convertView.setTag(R.id.list_item_tag_key, "loading_tag");
				// A positive placeholder size from ScreenUtils makes the row a square of that
				// size; otherwise the layout keeps its own size.
				if (ScreenUtils.getPlaceholderSize() > 0) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
							.getLayoutParams();
					params.width = ScreenUtils.getPlaceholderSize();
					params.height = ScreenUtils.getPlaceholderSize();
					convertView.setLayoutParams(params);
				}
				ImageView loading = (ImageView) convertView
						.findViewById(R.id.loading);
				final AnimationDrawable drawable = (AnimationDrawable) loading
						.getBackground();
				// The animation is started through the handler, so it begins only after getView
				// has returned the row.
				handler.post(new Runnable() {

					@Override
					public void run() {
						drawable.start();
					}
				});
				break;
			case 2: // NETWORK FAILED
				convertView = inflater
						.inflate(R.layout.list_failed, parent, false);
				convertView.setTag(R.id.list_item_tag_key, "failed_tag");
				if (ScreenUtils.getPlaceholderSize() > 0) {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
							.getLayoutParams();
					params.width = ScreenUtils.getPlaceholderSize();
					params.height = ScreenUtils.getPlaceholderSize();
					convertView.setLayoutParams(params);
				}
				// Tapping the failed placeholder switches the list to the loading state and asks
				// the list to fetch its data again.
				convertView.findViewById(R.id.network_fail_layout)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setListState(ListState.LIST_LOADING);
								ringList.retrieveData();
							}
						});
				break;
		}
		return convertView;
	}

	/**
	 * Binds a song row and decides whether it is the playing row, which gets the action buttons
	 * and a play control, or a plain row that shows its 1-based serial number.
	 */
	private void bindItemView(int position, View convertView) {

		bindSongInfo(convertView, toDataPosition(position));   //toDataPosition=position 即定位第几首歌
		RingData data = (RingData) ringList.get(position);
		ProgressBar pBar = (ProgressBar) ViewFinder.findView(convertView,
				R.id.ringitem_download_progress);
		CircleProgressBar cbar = (CircleProgressBar)ViewFinder.findView(convertView, R.id.play_progress_bar);
		TextView serial = (TextView) ViewFinder.findView(convertView,
				R.id.ringitem_serial_number);
		ImageButton play = (ImageButton) ViewFinder.findView(convertView,
				R.id.ringitem_play);
		ImageButton pause = (ImageButton) ViewFinder.findView(convertView,
				R.id.ringitem_pause);
		ImageButton fail = (ImageButton) ViewFinder.findView(convertView,
				R.id.ringitem_failed);
		TextView tvAlpha = (TextView)ViewFinder.findView(convertView, R.id.tv_local_song_item_alpha);
		tvAlpha.setVisibility(View.GONE);

		play.setOnClickListener(togglePlayListener);  //listener都是固定的，先与ui关联好
		pause.setOnClickListener(stopClickListener);
		fail.setOnClickListener(playItemListener);


		String playingListId = "";
		// With no PlayerService the list id stays empty; otherwise the shared playingPosition is
		// overwritten with the service's index on every bind, so the buttons follow what the
		// service is playing.
		PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
		if (service != null) {
			playingListId = service.getCurrentListId();
			playingPosition = service.getPlayIndex();
		}

		// 如果播放列表就是当前列表，并且在播放状态，就显示设置、编辑和删除按钮。
		if(playingListId.equals(ringList.getListId()) && (toDataPosition(position) == playingPosition)
				&& isPlaying){

			MyButton settings = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button2);
			MyButton edit = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button1);
			MyButton delete = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button0);
			
			TextView releaseTime = (TextView) ViewFinder.findView(convertView, R.id.item_artist);

			settings.setVisibility(View.VISIBLE);
			// Only files ending in mp3 get the edit button, matching the check in editListener.
			if (data.localPath.endsWith("mp3")) {
				edit.setVisibility(View.VISIBLE);
			} else {
				edit.setVisibility(View.GONE);
			}
			delete.setVisibility(View.VISIBLE);
			releaseTime.setVisibility(View.VISIBLE);
			releaseTime.setVisibility(View.VISIBLE);

			settings.setOnClickListener(applyListener);
			edit.setOnClickListener(editListener);
			delete.setOnClickListener(deleteListener);
			
			
			serial.setVisibility(View.INVISIBLE);
			pBar.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.INVISIBLE);
			fail.setVisibility(View.INVISIBLE);
			cbar.setVisibility(View.INVISIBLE);
			
			// The timer task now updates this row's circular bar; each bind of the playing row
			// replaces the bar the task held.
			if (progressTask != null) {
				progressTask.setProgressBar(cbar);
			}

			// 没有播放服务时按状态5处理
			int status = 5;
			if (service != null) {
				status = service.getPlayStatus();
			}
			// Each status shows at most one of the loading bar, pause, play or retry controls, and
			// the circular bar appears only for statuses 2 through 5. A status outside 1 to 6
			// leaves all of them hidden.
			switch (status) {
			case 1:
				pBar.setVisibility(View.VISIBLE);
				cbar.setVisibility(View.INVISIBLE);
				break;
			case 2:
				pause.setVisibility(View.VISIBLE);
				cbar.setVisibility(View.VISIBLE);
				break;
			case 3:
			case 4:
			case 5:
				play.setVisibility(View.VISIBLE);
				cbar.setVisibility(View.VISIBLE);
				break;
			case 6:
				fail.setVisibility(View.VISIBLE);
				cbar.setVisibility(View.INVISIBLE);
				break;
			}
		}
		else{
			// Plain rows hide the action buttons and the play controls, and show the row number
			// instead.
			MyButton settings = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button2);
			TextView releaseTime = (TextView) ViewFinder.findView(convertView, R.id.item_artist);
			MyButton edit = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button1);
			MyButton delete = (MyButton) ViewFinder.findView(convertView, R.id.ring_item_button0);

			releaseTime.setVisibility(View.VISIBLE);

			settings.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);

			// Example: position 0 shows 1.
			serial.setText(Integer.toString(position + 1));
			serial.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.INVISIBLE);
			fail.setVisibility(View.INVISIBLE);
			cbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Attached to the play button of the playing row: status 3 resumes the current track, and any
	 * other status calls play().
	 */
	private View.OnClickListener togglePlayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 使用mPlayerService来播放
			PlayerService melnodexService = PlayerServiceHolder.getInstance().getPlayerService();
			if (melnodexService == null)
				return;
			// 判断当前是否是暂停状态
			int status = melnodexService.getPlayStatus();
			if (status == 3) {
				melnodexService.resume();
			} else {
				melnodexService.play();
			}
		}
	};

	/**
	 * Pause button of the playing row; it does nothing when there is no PlayerService.
	 */
	private View.OnClickListener stopClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PlayerService melnodexService = PlayerServiceHolder.getInstance().getPlayerService();
			if (melnodexService != null) {
				melnodexService.pause();
			}
		}
	};
	
	/**
	 * Retry button of the playing row: replays the item at playingPosition from this list.
	 */
	private View.OnClickListener playItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PlayerService melnodexService = PlayerServiceHolder.getInstance().getPlayerService();
			if (melnodexService != null) {
				melnodexService.playFromList(ringList, playingPosition);
			}
		}
	};
	
	/**
	 * Opens SetRingDialog for the item at playingPosition, together with this list's id.
	 */
	private View.OnClickListener applyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.log("LocalMusicAdapter","RingtoneMelnodex: CategoryScene: click apply button!");
			RingData data = (RingData) ringList.get(playingPosition);				
			if (data == null) {
				return;
			}
			SetRingDialog setRingDialog = new SetRingDialog(context, data, ringList.getListId());
			setRingDialog.show();
			
		}
	};


	/**
	 * Edits mp3 files only: it stops playback, then opens MakeRingActivity with the step
	 * 'song_edit' and the file path.
	 */
	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ringData = (RingData) ringList.get(playingPosition);
			if (ringData == null) {
				return;
			}
			if (!ringData.localPath.endsWith("mp3")) {
				ToastUtil.show("目前仅支持编辑MP3格式音频！");
				return;
			}

			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps != null) {
				ps.stopPlayback();
			}
			Intent intent = new Intent(RingDDApp.getContext(), MakeRingActivity.class);
			intent.putExtra("step", "song_edit");
			intent.putExtra("musicpath", ringData.localPath);
			context.startActivity(intent);
		}
	};

	/**
	 * Asks for confirmation before deleting anything.
	 */
	private  View.OnClickListener deleteListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final RingData ringData = (RingData) ringList.get(playingPosition);
			// The index is captured now, so a change to playingPosition while the dialog is open
			// does not change which item is deleted.
			final int delPosition = playingPosition;
			if (ringData == null) {
				return;
			}
			new CustomDialog.Builder(context)
			.setTitle(R.string.hint)
			.setMessage("确定删除该歌曲吗？")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
					if (ps != null) {
						ps.stopPlayback();
					}
					// isPlaying is cleared before the item is removed, so that after the indices
					// shift no row is drawn as playing.
					isPlaying = false;
					ringList.del(delPosition);
					notifyDataSetChanged();

					// The file is deleted after the list entry is removed; ringData was captured
					// before the dialog opened, so it still refers to the removed item.
					FileUtils.deleteFile(ringData.localPath);
					ToastUtil.show("成功删除铃声");
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	};

	/**
	 * Identity mapping: the row index and the data index are the same here.
	 */
	private int toDataPosition(int position) {
		return position;
	}
}
