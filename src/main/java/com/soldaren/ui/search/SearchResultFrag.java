/*
 * Shows search results in a ViewPager with a short-video page and, when showRing is true, a ring
 * list page, with a tab indicator above the pager. onCreateView builds the pager, the indicator,
 * the ring list fragment with its ad header view, and the video fragment. showResult must come
 * after that, because it passes the keyword and source to those fragments as new RingList sources
 * and binds any loaded search ad to the header. The pager counts pages from showRing alone. The
 * indicator counts tabs from showRing and toutiaoSearchEnabled together, which matches the only
 * case in which it is shown.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.ListType;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.data.AdItem;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.utils.SearchAdView;
import com.soldaren.ui.video.SearchVideoFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SearchResultFrag extends Fragment implements ViewPager.OnPageChangeListener {
    private final static String TAG = "SearchResultFrag";
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private DDListFragment listFragment;
    private SearchAdView ringListAdapter;
    private SearchVideoFragment videoFragment;
    private String keyword;
    private String searchSource;
    private boolean feedAdEnabled;
    private boolean toutiaoSearchEnabled;
    /**
     * Defaults to true, but onCreateView overwrites it whenever an arguments bundle exists.
     */
    private boolean showRing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.vp_search_result);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one, which covers every page this
        // pager can hold.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);

        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // indicatorAdapter is set by a field initializer, so it already exists here even though it
        // is declared further down.
        commonNavigator.setAdapter(indicatorAdapter);
        commonNavigator.setAdjustMode(true); // 自适应
        magicIndicator.setNavigator(commonNavigator);
        magicIndicator.setBackgroundColor(ResUtils.getColor2(R.color.duoshow_colorPrimary));
        ViewPagerHelper.bind(magicIndicator, viewPager);

        feedAdEnabled = AdUtils.isBaiduAdEnabled();
        toutiaoSearchEnabled = AppConfig.getInstance().getBoolean("toutiao_search_enable");
        Bundle args = getArguments();
        // Bundle.getBoolean returns false for an absent key, so any arguments bundle without
        // "show_ring" hides the ring page.
        if(args != null) {
            showRing = args.getBoolean("show_ring");
        }

        // Together with the showRing check below, this leaves the indicator visible only when both
        // flags are true, which is also the only case where its adapter reports two tabs.
        if(!toutiaoSearchEnabled) {
            magicIndicator.setVisibility(View.GONE);
        } else {
            magicIndicator.setVisibility(View.VISIBLE);
        }

        if(!showRing) {
            magicIndicator.setVisibility(View.GONE);
        }

        listFragment = new DDListFragment();
        ringListAdapter = new SearchAdView(getActivity());
        Bundle ringListArgument = new Bundle();
        ringListArgument.putString("adapter_type", "ring_list_adapter");
        String adIDList = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_list_id");
        // The feed ad flag is set only when feedAdEnabled is true and the online config value is
        // empty or mentions search. For example "home,search" passes, while "home" leaves the key
        // unset.
        if (StringUtils.isNullOrEmptyString(adIDList) || adIDList.contains("search")) {
            if (feedAdEnabled) {
                ringListArgument.putBoolean("support_feed_ad", true);
            }
        }
        ringListArgument.putBoolean("support_play_controller", true); // 显示播放声音的图标
        listFragment.setArguments(ringListArgument);

        // The search ad view is installed as the list header here, so showResult can later bind an
        // ad into it.
        listFragment.setHeaderView(ringListAdapter.getView());
        listFragment.setSkipLoad(true);
        videoFragment = SearchVideoFragment.newInstance();
        pagerAdapter.notifyDataSetChanged();
        Logger.d(TAG, "oncreateview");
        return view;
    }

    /**
     * Valid only after onCreateView has set viewPager.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    /**
     * Hands out the fragment instances created in onCreateView rather than new ones, so pages must
     * not be requested before those fields are set.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the video page. Position 1 is the ring list when showRing is true, and
            // getCount only allows index 1 in that case.
            if (position == 0) {
                return videoFragment;
            } else if (position == 1) {
                if(showRing) {
                    return listFragment;
                } else {
                    return videoFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            if(showRing) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Needs onCreateView to have run, since it uses listFragment, ringListAdapter and
     * videoFragment without null checks. The header is hidden in every branch, and an ad is bound
     * to it only when the ad manager has loaded and returns an item. Both fragments then receive
     * RingList objects built from the same keyword and source, and the indicator rebuilds its
     * tabs.
     */
    public void showResult(String keyword, String source) {
        Logger.d(TAG, "showResult");
        this.keyword = keyword;
        searchSource = source;
        if (ModMgr.getAdMgr().isLoaded()) {
            AdItem searchAd = ModMgr.getAdMgr().getAdItem();
            if (searchAd != null) {
                ringListAdapter.bind(searchAd);
                ringListAdapter.setHeaderVisible(false);
                Logger.d(TAG, "显示搜索广告， " + searchAd.toString());
            } else {
                Logger.d(TAG, "没有匹配检索词的搜索广告");
                ringListAdapter.setHeaderVisible(false);
            }
        } else {
            ringListAdapter.setHeaderVisible(false);
            Logger.d(TAG, "检索广告数据尚未获取");
        }
        listFragment.setDataList(new RingList(ListType.LIST_TYPE.list_ring_search, keyword, source));
        videoFragment.setVideoList(new RingList(ListType.LIST_TYPE.list_search_small_video, keyword, source));
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "view pager select: " + position);
        // Only selecting page index 1 sends this analytics event.
        if (position == 1) {
            MobclickAgent.onEvent(RingDDApp.getContext(), "slide_video_search");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Read by both getPageTitle and the indicator's getTitleView, so the order must match the page
     * order in getItem: index 0 is video, index 1 is ring.
     */
    String[] titles = new String[] {"小视频", "铃声"};

    private CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Two tabs only when ring results are shown and the toutiao_search_enable config is
            // on; otherwise a single tab.
            if(showRing && toutiaoSearchEnabled) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            SimplePagerTitleView patternPagerTitleView = new ColorTransitionPagerTitleView(context);
            patternPagerTitleView.setNormalColor(ResUtils.getColor2(R.color.white));
            patternPagerTitleView.setSelectedColor(ResUtils.getColor2(R.color.duoshow_scroller_text_color));

            patternPagerTitleView.setText(titles[index]);
            // Tapping a tab moves the pager to the same index, the opposite direction from the
            // pager-to-indicator link made by ViewPagerHelper.bind.
            patternPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                }
            });
            return patternPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setColors(ResUtils.getColor2(R.color.duoshow_scroller_text_color));
            return indicator;
        }
    };
}
