/*
 * Builds the top-level video screen as a pager of category tabs. loadData fills tabs with a fixed
 * set of categories. It adds a call-show tab when CallShowManager reports support and three
 * user-type tabs for a logged-in super user. buildFragments then makes one fragment per tab, in
 * the same order. The pager adapter and the indicator navigator both read these two lists, so
 * refreshPager must follow any change to them. loadData uses indicator and viewPager directly, so
 * initViews must run first. Resume and pause, and the visibility callbacks, drive Umeng page start
 * and end events.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.SelectListener;
import com.soldaren.incallhh.R;
import com.soldaren.ui.makevideo.SelectVideoActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.local.LocalVideoFragment;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.widget.ScalePagerTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 视频页的 fragment
 */
public class DuoVideoFragment extends BaseFragment {

	/**
	 * tabs and fragments are parallel lists: entry i of one matches entry i of the other. They are
	 * cleared and refilled in place because both adapters keep reading these same list objects.
	 */
	private ArrayList<VideoTab>         tabs            = new ArrayList<>();
	private ArrayList<Fragment>         fragments       = new ArrayList<>();
	/**
	 * Only onRemove does any work. It rebuilds views, tabs and pages only for a logged-in super
	 * user, and only after hasLoadedOnce is set, so events that arrive before the first load are
	 * ignored.
	 */
	private SelectListener userInfoObserver = new SelectListener() {

		@Override
		public void onRemove(int mIndex) {
			if (!isSuperUser()) {
				return;
			}
			if (fragments == null || tabs == null) {
				return;
			}
			if (!hasLoadedOnce) {
				return;
			}
			Logger.d(tag, "onUserInfoUpdate");
			initViews();
			loadData();
			refreshPager();
		}

		@Override
		public void onSelect(int mIndex) {

		}

		@Override
		public void onSelectDetailed(int mIndex, boolean itemCheckd, String userName,
									 String source) {

		}

		@Override
		public void onNameChanged(String newName) {

		}

		@Override
		public void onNameChangedFlag(String newName, boolean nameCheckd) {

		}
	};
	private MagicIndicator indicator;
	private ViewPager      viewPager;
	private CommonNavigatorAdapter indicatorAdapter =
			new CommonNavigatorAdapter() {
				@Override
				public int getCount() {
					// This returns zero until both lists have content, so the navigator draws no
					// titles before the first loadData.
					if (tabs.isEmpty() || fragments.size() <= 0) {
						return 0;
					}
					return tabs.size();
				}

				@Override
				public IPagerTitleView getTitleView(final Context context, final int index) {
					if (tabs.isEmpty() || fragments.size() <= 0) {
						return null;
					}
					ScalePagerTitleView titleView = new ScalePagerTitleView(context);
					titleView.setText(tabs.get(index).title);
					titleView.setTextSize(18f);
					titleView.setMinScale(0.8f);
					int padding = PhoneUtil.dip2px(1.0f);
					titleView.setPadding(padding, 0, padding, 0);
					titleView.setNormalColor(ResUtils.getColor2(R.color.white_gray));
					titleView.setSelectedColor(ResUtils.getColor2(R.color.white));
					titleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// index is captured per title, so tapping a title jumps the pager to
							// that tab's page.
							viewPager.setCurrentItem(index);
						}
					});
					return titleView;
				}

				@Override
				public IPagerIndicator getIndicator(Context context) {
					// A fixed-color line. Setting the corner radius to half the line height gives
					// fully rounded ends, and MODE_EXACTLY uses the set width instead of the title
					// width.
					LinePagerIndicator indicator = new LinePagerIndicator(context);
					indicator.setColors(Color.parseColor("#F30E48"));
					indicator.setLineWidth(getResources().getDimension(R.dimen.pager_indicator_width));
					indicator.setLineHeight(getResources().getDimension(R.dimen.pager_indicator_height));
					indicator.setRoundRadius(getResources().getDimension(R.dimen.pager_indicator_height) / 2);
					indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
					return indicator;
				}
			};
	/**
	 * pageVisible is true while an Umeng page-start is open, so onPause sends a page-end only once
	 * for each start.
	 */
	private boolean            pageVisible;

	/**
	 * Calling onPause here closes the analytics page when the fragment is hidden, even though the
	 * host stays resumed.
	 */
	@Override
	protected void onInvisible() {
		super.onInvisible();
		onPause();
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// onResume is called again only when the fragment is actually resumed, so no page-start is
		// sent for a paused host.
		if (isResumed()) {
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment that is resumed but not visible to the user does not start a page.
		if (getUserVisibleHint()) {
			pageVisible = true;
			MobclickAgent.onPageStart("DuoVideoFrag");
			Logger.d("visible", "DuoVideoFrag visible");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pageVisible) {
			pageVisible = false;
			MobclickAgent.onPageEnd("DuoVideoFrag");
			Logger.d("visible", "DuoVideoFrag invisible");
		}
	}

	@Override
	protected int getLayoutId() {
		// The observer is added here and removed in onDestroyView, so each view creation should
		// pair one add with one remove.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, userInfoObserver);
		return R.layout.fragment_duo_video;
	}

	@Override
	public void onDestroyView() {
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, userInfoObserver);
		super.onDestroyView();
	}

	private boolean isSuperUser() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		Logger.d(tag, "is super user : " + userInfo.isSuperUser());
		// This returns false when there is no user info or the user is not logged in.
		return userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
	}

	@Override
	protected void initViews() {
		Logger.d(tag, "initViews");
		// 初始化indicator
		indicator = (MagicIndicator) findView(R.id.duo_video_tab);

		setupSearchButton();

		// 初始化 viewpager
		viewPager = (ViewPager) findView(R.id.duo_video_view_pager);
		// The adapter uses the child fragment manager, so the tab pages belong to this fragment.
		// The offscreen limit keeps three pages on each side of the current page alive.
		viewPager.setAdapter(new DuoVideoPagerAdapter(getChildFragmentManager()));
		viewPager.setOffscreenPageLimit(3);

		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(indicatorAdapter);
		indicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(indicator, viewPager);
	}

	private void setupSearchButton() {
		final View search_btn = findView(R.id.search_btn);
		search_btn.setVisibility(View.GONE);
		final View upload_btn = findView(R.id.upload_btn);

		// Posted so it runs after layout, when indicator.getWidth() is no longer 0. For super
		// users, indicator width = screen − 2×16dp − 130dp; for example, 1080 − 96 − 390 = 594px
		// at density 3, and the upload button is shown in the room left. For other users, if the
		// space left beside the indicator is under 130dp + 32dp, the search button is narrowed to
		// that space minus 32dp.
		indicator.post(new Runnable() {
			@Override
			public void run() {
				if (isSuperUser()) {
					int uploadBtnWidth = PhoneUtil.dip2px(130.0f);
					int margin = PhoneUtil.dip2px(16.0f);
					ViewGroup.LayoutParams indicatorLP = indicator.getLayoutParams();
					indicatorLP.width = ScreenUtils.getScreenWidth() - margin * 2 - uploadBtnWidth;
					indicator.setLayoutParams(indicatorLP);
					upload_btn.setVisibility(View.VISIBLE);
				} else {
					// A worked example at density 3: a 700px-wide indicator leaves 1080 − 700 =
					// 380px. That is under 390 + 96 = 486px, so the search button is set to 380 −
					// 96 = 284px wide.
					int remain = ScreenUtils.getScreenWidth() - indicator.getWidth();
					int uploadBtnWidth = PhoneUtil.dip2px(130.0f);
					int margin = PhoneUtil.dip2px(16.0f);
					if (remain < uploadBtnWidth + margin * 2) {
						ViewGroup.LayoutParams searchLP = search_btn.getLayoutParams();
						searchLP.width = remain - margin * 2;
						search_btn.setLayoutParams(searchLP);
					}

				}
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSearch();
			}
		});
		upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getContext(), SelectVideoActivity.class));
			}
		});
	}

	private void openSearch() {
		startActivity(new Intent(getContext(), SearchActivity.class));
	}

	/**
	 * Each tab type maps to a newly made fragment, in tab order. Types that match no key, such as
	 * recommend, get a plain VideoHomeFragment. A user-type tab passes subtype % 10, so subtypes
	 * 10, 11 and 12 become user types 0, 1 and 2.
	 */
	private void buildFragments() {
		fragments.clear();
		for (VideoTab t : tabs) {
			if (VideoTab.FOLLOW_KEY.equals(t.type)) {
				addFollowFragment();
			} else if (VideoTab.FAVORITE_KEY.equals(t.type)) {
				addFavoriteFragment();
			} else if (VideoTab.CALL_SHOW_KEY.equals(t.type)) {
				fragments.add(VideoHomeFragment.newInstance(VideoTab.CALL_SHOW_KEY));
			} else if (VideoTab.WALLPAPER_KEY.equals(t.type)) {
				fragments.add(VideoHomeFragment.newInstance(VideoTab.WALLPAPER_KEY));
			} else if (VideoTab.LOCAL_KEY.equals(t.type)) {
				fragments.add(new LocalVideoFragment());
			} else if (VideoTab.RINGTONE_KEY.equals(t.type)) {
				fragments.add(VideoHomeFragment.newInstance(VideoTab.RINGTONE_KEY));
			} else if (VideoTab.USERTYPE_KEY.equals(t.type)) {
				fragments.add(AdminUserTypeVideoFragment.openUserPage(t.subtype % 10));
			} else {
				fragments.add(new VideoHomeFragment());
			}
		}

	}

	private void addFollowFragment() {
		VideoHomeFragment followFragment = VideoHomeFragment.newInstance(VideoTab.FOLLOW_KEY);
		// The follow and favorite tabs use the same factory, and this flag is what tells them
		// apart (true here, false for favorites).
		followFragment.setFollowList(true);
		fragments.add(followFragment);
	}

	private void addFavoriteFragment() {
		VideoHomeFragment favoriteFragment = VideoHomeFragment.newInstance(VideoTab.FAVORITE_KEY);
		favoriteFragment.setFollowList(false);
		fragments.add(favoriteFragment);
	}

	private void refreshPager() {
		// This guards calls that arrive before initViews has made the pager.
		if (viewPager == null || indicatorAdapter == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		indicatorAdapter.notifyDataSetChanged();
	}

	@Override
	protected void loadData() {
		Logger.d("DuoVideoFragment", "getData");
		// The tab order is call show (if supported), wallpaper, ringtone, latest, then the
		// user-type tabs. For example, a supported device with a super user gets seven tabs, while
		// an unsupported device with a normal user gets three.
		tabs.clear();
		if (hasCallShow()) {
			tabs.add(new VideoTab("来电秀", VideoTab.CALL_SHOW_KEY, VideoTab.CALL_SHOW_CODE));
		}
		tabs.add(new VideoTab("动态壁纸", VideoTab.WALLPAPER_KEY, VideoTab.WALLPAPER_CODE));
		tabs.add(new VideoTab("铃声", VideoTab.RINGTONE_KEY, VideoTab.RINGTONE_CODE));
		tabs.add(new VideoTab("最新", VideoTab.RECOMMEND_KEY, VideoTab.RECOMMEND_CODE));
		if (isSuperUser()) {
			addUserTypeTabs();
		}


		// 重建fragments
		buildFragments();

		// 更新viewpager
		refreshPager();
		// After a rebuild, both the indicator highlight and the pager are reset to the first tab.
		// Passing false jumps to it without the scroll animation.
		indicator.onPageSelected(0);
		viewPager.setCurrentItem(0, false);
	}

	private void addUserTypeTabs() {
		// The subtype doubles as the user type after the % 10 in buildFragments.
		tabs.add(new VideoTab("来1", "usertype", 10));
		tabs.add(new VideoTab("来2", "usertype", 11));
		tabs.add(new VideoTab("来3", "usertype", 12));
	}

	private boolean hasCallShow() {
		return CallShowManager.getInstance().isSupported();
	}

	/**
	 * A single tab entry. type is matched against the *_KEY strings in buildFragments, and subtype
	 * holds a *_CODE value or a user-type number.
	 */
	public static class VideoTab {
		/**
		 * 关注
		 */
		final static String FOLLOW_KEY = "follow";
		final static int    FOLLOW_CODE = 1;
		/**
		 * 最新
		 */
		final static String RECOMMEND_KEY = "recommend";
		final static int    RECOMMEND_CODE = 2;
		/**
		 * 来电秀
		 */
		final static String CALL_SHOW_KEY = "call_show";
		final static int    CALL_SHOW_CODE = 3;
		final static String ADMIN_KEY = "admin";
		final static int    ADMIN_CODE = 4;
		/**
		 * 收藏
		 */
		final static String FAVORITE_KEY = "favorite";
		final static int    FAVORITE_CODE = 5;
		final static String ADMIN_HOT_NEW_KEY = "admin_hot_new";
		final static int    ADMIN_HOT_NEW_CODE = 6;
		/**
		 * 动态壁纸
		 */
		final static String WALLPAPER_KEY = "wallpaper";
		final static int    WALLPAPER_CODE = 7;
		/**
		 * 本地视频
		 */
		final static String LOCAL_KEY = "local";
		final static int    LOCAL_CODE = 8;
		/**
		 * 铃声
		 */
		final static String RINGTONE_KEY = "ringtone";
		final static int    RINGTONE_CODE = 9;
		/**
		 * 来1,来2,来3
		 */
		final static String USERTYPE_KEY = "usertype";
		final static int    USERTYPE_CODE = 10;

		public String title;
		public String type;
		public int    subtype;

		VideoTab(String title, String type, int subtype) {
			this.title = title;
			this.type = type;
			this.subtype = subtype;
		}
	}

	/**
	 * This is an inner class, so it reads the outer tabs and fragments directly. getItem hands
	 * back the instance already built in fragments rather than making a new one, and getPageTitle
	 * depends on the two lists staying the same length.
	 */
	public class DuoVideoPagerAdapter extends FragmentStatePagerAdapter {

		public DuoVideoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).title;
		}
	}

}
