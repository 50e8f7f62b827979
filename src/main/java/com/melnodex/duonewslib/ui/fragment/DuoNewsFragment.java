/*
 * Hosts the tabbed news screen: loadData runs library init, takes the tab list from TabMgr and
 * builds a pager whose pages are NewsFragment instances, one per category, with a TabLayout
 * following the pager. The categories list is read by both the page-change listener and the
 * adapter, and it stays null until loadData runs. A download-complete receiver is registered on
 * the host activity when the layout id is requested and unregistered in onDestroyView. Visibility
 * changes drive page-start and page-end analytics. loadIfVisible and onDestroy act on the
 * listeners held by ReleaseMgr, which NewsFragment pages join.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.analytics.PageTracker;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.KeyValuePair;
import com.melnodex.duonewslib.manager.ReleaseMgr;
import com.melnodex.duonewslib.manager.TabMgr;
import com.melnodex.duonewslib.receiver.DownloadCompleteReceiver;
import com.melnodex.duonewslib.ui.activity.SearchActivity;
import com.soldaren.base.log.Logger;

import java.util.List;

public class DuoNewsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created and registered from getLayoutId; onDestroyView unregisters this same instance from
     * the activity.
     */
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Pairs from TabMgr: getFirst is the tab title and the name argument, and getSecond is the
     * category key sent to NewsFragment and to the category click event.
     */
    private List<KeyValuePair> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Registering here, as a side effect of asking for the layout, ties the receiver to view
        // creation so that the unregister in onDestroyView matches it; it is skipped while
        // activity is null.
        registerDownloadReceiver();
        return AppResources.layout.ddl_fragment_duo_news;
    }

    private void registerDownloadReceiver() {
        if (activity != null) {
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Listens only for DownloadManager.ACTION_DOWNLOAD_COMPLETE broadcasts.
            activity.registerReceiver(downloadReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(AppResources.id.view_pager);
        tabLayout = (TabLayout) findView(AppResources.id.tab_layout);
        findView(AppResources.id.ddl_search_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        FragmentActivity activity = getActivity();

        // Window.setStatusBarColor exists only from API 21, hence the version check; the same
        // color resource also tints the tab strip below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(DuoNewsLib.getInstance().getLoadingResId()));
        }
        if (activity != null) {
            // The first argument is the normal tab text color and the second the selected one,
            // both resolved from DuoNewsLib resource ids through the activity's resources.
            tabLayout.setTabTextColors(activity.getResources().getColor(DuoNewsLib.getInstance().getRetryResId()),
                    activity.getResources().getColor(DuoNewsLib.getInstance().getPageSize()));
            tabLayout.setBackgroundColor(ContextCompat.getColor(activity,DuoNewsLib.getInstance().getLoadingResId()));
        }
        // Keeps up to five pages on each side of the current one alive, so nearby categories keep
        // their loaded lists while swiping.
        viewPager.setOffscreenPageLimit(5);
        // Tab titles come from the adapter's getPageTitle once setupPagerAdapter sets one.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page can be selected before loadData has filled categories, and the index
                // check guards against a list that does not match the pager.
                if (categories == null) {
                    return;
                }
                if (position >= 0 && position < categories.size()) {
                    KeyValuePair kv = categories.get(position);
                    if (kv != null) {
                        PageTracker.onEvent(getContext(), "click_tou_tiao_category", kv.getSecond());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void openSearch() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private void setupPagerAdapter() {
        if (viewPager == null) {
            return;
        }
        // categories must be assigned before the adapter is set, because getCount and getItem read
        // it as soon as the pager has an adapter.
        categories = TabMgr.getInstance().getTabs();
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

    }

    @Override
    protected void loadData() {
        // doInit runs first so that TabMgr has its tabs when setupPagerAdapter reads them.
        DuoNewsLib.getInstance().doInit();
        setupPagerAdapter();
    }

    /**
     * With a state pager adapter, fragments far from the current page can be destroyed and created
     * again through getItem, so each NewsFragment gets its category only from these arguments.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the category and name keys, which NewsFragment.getLayoutId reads
            // back.
            Fragment fragment = new NewsFragment();
            Bundle args = new Bundle();

            args.putString("category", categories.get(position).getSecond());
            args.putString("name", categories.get(position).getFirst());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getFirst();
        }
    }

    /**
     * 供外部调用，在页面可见时进行加载
     */
    public void loadIfVisible() {
        // Only when both BaseFragment flags hold are the ReleaseMgr listeners notified; a
        // NewsFragment then decides in onRelease whether to refresh.
        if (isVisible && isPrepared) {
            ReleaseMgr.getInstance().notifyListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all ReleaseMgr listeners when this host is destroyed.
        ReleaseMgr.getInstance().clearListeners();
    }

    /**
     * True between a page-start event and its matching page-end, so onPause never reports an end
     * without a start.
     */
    private boolean tracked;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Routing visibility changes through onResume and onPause lets the same tracking code
        // serve both lifecycle and pager visibility; becoming visible while not yet resumed takes
        // the onPause branch.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking starts only while the user-visible hint is set.
        if (getUserVisibleHint()) {
            tracked = true;
            PageTracker.onPageStart("DuoNewsFragment");
            Logger.log("visible", "DuoNewsFragment visible");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracked) {
            tracked = false;
            PageTracker.onPageEnd("DuoNewsFragment");
            Logger.log("visible", "DuoNewsFragment invisible");
        }
    }

}
