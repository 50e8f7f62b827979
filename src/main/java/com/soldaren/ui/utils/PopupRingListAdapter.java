/*
 * Adapts a DDList for the playlist popup. Each row shows the ring name, an animated indicator when
 * the ring's rid matches the player's current cache, and a checkbox bound to the user's favourite
 * list. The whole list redraws on play-start and progress events and when a list with the same id
 * finishes loading; these arrive through EventCenter observers that the owner must attach with
 * registerObservers and detach with unregisterObservers. Favourite toggles go straight to the user
 * list manager under "favorite_ring_list".
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.collect.FavoriteRingList;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.widget.ToastUtil;

public class PopupRingListAdapter extends BaseListAdapter {
	private String TAG = "PopupRingListAdapter";
	private Context context;
	/**
	 * Created on the thread that builds the adapter. getView uses it to defer starting the
	 * indicator animation.
	 */
	private Handler handler = new Handler();
	private DDList list;

	public PopupRingListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void setList(DDList list) {
		// An identity check, so passing the same list object again triggers no redraw.
		if (this.list != list) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public void registerObservers() {
		EventCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		EventCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listObserver);
	}

	@Override
	public void unregisterObservers() {
		EventCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
		EventCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listObserver);
	}

	private DDListListener listObserver = new DDListListener() {
		@Override
		public void onDDListLoaded(DDList list, int info) {
			// Loads are ignored until a list is set. After that, a redraw happens only when the
			// loaded list's id equals the shown list's id.
			if (PopupRingListAdapter.this.list != null) {
				if (list.getListId().equals(PopupRingListAdapter.this.list.getListId())) {
					notifyDataSetChanged();
				}
			}
		}
	};

	private PlayerEventListener playStatusObserver = new PlayerEventListener() {
		@Override
		public void onPlayerEvent(final PlayerService.PlayMode mode) {

		}

		@Override
		public void onPlayError(String rid, int errorCode) {

		}

		@Override
		public void onPlayStarted(String rid, int duration) {
			notifyDataSetChanged();
		}

		@Override
		public void onProgressUpdate(String rid, int progress, int duration) {
			// Every progress event redraws all visible rows, not just the playing one.
			notifyDataSetChanged();
		}
	};

	@Override
	public int getCount() {
		// With no list set the adapter reports zero rows, so getView is not called for rows.
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, which PlayListDialog relies on when it maps a tapped row
		// to a play index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ringListItem = null;
		// Rows are recycled. While the player service exists, both branches below reset the text
		// colour and the indicator, and the checkbox state and listener are set on every bound
		// row, so a reused view does not keep the previous ring's look.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ringListItem = inflater.inflate(R.layout.listitem_popup_playlist, parent, false);
		} else {
			ringListItem = convertView;
		}

		final RingData ring = (RingData)list.get(position);
		// A null item returns the row without binding any of its views.
		if (ring == null) {
			return ringListItem;
		}
		
        CheckBox checkBox = (CheckBox) ViewFinder.findView(ringListItem, R.id.fav_checkbox);// checkbox
		TextView nameTv = (TextView) ViewFinder.findView(ringListItem, R.id.tv_song_name);// 名字textview
		final ImageView indicatorView = (ImageView) ViewFinder.findView(ringListItem, R.id.iv_play_indicator);
		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
		if (ps != null) {
			RingCacheData curCache = ps.getCurrentCache();
			// The cache rid is concatenated onto "" so that it is compared as a string against
			// ring.rid.
			if (curCache != null && ring.rid.equals("" + curCache.rid)) {
				nameTv.setTextColor(ContextCompat.getColor(context, R.color.play_dialog_text_selected));
				indicatorView.setVisibility(View.VISIBLE);
				// The indicator's background must be an AnimationDrawable from the row layout.
				// start() is posted to the handler instead of being called inline, which defers it
				// to a later turn of that thread's message loop.
				final AnimationDrawable animation = (AnimationDrawable)indicatorView.getBackground();
				handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
			} else {
				nameTv.setTextColor(ContextCompat.getColor(context, R.color.play_dialog_text_normal));
				indicatorView.setVisibility(View.GONE);
			}
		}

		nameTv.setText(ring.name);

		// The checked state is set before the click listener is attached, and because the listener
		// is an OnClickListener, this setChecked does not add or remove a favourite.
		if (((FavoriteRingList)ModMgr.getUserListMgr().getList("favorite_ring_list")).containsRid(ring.rid)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the click arrives, the box has already toggled. A checked box adds the
				// captured ring, and an unchecked one deletes it.
				if (((CheckBox)v).isChecked()) {
					Logger.log(TAG, "check box checked, add favorite, pos:" + position + ", name:" + ring.name);
					ModMgr.getUserListMgr().addRing(ring, "favorite_ring_list");
					ToastUtil.show("已添加到个人收藏");
				} else {
					Logger.log(TAG, "check box unchecked, del favorite, pos:" + position + ", name:" + ring.name);
					ModMgr.getUserListMgr().deleteRing("favorite_ring_list", ring);
					ToastUtil.show("已从个人收藏删除");
				}
			}
		});

		return ringListItem;
	}

	@Override
	public void setActive(boolean active) {
	}
}
