/*
 * Builds a tabbed ad wall in which each navigation entry from AppConfig becomes an HtmlFragment
 * page in a ViewPager, with a MagicIndicator tab strip above it showing the entry names.
 * onCreateView binds the pager and the CommonNavigator to each other, reads the channel list,
 * fills the shared fragments list, and then tells both adapters to refresh. Both adapters count
 * pages from the fragments list and take titles from channels by index, so the two lists must stay
 * the same length and order.
 */
package com.soldaren.ui.adwall;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.HtmlFragment;
import com.soldaren.ui.utils.LazyFragment;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.AppConfig;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class AdWallFrag extends LazyFragment {
	private static final String TAG = "AdWallFrag";

	private ViewPager viewPager;
	private RelativeLayout failedView;
	private RelativeLayout loadingView;
	private LinearLayout homeListsView;
	private MagicIndicator magicIndicator;
	private LinearLayout channelLayout;

	private ArrayList<AppConfig.NaviAdEntry> channels;
	private ArrayList<Fragment> fragments = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wall_ad_view, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.ad_vPager);
		// Keeps up to five pages on each side of the current one alive, so moving between nearby
		// tabs does not rebuild their HtmlFragment views.
		viewPager.setOffscreenPageLimit(5);
		// The adapter is attached while the fragments list is still empty, so it reports zero
		// pages until populateFragments fills the list and notifies it.
		viewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager()));
		failedView = (RelativeLayout) view.findViewById(R.id.ad_failed_view);
		loadingView = (RelativeLayout) view.findViewById(R.id.ad_loading_view);
		homeListsView = (LinearLayout) view.findViewById(R.id.ad_home_lists);
		channelLayout = (LinearLayout) view.findViewById(R.id.channel_layout);

		magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setAdapter(navigatorAdapter);
		magicIndicator.setNavigator(commonNavigator);
		magicIndicator.setBackgroundColor(ResUtils.getColor2(R.color.white));
		// Binding forwards pager scroll and selection events to the indicator, so the highlighted
		// tab follows swipes; tab clicks go the other way through the listener set in
		// getTitleView.
		ViewPagerHelper.bind(magicIndicator, viewPager);

		// Channels are read once each time the view is created, so a later change to the config
		// list appears only after the view is rebuilt.
		channels = AppConfig.getInstance().getNaviAdList();
		Logger.log(TAG, "navi list size:" + channels.size());

		// Only the list panel is shown here, because the channel list is read synchronously and
		// nothing in this class shows the loading or failed panels.
		showListView();

		populateFragments();
		// The navigator is notified only after populateFragments, so it builds its tabs from the
		// filled list; notified earlier, it would report zero tabs.
		navigatorAdapter.notifyDataSetChanged();
		return view;
	}

	/*
	*显示failed view，其他界面隐藏
	*/
	private void showFailedView() {
		failedView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}

	/*
	*显示listview目录，其他界面隐藏
	*/
	private void showListView() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.VISIBLE);
	}

	/*
	*显示loading view，其他界面隐藏
	*/
	private void showLoadingView() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Creates one HtmlFragment per channel and passes the channel's url under the key "url". For
	 * example, three channels give three pages and three tabs, a single channel hides the tab
	 * strip and its container, and zero channels leave an empty pager.
	 */
	private void populateFragments() {
		// Clearing first keeps a repeated call from appending duplicate pages.
		fragments.clear();
		for (AppConfig.NaviAdEntry c : channels) {
			HtmlFragment fragment = new HtmlFragment();
			Bundle args = new Bundle();
			args.putString("url", c.url);
			fragment.setArguments(args);
			fragments.add(fragment);
		}

		// Visibility is only ever set to GONE here and never restored, so the tab strip reappears
		// only when the view is inflated again.
		if (channels.size() == 1) { // 如果只有一个频道，不要显示频道导航条
			magicIndicator.setVisibility(View.GONE);
			channelLayout.setVisibility(View.GONE);
		}

		// The pager must learn the new page count before page 0 is selected.
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Serves pages straight from the shared fragments list and takes titles from channels at the
	 * same position.
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter {
		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			if(fragments != null && fragments.size() > 0) {
				// The modulo wraps any index into the list, so position 5 with 3 fragments gives
				// page 2. Because getCount equals the list size, positions normally stay in range
				// already.
				return fragments.get(arg0 % fragments.size());
			} else {
				Logger.logError(TAG, "return null fragment 2");
				return null;
			}
		}

		@Override
		public int getCount() {
			if(fragments != null && fragments.size() > 0) {
				return fragments.size();
			} else {
				return 0;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (channels != null && channels.size() > 0) {
				return channels.get(position).name;
			} else {
				return "";
			}
		}
	}

	/**
	 * Builds the tab strip: one colour-fading title per page, plus a single line indicator under
	 * the selected title.
	 */
	private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
		@Override
		public int getCount() {
			if (fragments != null && fragments.size() > 0) {
				return fragments.size();
			} else {
				return 0;
			}
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {
			// Guards calls made before the lists are filled; getCount reports zero tabs in that
			// case anyway.
			if (fragments == null || channels == null || fragments.size() <= 0) {
				return null;
			}

			ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
			colorTransitionPagerTitleView.setNormalColor(ResUtils.getColor2(R.color.text_black));
			colorTransitionPagerTitleView.setSelectedColor(ResUtils.getColor2(R.color.text_green));
			colorTransitionPagerTitleView.setText(channels.get(index).name);
			colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is captured as final, so tapping a tab selects the matching page,
					// and ViewPagerHelper then moves the indicator.
					viewPager.setCurrentItem(index);
				}
			});
			return colorTransitionPagerTitleView;
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			LinePagerIndicator indicator = new LinePagerIndicator(context);
			// MODE_WRAP_CONTENT sizes the underline to the width of the title text rather than the
			// whole tab.
			indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
			indicator.setColors(ResUtils.getColor2(R.color.text_green));
			return indicator;
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
