/*
 * Shows a grid of ringtone categories under a banner ad gallery that scrolls by itself, filling
 * both from the ModMgr category and ad managers. onCreateView wires the adapters and registers two
 * EventCenter observers. The category observer reloads the grid on onSearchStart, and the banner
 * observer rebuilds the banners. Both adapters read the shared fields categories and bannerAds, so
 * each change to those fields is followed by notifyDataSetChanged. MessageHandler posts a switch
 * message again every 3000 ms to advance the gallery. onDestroyView unregisters the observers and
 * drops pending switch messages. Banner clicks log an event, then either offer a download, open a
 * web page or send a search or list request to category observers.
 */
package com.soldaren.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.RefreshListener;
import com.soldaren.listener.SearchListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.BannerAdData;
import com.soldaren.mod.category.CategoryData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.UpdateManager;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyGallery;
import com.soldaren.util.widget.MyGridView;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 铃音分类项目的根页面。
 */
public class CategoryListFrag extends Fragment {
	private static final String TAG = "CategoryListFrag";
	private MyGridView categoryGridView;
	private CategoryAdapter categoryAdapter;
	private MyGallery advGallery;
	private AdvAdapter advAdapter;
	private RelativeLayout advPanel;
	private LinearLayout hintPanel; // 广告指示panel
	/**
	 * Read by CategoryAdapter, which treats null as an empty grid.
	 */
	private ArrayList<CategoryData.Category> categories;
	/**
	 * Set only by updateBannerAd once the ad manager is ready. It stays null before that, and
	 * AdvAdapter then reports zero items.
	 */
	private ArrayList<BannerAdData.BannerAd> bannerAds;

	/**
	 * Posted with a 3000 ms delay. Handling it advances the gallery and posts it again, so it
	 * loops until removed.
	 */
	private static final int SWITCH_BANNER_MSG = 1;
	private static final int REFRESH_CATEGORY_MSG = 1136;
	private MessageHandler handler;

	private RefreshListener bannerAdObserver = new RefreshListener() {
		@Override
		public void onRefreshed() {
			// updateBannerAd re-reads the banners, resizes the panel, rebuilds the hint dots and
			// restarts the switch timer.
			updateBannerAd();
			advAdapter.notifyDataSetChanged();
		}
	};

	// 初始分类信息接收的监听器
	private SearchListener categoryObserver = new SearchListener() {
		@Override
		public void onSearchStart() {
			// Reloads from the category manager whenever onSearchStart is signalled. The other two
			// callbacks are ignored here, including those this fragment's own banner clicks send.
			categories = loadCategories();
			categoryAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSearchResult(String key, String srclist) {
			// ignore
		}

		@Override
		public void onSuggest(String key) {
			// ignore
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate because onCreateView calls updateBannerAd, which posts to it, and
		// onCreate runs before onCreateView.
		handler = new MessageHandler();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View root = inflater.inflate(
		  R.layout.category_entrance, container, false);

		categoryGridView = (MyGridView) root.findViewById(R.id.categoryGridView);

		advPanel = (RelativeLayout) root.findViewById(R.id.recommend_adv_panel);
		advGallery = (MyGallery) root.findViewById(R.id.recommend_adv);
		hintPanel = (LinearLayout) root.findViewById(R.id.recommend_hint_panel);
		categoryAdapter = new CategoryAdapter();
		categoryGridView.setAdapter(categoryAdapter);
		// Stays hidden until updateBannerAd finds at least one banner.
		advPanel.setVisibility(View.GONE);
		advAdapter = new AdvAdapter();
		advGallery.setAdapter(advAdapter);
		advGallery.setOnItemClickListener(new BannerClickListener());

		categoryGridView.setOnItemClickListener(categoryClickListener);

		// The observers are removed again in onDestroyView, so their callbacks stop touching views
		// that no longer exist.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_CATEGORY, categoryObserver);
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_BANNER_AD, bannerAdObserver);
		// Loads whatever the managers hold now. Later changes arrive through the two observers.
		updateBannerAd();
		reloadCategories();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_CATEGORY, categoryObserver);
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_BANNER_AD, bannerAdObserver);
		// Without this, the switch loop would keep posting itself and calling scrollToNext on a
		// destroyed gallery.
		handler.removeMessages(SWITCH_BANNER_MSG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void reloadCategories() {
		categories = loadCategories();
		categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the manager's list itself.
	 */
	private ArrayList<CategoryData.Category> loadCategories() {
		ArrayList<CategoryData.Category> cate = ModMgr.getCategoryMgr().getCategories();
		return cate;
	}


	private void updateBannerAd() {
		// If the ad data is not ready, nothing changes and the panel keeps its current visibility.
		// The banner observer calls this method again later.
		if(ModMgr.getAdMgr().isReady()){
			Logger.debug(TAG,"banner ad data is ready");
			// Assigns the shared field and tests its size in one step.
			if ((bannerAds = ModMgr.getAdMgr().getBanners()).size() > 0) {
				final int count = bannerAds.size();
				advPanel.setVisibility(View.VISIBLE);
				advAdapter.notifyDataSetChanged();
				// Clearing the pending switch first keeps repeated refreshes from running several
				// timers at once. With a single banner, nothing is posted and the gallery stays
				// still.
				handler.removeMessages(SWITCH_BANNER_MSG);
				if (bannerAds.size() > 1) {
					handler.sendEmptyMessageDelayed(SWITCH_BANNER_MSG, 3000);
				}

				// The ad manager gives the banner height in dp, which is converted to pixels for
				// the panel height.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.MATCH_PARENT,
				  PhoneUtil.dpToPx((float) ModMgr.getAdMgr()
				    .getAdHeight()));
				advPanel.setLayoutParams(layoutParams);
				hintPanel.removeAllViews();
				// One hint dot per real banner, all starting in the normal state.
				for (int i = 0; i < count; ++i) {
					ImageView iv = new ImageView(getActivity());
					iv.setBackgroundResource(R.drawable.adv_hint_normal);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					  LinearLayout.LayoutParams.WRAP_CONTENT,
					  LinearLayout.LayoutParams.WRAP_CONTENT);
					hintPanel.addView(iv, params);
				}
				advGallery.setSelection(0);
				advGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
					                           int position, long id) {
						// position is a virtual gallery index and position % count is the real
						// banner. For example, with count 3 and position 7, only dot 1 gets the
						// selected drawable.
						for (int pos = 0; pos < count; ++pos) {
							ImageView iv1 = (ImageView) hintPanel.getChildAt(pos % count);
							if (pos == position % count) {
								iv1.setBackgroundResource(R.drawable.adv_hint_selected);
							} else {
								iv1.setBackgroundResource(R.drawable.adv_hint_normal);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

			} else {
				advPanel.setVisibility(View.GONE);
			}
		} else {
			Logger.debug(TAG,"banner ad data is not ready");
		}
	}

	/**
	 * Maps a category id to a bundled icon, or to 0 when none exists. Some ids share an icon, for
	 * example "12" uses the cate_8 icon, and "20", "21", "26" and "106" all use cate_106.
	 */
	private int categoryIconRes(String id) {
		switch (id) {
			case "2":
				return R.drawable.cate_2_normal;
			case "3":
				return R.drawable.cate_3_normal;
			case "4":
				return R.drawable.cate_4_normal;
			case "5":
				return R.drawable.cate_5_normal;
			case "6":
				return R.drawable.cate_6_normal;
			case "7":
				return R.drawable.cate_7_normal;
			case "8":
			case "12":
				return R.drawable.cate_8_normal;
			case "9":
				return R.drawable.cate_9_normal;
			case "aichang":
				return R.drawable.aichang_tuiguang;
			case "101":
				return R.drawable.cate_101_normal;
			case "102":
				return R.drawable.cate_102_normal;
			case "103":
				return R.drawable.cate_103_normal;
			case "104":
				return R.drawable.cate_104_normal;

			case "20":
			case "21":
			case "26":
			case "106":
				return R.drawable.cate_106_normal;
		}

		return 0;
	}

	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CategoryAdapter() {
			inflater = (LayoutInflater) RingDDApp.getContext().getSystemService(
			  Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (categories == null) return 0;

			return categories.size();
		}

		@Override
		public Object getItem(int i) {
			if (categories == null) return null;

			return categories.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int pos, View conv, ViewGroup parent) {
			// Reuses the recycled view when the grid supplies one and inflates a new one only
			// otherwise.
			if (conv == null) {
				conv = inflater.inflate(R.layout.listitem_category_item, parent, false);
			}
			ImageView iv = (ImageView) conv.findViewById(R.id.category_item_pic);
			String id = categories.get(pos).id;
			// A bundled icon wins. An id mapped to 0 falls back to loading the category's remote
			// picNormal image.
			if (categoryIconRes(id) != 0) {
				iv.setImageResource(categoryIconRes(id));
			} else {
				ImageLoader.getInstance().displayImage(categories.get(pos).picNormal, iv,
				  ImageOptions.getInstance().getCategoryImageOptions());
			}
			TextView tv = (TextView) conv.findViewById(R.id.category_item_name);
			tv.setText(categories.get(pos).name);
			return conv;
		}
	}

	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		                        long arg3) {
			// The position indexes categories directly, because getItemId and the grid use plain
			// positions.
			CategoryData.Category category = categories.get(arg2);
			HashMap<String, String> map = new HashMap<String, String>();
			// The analytics item is the category id and name joined by an underscore, for example
			// "3_Pop".
			map.put("item", category.id + "_" + category.name);
			MobclickAgent.onEvent(RingDDApp.getContext(), "category_click", map);
			// arg2 为 position
			Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
			// RingListActivity receives the category id as list_id and its name as title.
			intent.putExtra("list_id", category.id);
			intent.putExtra("title", category.name);
			startActivity(intent);
		}
	};

	private class AdvAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		AdvAdapter() {
			inflater = (LayoutInflater) RingDDApp.getContext().getSystemService(
			  Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (bannerAds == null || bannerAds.size() == 0) {
				return 0;
			} else {
				// Reporting Integer.MAX_VALUE items makes the gallery look endless. Each position
				// maps to a real banner as position % size, for example position 4 of 3 banners is
				// banner 1.
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public Object getItem(int position) {
			if (bannerAds == null || bannerAds.size() == 0) {
				return null;
			} else {
				return bannerAds.get(position % bannerAds.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.debug(TAG, "Gallery adapter getview, pos:" + position);

			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.advertisement_item, parent, false);
			}

			final ImageView image = (ImageView) v.findViewById(R.id.advertisement_image);
			// Returns the bare inflated view when there are no banners or this slot holds null.
			if (bannerAds == null || bannerAds.size() <= 0
			  || bannerAds.get(position % bannerAds.size()) == null)
				return v;

			// A non-null return value is shown at once. Otherwise the callback sets the image when
			// loading finishes.
			Drawable d = AsyncImageLoader.loadDrawable(
			  bannerAds.get(position % bannerAds.size()).pic,
			  new AsyncImageLoader.ImageLoadCallback() {
				  @Override
				  public void onImageLoaded(Drawable mDrawable, String url) {
					  // The callback can arrive after the fragment is detached or its activity is
					  // finishing. It then returns without touching the view.
					  if (CategoryListFrag.this.getActivity() == null
					    || CategoryListFrag.this.getActivity().isFinishing()) {
						  return;
					  }

					  if (mDrawable != null) {
						  Logger.debug(TAG, "set image drawable 1");
						  image.setImageDrawable(mDrawable);
					  }
				  }
			  });
			if (d != null) {
				Logger.debug(TAG, "set image drawable 2");
				image.setImageDrawable(d);
			}
			return v;
		}

	}

	private class BannerClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Reads the fields from the real banner, found with position % size as in the adapter.
			String type = bannerAds.get(position % bannerAds.size()).method;
			String url = bannerAds.get(position % bannerAds.size()).url;
			String apkname = bannerAds.get(position % bannerAds.size()).title;

			HashMap<String, String> map = new HashMap<>();
			map.put("type", type + " - " + apkname);
			MobclickAgent.onEvent(RingDDApp.getContext(), "CLICK_BANNER_AD", map);

			// Handles four method values: "down", "web", "search" and "list". Any other value is
			// only logged. A "down" banner with an empty url does nothing after the click event.
			if (type.equals("down")) {
				if (!TextUtils.isEmpty(url)) {
					new CustomDialog.AlertDialogBuilder(getActivity())
					  .setTitle(R.string.hint)
					  .setMessage(
					    bannerAds.get(position % bannerAds.size()).tips)
					  .setPositiveButton(R.string.ok,
					    new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog,
						                        int which) {
							    // The entry is read again when OK is pressed, so it comes from
							    // whatever list bannerAds holds at that moment.
							    String url = bannerAds.get(
							      position % bannerAds.size()).url;
							    String name = bannerAds.get(
							      position % bannerAds.size()).title;
							    UpdateManager.getInstance(getActivity())
							      .startDownload(url, name);
							    dialog.dismiss();
							    HashMap<String, String> map = new HashMap<>();
							    map.put("type", "ok");
							    MobclickAgent.onEvent(RingDDApp.getContext(),
							      "APK_DOWN_DIALOG_CLICK", map);
						    }
					    }).setNegativeButton(R.string.cancel, new
				    DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog,
					                        int which) {
						    dialog.dismiss();
						    HashMap<String, String> map = new HashMap<>();
						    map.put("type", "cancel");
						    MobclickAgent.onEvent(RingDDApp.getContext(),
						      "APK_DOWN_DIALOG_CLICK", map);
					    }
				    }).create().show();
				}
			} else if (type.equals("web")) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);

				intent.putExtra("url", url);
				intent.putExtra("apkname", apkname);
				getActivity().startActivity(intent);
			} else if (type.equals("search")) {
				// 点击后搜索
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CATEGORY,
				  new EventCenter.ObserverCallback<SearchListener>()
				  {
					  @Override
					  public void call() {
						  // The banner's keyword is passed to onSuggest of the observer this
						  // callback is invoked for.
						  String listid = bannerAds.get(position % bannerAds.size()).keyword;
						  observer.onSuggest(listid);
					  }
				  }
				);
			} else if (type.equals("list")) {
				// 点击后进入一个列表
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CATEGORY,
				  new EventCenter.ObserverCallback<SearchListener>()
				  {
					  @Override
					  public void call() {
						  // The banner title is passed as the key and its listId as srclist.
						  String listid = bannerAds.get(position % bannerAds.size()).listId;
						  String ids = bannerAds.get(position % bannerAds.size()).title;
						  observer.onSearchResult(ids, listid);
					  }
				  }
				);
				// Stops any active playback when a list banner is opened.
				PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
				if (ps != null && ps.isPlaybackActive()) {
					ps.stopPlayback();
				}
			} else {
				Logger.error(TAG, "not support ad type:" + type);
			}
		}
	}

	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only redraws the grid from the current categories and does not reload them.
			if (msg.what == REFRESH_CATEGORY_MSG) {
				categoryAdapter.notifyDataSetChanged();
			} else if (msg.what == SWITCH_BANNER_MSG) {
				// Scrolling is skipped while the gallery is not shown, but the message is always
				// posted again. The loop keeps running until onDestroyView or updateBannerAd
				// removes it.
				if (advGallery.isShown()) {
					advGallery.scrollToNext();
				}
				handler.sendEmptyMessageDelayed(SWITCH_BANNER_MSG, 3000);

			}
		}
	}
}
