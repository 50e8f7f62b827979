/*
 * Shows the home screen as swipeable tabs, one per top-list entry held by the top-list manager,
 * with a tab strip above the pager and loading and failed states in front. onCreateView wires the
 * ViewPager and its title navigator to adapters that read this fragment's child fragment list and
 * the manager's list data. If the data is already cached, the child fragments are built at once.
 * Otherwise the loading view waits until topListObserver reports success, which builds them, or
 * failure, which shows the retry view. A list-area event stores the user's chosen area, renames
 * the regional tab and gives the matching list fragment a new data source.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.ModeListener;
import com.soldaren.listener.ResultListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.ArtistList;
import com.soldaren.mod.list.CollectList;
import com.soldaren.mod.list.ConcernList;
import com.soldaren.mod.list.RingList;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.HtmlFragment;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ScalePagerTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HomepageFrag extends Fragment {
	private final static String TAG = "HomepageFrag";
	/**
	 * Set only when onResume started a page-analytics session, so that onPause ends exactly the
	 * sessions it started.
	 */
	private boolean pageVisible;

	/**
	 * Child pages in tab order. buildFragments fills it, and both adapters treat an empty list as
	 * no tabs.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private ViewPager viewPager;
	private RelativeLayout failedView;
	private RelativeLayout loadingView;
	private RelativeLayout homeListsView;

	/**
	 * Read once in onCreateView before any fragment is built, because every list bundle copies it.
	 */
	private boolean supportFeedAd; // 是否支持信息流广告

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		// Keeps up to six pages on each side of the current one alive, so the lazily loading lists
		// are not rebuilt when swiping between nearby tabs.
		viewPager.setOffscreenPageLimit(6);
		FragmentManager fragmentManager = getChildFragmentManager();
		TopListPagerAdapter pagerAdapter = new TopListPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);

		failedView = (RelativeLayout) view.findViewById(R.id.failed_view);
		failedView.setOnClickListener(retryClickListener);

		loadingView = (RelativeLayout) view.findViewById(R.id.loading_view);
		ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading);
		((AnimationDrawable) loadingImage.getBackground()).start();

		homeListsView = (RelativeLayout) view.findViewById(R.id.home_lists);

		MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(magicIndicatorAdapter);
		magicIndicator.setNavigator(commonNavigator);
		magicIndicator.setBackgroundColor(ResUtils.getColor2(R.color.duoshow_colorPrimary));
		ViewPagerHelper.bind(magicIndicator, viewPager);

		supportFeedAd = AdUtils.isBaiduAdEnabled();
		// The cached check decides whether tabs can be built now or must wait for the top-list
		// observer.
		if (ModMgr.getTopListMgr().isCached()) {
			Logger.d(TAG, "top list data is  ready");
			showContentView();
			buildFragments();
		} else {
			showLoadingView();
			Logger.d(TAG, "top list dat is not ready,just wait");
		}

		// 注册地域监听
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_AREA, listAreaObserver);

		// 注册榜单数据监听
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_TOP_LIST, topListObserver);
		return view;
	}

	/**
	 * Inside a ViewPager the visible page is signalled by this hint rather than by the lifecycle,
	 * so it forwards to onResume or onPause. The pageVisible flag stops a duplicate page-end call
	 * when onPause runs without a started session.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			onResume();
		} else {
			onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the page the user can see starts an analytics page session; pages kept offscreen by
		// the pager resume without one.
		if (this.getUserVisibleHint()) {
			pageVisible = true;
			MobclickAgent.onPageStart(TAG);
			Logger.d("visible", "Homepage visible");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pageVisible) {
			pageVisible = false;
			MobclickAgent.onPageEnd(TAG);
			Logger.d("visible", "Homepage invisible");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the two observers added in onCreateView, so a destroyed view never receives data
		// or area callbacks.
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_AREA, listAreaObserver);
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_TOP_LIST, topListObserver);
	}

	private ArrayList<TopListData> topListData;

	/**
	 * 从全局获取数据
	 * @return 返回数据
	 */
	private ArrayList<TopListData> getTopListData() {
		ArrayList<TopListData> listData = ModMgr.getTopListMgr().getTopListData();
		return listData;
	}

	/**
	 * Walks the manager's list data once and creates one child fragment per supported entry, then
	 * refreshes both adapters and jumps to the first tab. Entry types that are not handled, and
	 * the entry with id 20, produce no fragment.
	 */
	private void buildFragments() {
		/**
		 * 将所有需要展现的Fragment创建妥当
		 */
		TopListData removeListData = null;
		topListData = getTopListData();
		for (TopListData listData : topListData) {
			Logger.d(TAG, "listname:" + listData.name + ", id:" + listData.id + ", type:" + listData.type);
			if (listData.type.equals(TopListData.list_type)) {
				RingList list = null;
				// The entry is only remembered here and removed after the loop, because removing
				// it during the for-each iteration would throw a concurrent modification error.
				if (listData.id == 20) { // 不展示此榜单，稍后从列表中移除
					removeListData = listData;
				} else if (listData.id == 24) {
					// An empty stored area selects the national list with id "24". Otherwise the
					// regional list "25" is built for that area. For example, an area of 广东 gives
					// the tab title 广东榜 and a RingList for "25" with 广东.
					String userArea = PrefsUtils.getString(getContext(), "user_area", "");
					if (userArea.equals("")) { // 全国榜
						Logger.d(TAG, "全国榜");
						listData.name = "全国榜";
						list = new RingList(ListType.LIST_TYPE.list_ring_normal, "24", false, "");
					} else { // 地域榜
						listData.name = userArea + "榜";
						Logger.d(TAG, "用户选择的地域榜:" + userArea);
						list = new RingList(ListType.LIST_TYPE.list_ring_normal, "25", false,
								userArea);
					}
				} else {
					list = new RingList(ListType.LIST_TYPE.list_ring_normal, "" + listData.id, false, "");
				}

				if(list != null) {
					// 所有创建的都用懒加载方式创建
					DDListFragment fragment = new DDListFragment();
					Bundle bundle = new Bundle();
					// Only the national and regional lists get the area picker.
					if (listData.id == 24 || listData.id == 25) { // 地域相关的榜单支持选择地域
						bundle.putBoolean("support_area", true);
					}
					if (supportFeedAd) {
						bundle.putBoolean("support_feed_ad", true);
					}
					bundle.putBoolean("support_lazy_load", true);
					bundle.putString("adapter_type", "ring_list_adapter");
					fragment.setArguments(bundle);
					fragment.setDataList(list);
					fragments.add(fragment);
				}
			} else if (listData.type.equals(TopListData.concern_type)) {
				DDListFragment fragment = new DDListFragment();
				// The followed-items list skips its initial load and adds pull-to-refresh; its
				// source is keyed by the current user's uid.
				fragment.setSkipLoad(true);
				ConcernList list = new ConcernList(ModMgr.getUserInfoMgr().getUid(), ConcernList.ConcernType.ring);
				Bundle bundle = new Bundle();
				if (supportFeedAd) {
					bundle.putBoolean("support_feed_ad", true);
				}
				bundle.putString("adapter_type", "ring_list_adapter");
				bundle.putBoolean("support_lazy_load", true);
				bundle.putBoolean("support_pull_refresh", true);
				fragment.setArguments(bundle);
				fragment.setDataList(list);
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.collect_type)) {
				DDListFragment fragment = new DDListFragment();
				CollectList collectList = new CollectList("collect");
				Bundle collectBundle = new Bundle();
				collectBundle.putString("adapter_type", "collect_list_adapter");
				collectBundle.putBoolean("support_lazy_load", true);
				fragment.setArguments(collectBundle);
				fragment.setDataList(collectList);
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.artist_type)) {
				DDListFragment fragment = new DDListFragment();
				Bundle artistBundle = new Bundle();
				artistBundle.putString("adapter_type", "artist_list_adapter");
				artistBundle.putBoolean("support_lazy_load", true);
				fragment.setArguments(artistBundle);
				fragment.setDataList(new ArtistList("artist"));
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.html_type)) {
				HtmlFragment fragment = new HtmlFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", listData.url);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.video_type)) {
				VideoHomeFragment fragment = new VideoHomeFragment();
				fragments.add(fragment);
			} else {
				Logger.e(TAG, "不支持的列表类型，跳过吧。");
			}
		}
		Logger.d(TAG, "fragment size:" + fragments.size());
		// Removal happens after the loop so the id-20 entry no longer supplies a tab title.
		if (removeListData != null) {
			topListData.remove(removeListData);
		}

		// Both adapters only report a non-zero count once fragments is filled, so they must be
		// notified after the loop. The current item is reset without animation.
		viewPager.getAdapter().notifyDataSetChanged();
		magicIndicatorAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
	}

	private class TopListPagerAdapter extends FragmentPagerAdapter {

		TopListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			if (ModMgr.getTopListMgr().isCached() && fragments.size() > 0) {
				// Position is reduced modulo the fragment count, so any position below getCount
				// maps to an existing fragment.
				return fragments.get(position % fragments.size());
			} else {
				Logger.w(TAG, "return null fragment 2");
				return null;
			}

		}

		@Override
		public int getCount() {
			if (ModMgr.getTopListMgr().isCached() && fragments.size() > 0) {
				// The tab count comes from the manager's list data, not from the fragments list.
				return ModMgr.getTopListMgr().getTopListData().size();
			} else {
				return 0;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (ModMgr.getTopListMgr().isCached()) {
				return ModMgr.getTopListMgr().getTopListData().get(position).name;
			} else {
				return "";
			}
		}
	}

	/**
	 * The three show methods make exactly one of the failed, loading and content views visible;
	 * INVISIBLE keeps the hidden views' layout space.
	 */
	private void showFailedView() {
		failedView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}

	private void showContentView() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.VISIBLE);
	}

	private void showLoadingView() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}

	private ModeListener topListObserver = new ModeListener() {

		@Override
		public void onModeChanged(int status) {
			// 1 表示榜单数据加载成功
			if (status == 1) {
				Logger.d(TAG, "top list data is ready, init view pager and show data");
				showContentView();
				buildFragments();
			} else {
				Logger.d(TAG, "top list data load error, show failed view");
				showFailedView();
			}
		}
	};

	private ResultListener listAreaObserver = new ResultListener() {

		@Override
		public void onResult(String listArea, String listId) {
			updateUserArea(listArea, listId);
		}
	};

	/**
	 * 更新用户选择的地域
	 *
	 * @param listArea 新地域
	 * @param listId   列表ID
	 */
	public void updateUserArea(String listArea, String listId) {
		topListData = getTopListData();
		PrefsUtils.putStringApply(getContext(), "user_area", listArea); // 用户选择的地域
		// 更新地域标签
		for (TopListData list : topListData) {
			if (list.id == 24 || list.id == 25) { // 地域榜
				list.name = listArea + "榜";
				magicIndicatorAdapter.notifyDataSetChanged();
				// Only the first matching entry is renamed, because the loop stops there.
				break;
			}
		}
		// 更新地域Fragment状态
		for (int i = 0; i < fragments.size(); ++i) {
			Fragment fragment = fragments.get(i);
			if (fragment instanceof DDListFragment) {
				DDListFragment ddListFragment = (DDListFragment) fragment;
				if (listId.equals(ddListFragment.getListId())) {
					ddListFragment.setDataList(
							new RingList(ListType.LIST_TYPE.list_ring_normal, "25", false, listArea));
					magicIndicatorAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private CommonNavigatorAdapter magicIndicatorAdapter = new CommonNavigatorAdapter() {
		@Override
		public int getCount() {
			// Uses the same conditions as the pager adapter's count, so the tab strip and the
			// pager agree on when tabs exist.
			if (ModMgr.getTopListMgr().isCached() && fragments.size() > 0) {
				return getTopListData().size();
			} else {
				return 0;
			}
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {
			if (ModMgr.getTopListMgr().isCached() && fragments.size() > 0) {
				ScalePagerTitleView titleView = new ScalePagerTitleView(context);
				titleView.setText(getTopListData().get(index).name);
				titleView.setTextSize(18);
				// Unselected titles shrink to 80 percent of full size, and the selected title
				// grows back as the pager scrolls.
				titleView.setMinScale(0.8f);
				int padding = PhoneUtil.dpToPx(5.0f);
				titleView.setPadding(padding, 0, padding, 0);
				titleView.setNormalColor(ResUtils.getColor2(R.color.white_gray));
				titleView.setSelectedColor(ResUtils.getColor2(R.color.white));
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping a title selects its page; index is captured when the view is
						// built.
						viewPager.setCurrentItem(index);
					}
				});
				return titleView;
			} else {
				return null;
			}
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			LinePagerIndicator indicator = new LinePagerIndicator(context);
			indicator.setColors(Color.parseColor("#F30E48"));
			indicator.setLineWidth(getResources().getDimension(R.dimen.pager_indicator_width));
			indicator.setLineHeight(getResources().getDimension(R.dimen.pager_indicator_height));
			// A radius of half the line height gives the indicator rounded ends; exact mode draws
			// it at the fixed width dimension, not at the title's width.
			indicator.setRoundRadius(getResources().getDimension(R.dimen.pager_indicator_height) / 2);
			indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
			return indicator;
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.d(TAG, "retry load top list data");
			// Shows loading before asking the manager to refresh; the outcome arrives later
			// through topListObserver, which builds the tabs or shows this view again.
			showLoadingView();
			ModMgr.getTopListMgr().onRefresh();
		}
	};
}
