/*
 * Holds the ordered channel tabs, each a display label paired with a category key, in one shared
 * list. refresh rebuilds the fourteen default tabs in place, so callers holding the list from
 * getTabs see the new contents. It then checks a stored timestamp against a 24-hour window.
 */
package com.melnodex.duonewslib.manager;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.bean.KeyValuePair;
import com.soldaren.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class TabMgr {
  /**
   * In milliseconds, to match System.currentTimeMillis in isExpired: 86,400,000.
   */
  private final long CACHE_DURATION = 24 * 60 * 60 * 1000; // 24h
  private final String TIME_KEY = "key_tabs_time";
  private final List<KeyValuePair> tabs = new ArrayList<>();

  private TabMgr() {
  }

  /**
   * The live list, not a copy; refresh clears and refills it.
   */
  public List<KeyValuePair> getTabs() {
    return tabs;
  }

  private static class SingletonHolder {
    private static TabMgr INSTANCE = new TabMgr();
  }

  public static TabMgr getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void refresh() {
    buildDefaultTabs();
    boolean isCacheValid = !isExpired();
    if (!isCacheValid || needsUpdate()) {
      onTabsUpdated();
    }
  }


  private boolean isExpired() {
    // With no stored time the default of 0 makes the age the whole epoch offset, so the tabs count
    // as expired.
    long timeStamp = PrefsUtils.getLong(DuoNewsLib.getInstance().getApplication(), TIME_KEY, 0L);
    long duration = System.currentTimeMillis() - timeStamp;
    return duration > CACHE_DURATION;
  }

  private void buildDefaultTabs() {
    // Clearing first stops repeated refresh calls from stacking duplicate tabs.
    tabs.clear();
    KeyValuePair tab_rec = new KeyValuePair("推荐", "__all__");
    KeyValuePair tab_hot = new KeyValuePair("热点", "news_hot");
    KeyValuePair tab_video = new KeyValuePair("视频", "video");
    KeyValuePair tab_society = new KeyValuePair("社会", "news_society");
    KeyValuePair tab_enter = new KeyValuePair("娱乐", "news_entertainment");
    KeyValuePair tab_tech = new KeyValuePair("科技", "news_tech");
    KeyValuePair tab_car = new KeyValuePair("汽车", "news_car");
    KeyValuePair tab_finance = new KeyValuePair("财经", "news_finance");
    KeyValuePair tab_military = new KeyValuePair("军事", "news_military");
    KeyValuePair tab_sport = new KeyValuePair("体育", "news_sports");
    KeyValuePair tab_world = new KeyValuePair("国际", "news_world");
    KeyValuePair tab_health = new KeyValuePair("健康", "news_health");
    KeyValuePair tab_house = new KeyValuePair("房产", "news_house");
    KeyValuePair tab_culture = new KeyValuePair("人文", "news_culture");

    // 按照顺序添加到tabs中
    tabs.add(tab_rec);
    // With auto refresh on, the video tab goes ahead of the recommend tab, giving video,
    // recommend, entertainment and so on. Otherwise the order is recommend, video, entertainment
    // and so on.
    if (DuoNewsLib.getInstance().isAutoRefresh()) {
      tabs.add(0, tab_video);  // 视频为第1个位置
    } else {
      tabs.add(tab_video);  // 视频为第2个位置
    }
    tabs.add(tab_enter);
    tabs.add(tab_society);
    tabs.add(tab_health);
    tabs.add(tab_culture);
    tabs.add(tab_hot);
    tabs.add(tab_military);
    tabs.add(tab_sport);
    tabs.add(tab_tech);
    tabs.add(tab_car);
    tabs.add(tab_finance);
    tabs.add(tab_world);
    tabs.add(tab_house);
  }

  private boolean needsUpdate() {
    return false;
  }

  private void onTabsUpdated() {

  }
}
