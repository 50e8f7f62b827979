/*
 * Hosts one list screen chosen by the intent extra `list_id`, with the `title` extra shown in the
 * header. Two fixed ids load the collect or made-ring fragments, and `user_video_fav` builds a
 * video favorites list with its own adapter. `ring_related_video` loads related videos for the
 * `rid` extra. Every other id becomes a ring list, from the user list manager for favorites or
 * downloads, or else a normal ring list keyed by the id itself. Only the video favorites branch
 * keeps the fragment and adapter, which `onActivityResult` uses to redraw after a
 * `REQUEST_FAV_VIDEO` result.
 */
package com.soldaren.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.mine.UserCollectFragment;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.VideoListAdapter;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;

public class RingListActivity extends SlidingActivity {
	private static final String TAG = "RingListActivity";

    private DDListFragment listFragment;
    private BaseListAdapter adapter;
    /**
     * Kept from the intent so `onActivityResult` can check that this screen shows video favorites.
     */
    private String listId;

	/**
	 * Request code matched in `onActivityResult`; only this code, together with result code 6,
	 * triggers a redraw.
	 */
	public static final int REQUEST_FAV_VIDEO = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringlist);

        // The status bar, and on Lollipop+ the navigation bar, are tinted with the primary colour.
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
		}

		Intent intent = getIntent();
		// With no intent no fragment is added, and only the back button is wired.
		if (intent != null) {
			String listId = intent.getStringExtra("list_id");
			this.listId = listId;
			String title = intent.getStringExtra("title");
			String categoryId = intent.getStringExtra("rid");

            Logger.d(TAG, "listid:" + listId + ",title:" + title);

            ((TextView) findViewById(R.id.title)).setText(title);

			Fragment fragment = null;
			if ("user_collect".equals(listId)) {
				fragment = new UserCollectFragment();
			} else if ("user_make".equals(listId)) {
				fragment = new MakeRingFragment();
			} else if (listId.equals("user_video_fav")) { // 视频收藏列表
			    // Only this branch assigns `listFragment` and `adapter`; the other branches leave
			    // them null, so `onActivityResult` does nothing there.
			    listFragment = new DDListFragment();
				fragment = listFragment;
				UserInfo mUserInfo = ModMgr.getUserInfoMgr().getUserInfo();
				DDList list = new RingList(ListType.LIST_TYPE.list_user_video_fav, mUserInfo.getUid(), false);
				Bundle bundle = new Bundle();
				listFragment.setArguments(bundle);
				adapter = new VideoListAdapter(this);
				listFragment.setAdapter(adapter);
				listFragment.setDataList(list);
			} else if (listId.equals("ring_related_video")) {   //歌曲关联视频列表
				fragment = new VideoHomeFragment();
				// Two config flags are passed to `RingList` in the order duplicate filter, then
				// watch filter.
				boolean b1 = AppConfig.getInstance().getBoolean("video_watch_filter");
				boolean b2 = AppConfig.getInstance().getBoolean("video_duplicate_filter");
				RingList list = new RingList(ListType.LIST_TYPE.list_ring_related_video,
						categoryId, false, b2, b1);
				VideoHomeFragment videoHomeFragment = (VideoHomeFragment) fragment;
				videoHomeFragment.setVideoList(list);
				// The visible hint is set before the fragment is attached.
				fragment.setUserVisibleHint(true);
			} else {
				fragment = new DDListFragment();
				DDList list = null;
				Bundle bundle = new Bundle();
				bundle.putString("adapter_type", "ring_list_adapter");

				// The feed-ad flag depends on the source: favorites use `isVideoAdEnabled`,
				// downloads `isGdtAdEnabled`, and any other id `isBaiduAdEnabled`.
				if (listId.equals("user_favorite")) {
					bundle.putBoolean("support_feed_ad",
							AdUtils.isVideoAdEnabled());
					list = ModMgr.getUserListMgr().getList("favorite_ring_list");
				} else if (listId.equals("download_ring")) {
                    bundle.putBoolean("support_feed_ad",
                            AdUtils.isGdtAdEnabled());

					list = ModMgr.getUserListMgr().getList("download_ring_list");
				} else {
                    bundle.putBoolean("support_feed_ad",
                            AdUtils.isBaiduAdEnabled());

					// Any unrecognised `list_id` is used directly as the key of a normal ring
					// list.
					list = new RingList(ListType.LIST_TYPE.list_ring_normal, listId, false, "");
				}
				// The play controller is enabled for all three ring-list sources.
				bundle.putBoolean("support_play_controller", true);
				fragment.setArguments(bundle);
				((DDListFragment)fragment).setDataList(list);
			}

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.list_frag_layout, fragment);
            ft.commit();
        }

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSwipeLeft() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A redraw needs all of these: the matching request code, result code 6, non-null data,
		// the video favorites list, and its fragment and adapter. It only calls
		// `notifyDataSetChanged` and does not reload the list.
		if(requestCode == REQUEST_FAV_VIDEO && (resultCode == 6)){
			if(data != null && !StringUtils.isEmpty(listId) && listId.equals("user_video_fav")
					&& listFragment != null && adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

	}

}
