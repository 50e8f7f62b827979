/*
 * Shows a tab strip over a swipeable pager, with one page per tab that the home presenter
 * supplies. initViews finds the pager and links the tab strip to it. loadData then asks the
 * presenter for tabs, and showTabs installs an adapter that builds a wallpaper list page from each
 * tab's name and id. The tab strip takes its labels from that adapter's getPageTitle because it
 * was linked to the pager before any adapter existed.
 */
package com.soldaren.wallpaper.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.soldaren.base.bean.PhotoTabData;
import com.soldaren.base.mvp.MvpFragment;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpView;
import com.soldaren.incallhh.R;
import com.soldaren.wallpaper.list.WallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpaperHomeFragment extends MvpFragment implements WallpaperHomePresenter.WallpaperHomeView {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected MvpPresenter createPresenter() {
        return createHomePresenter();
    }

    @Override
    protected MvpView createView() {
        return createHomeView();
    }

    /**
     * Protected, so a subclass can override it to return its own presenter, which createPresenter
     * then hands to the base class.
     */
    protected WallpaperHomePresenter createHomePresenter() {
        return new WallpaperHomePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper_home;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.wallpaper_home_vp);
        // A limit of 3 keeps up to three pages on either side of the current one alive, so with
        // the three tabs loaded here no list page is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);    //设置缓存
        tabLayout = (TabLayout) findView(R.id.wallpaper_home_tab);
        // Linking before an adapter is set means the tabs are built when showTabs sets one later.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void loadData() {
        ((WallpaperHomePresenter) getPresenter()).loadTabs();
    }

    protected WallpaperHomePresenter.WallpaperHomeView createHomeView() {
        return this;
    }

    @Override
    public void showTabs(List<PhotoTabData> tabData) {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabData));
    }

    @Override
    public void showError() {
    }

    /**
     * Creates every page fragment up front in the constructor, so getItem returns the same
     * instance for a position each time it is asked.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<PhotoTabData> tabData;
        private final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List<PhotoTabData> data) {
            super(fragmentManager);
            tabData = data;
            fragments = new ArrayList<>();
            for (PhotoTabData tabData : data) {
                fragments.add(WallpaperListFragment.newInstance(tabData.getName(), tabData.getId()));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the list give null instead of throwing.
            if (position < 0 || position >= fragments.size()) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The constructor builds one fragment per tab, so counting tabData matches the bounds
            // that getItem and getPageTitle check against fragments.
            return tabData == null ? 0 : tabData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0 || position >= fragments.size()) {
                return null;
            }
            return tabData.get(position).getName();
        }
    }
}
