/*
 * Shows the player service's current list in a dialog and lets the user pick a track or cycle the
 * play mode. Tapping a row calls playFromList with that row's position. PopupRingListAdapter
 * renders the rows, and its EventCenter observers are attached in onCreate and detached by the
 * dismiss listener, so each creation pairs with one dismissal. The chosen mode is held in the
 * playMode field. onCreate sets it from the service, onClick advances it and then pushes it back
 * with setPlayMode.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.widget.ToastUtil;

public class PlayListDialog extends Dialog implements View.OnClickListener{
	private String TAG = "PlayListDialog";
	private PopupRingListAdapter adapter;
	private ListView playlistView;
	private ImageView modeIcon;
	private TextView modeText;
	/**
	 * Local copy of the service's mode that onClick uses to pick the next mode. It stays null if
	 * the service was absent during onCreate, and in that case the first click falls to the else
	 * branch and selects one_circle.
	 */
	private PlayerService.PlayMode playMode;


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
			if (ps != null) {
				// The row position is passed straight as the list index, because the adapter is
				// bound to the same getCurrentList() list and getItemId returns the position. The
				// notify call refreshes the highlight on the now-playing row.
				ps.playFromList(ps.getCurrentList(), position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public PlayListDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_playlist_layout);

		playlistView = (ListView) findViewById(R.id.cur_playlist_view);
		modeIcon = (ImageView)findViewById(R.id.iv_play_mode);
		modeText = (TextView)findViewById(R.id.tv_play_mode);
		modeIcon.setOnClickListener(this);
		modeText.setOnClickListener(this);

		adapter = new PopupRingListAdapter(getContext());
		// Observers attached here stay attached until the dismiss listener set below detaches
		// them.
		adapter.registerObservers();

		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
		DDList list = ps.getCurrentList();
		adapter.setList(list);
		playlistView.setAdapter(adapter);
		playlistView.setOnItemClickListener(itemClickListener);

		PlayerService pService = PlayerServiceHolder.getInstance().getPlayerService();
		if (pService!=null){
			playMode = pService.getPlayMode();
			// The service mode is mapped to a label and an icon. Any mode other than circle or
			// one_circle is shown as random, and playMode is normalised to random so that later
			// clicks cycle from a known value.
			if (playMode== PlayerService.PlayMode.circle){
				modeText.setText("列表循环");
				modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle));
			} else if (playMode == PlayerService.PlayMode.one_circle){
				modeText.setText("单曲循环");
				playMode = PlayerService.PlayMode.one_circle;
				modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle));
			} else {
				modeText.setText("随机播放");
				playMode = PlayerService.PlayMode.random;
				modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random));
			}

			int currentPosition = pService.getPlayIndex();
			// Scrolls the list so the row at the service's current play index is visible when the
			// dialog opens.
			playlistView.setSelection(currentPosition);
		}


		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (adapter != null) {
					adapter.unregisterObservers();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
		if (ps != null) {
			int viewId = v.getId();
			// The cycle runs circle → random → one_circle → circle. For example, starting at
			// one_circle, a tap shows the list-loop label and sets circle.
			if (viewId == R.id.iv_play_mode || viewId == R.id.tv_play_mode) {
				if (playMode == PlayerService.PlayMode.circle) {
					ToastUtil.show("随机播放");
					modeText.setText("随机播放");
					playMode = PlayerService.PlayMode.random;
					modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_random));
				} else if (playMode == PlayerService.PlayMode.one_circle) {
					ToastUtil.show("列表循环");
					modeText.setText("列表循环");
					playMode = PlayerService.PlayMode.circle;
					modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_circle));
				} else {
					ToastUtil.show("单曲循环");
					modeText.setText("单曲循环");
					playMode = PlayerService.PlayMode.one_circle;
					modeIcon.setImageDrawable(ResUtils.getDrawable2(R.drawable.icon_play_one_circle));
				}
			}
			// Runs for any clicked view while the service exists. For a view other than the two
			// mode views, the unchanged mode is simply sent again.
			ps.setPlayMode(playMode);
		}
	}

	@Override
	public void show() {
		// The navigation bar colour exists only from API 21. It is set before super.show() so the
		// window is styled before it appears.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			if (window != null) {
				window.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.bkg_dark));
			}
		}
		super.show();
	}
}
