/*
 * Supplies the news library's AdProvider hooks. getAdData turns a feed ad from ModMgr's ad manager
 * into a NewsItem whose show and click callbacks go back to that same ad. refresh pauses the
 * player if it is playing. getHotWords copies the search manager's hot keywords into HotWordBean
 * objects through a Gson round trip. reportEvent URL-encodes a page's title, url and category and
 * sends them as a "news_landing_page" log event through HttpRequestUtil.
 */
package com.soldaren.util;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.utils.json.JsonParser;
import com.melnodex.duonewslib.bean.HotWordBean;
import com.melnodex.duonewslib.bean.NewsBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.soldaren.core.ModMgr;
import com.soldaren.mod.ad.FeedAdLoader;
import com.soldaren.player.PlayerService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppProxy implements AdProvider {
    private static final String tag = "AppProxy";

    @Override
    public AdData getAdData() {
        // Returns null when no ad is available or no feed item comes back, so callers must handle
        // a missing ad.
        if (ModMgr.getAdMgr().isAdAvailable()) {
            final FeedAdLoader.FeedAdItem adItem = ModMgr.getAdMgr().getFeedAdItem(4);
            if (adItem != null) {
                NewsBean.NewsItem item = new NewsBean.NewsItem();
                // The cover mode starts at 3 and becomes 2 only when there are three or more image
                // URLs. For example, two URLs keep mode 3 and set no multi-picture list.
                item.setCoverMode(3);
                List<String> urls = adItem.getImageUrls();
                if (urls != null && urls.size() >= 3) {
                    item.setCoverMode(2);
                    item.setMultiPicUrls(urls);
                }

                item.setAd(true);
                item.setTitle(adItem.getTitle2() + " : " + adItem.getDesc2());
                item.setLabel("广告");
                item.setAbstractText(adItem.getDesc2());
                String imgUrl = adItem.getImageUrl2();
                // An empty image URL falls back to the icon URL for the cover.
                item.setCoverImage(StringUtils.isEmpty(imgUrl) ? adItem.getIconUrl2() : imgUrl);
                // Group id and publish time come from one clock read. The publish time is in
                // seconds, so a reading of 5500 ms gives 5.
                long now = System.currentTimeMillis();
                item.setGroupId(now);
                item.setPublishTime((int) (now / 1000));
                // The listener captures adItem, so show and click events are recorded on the same
                // ad that supplied the item's content.
                item.setAdEvent(new AdData.AdEventListener() {
                    @Override
                    public void onAdShow(ViewGroup group, View v) {
                        adItem.recordShow(group, v);
                    }

                    @Override
                    public void onAdClick(View v) {
                        adItem.recordClick(v);
                    }

                    @Override
                    public boolean isAvailable() {
                        // The ad reports itself available only when its type is 5.
                        return adItem.getAdType() == 5;
                    }
                });
                return item;
            }
        }
        return null;
    }


    @Override
    public void refresh() {
        PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
        if (service != null && service.isPlaybackActive()) {
            service.pause();
        }
    }

    @Override
    public List<HotWordBean> getHotWords() {
        List<HotWordBean> hotWords = new ArrayList<>();
        // Returns an empty list, not null, when there are no keywords.
        if (ModMgr.getSearchMgr().getHotKeywords() != null && !ModMgr.getSearchMgr().getHotKeywords().isEmpty()) {
            Gson gson = JsonParser.getGson();
            // The keywords are serialised to JSON and each array element is read back as a
            // HotWordBean, so fields are matched by their JSON names.
            String str_hotwordList = gson.toJson(ModMgr.getSearchMgr().getHotKeywords());
            com.google.gson.JsonParser parser = new com.google.gson.JsonParser();

            for (JsonElement jo : parser.parse(str_hotwordList).getAsJsonArray()) {
                HotWordBean hotWordBean = gson.fromJson(jo, HotWordBean.class);
                hotWords.add(hotWordBean);
            }
        }
        return hotWords;
    }

    @Override
    public void reportEvent(String title, String url, String category) {
        // If any argument is empty, the event is dropped and nothing is sent.
        if(StringUtils.isEmpty(title) || StringUtils.isEmpty(url) || StringUtils.isEmpty(category)){
            return ;
        }
        try {
            title = URLEncoder.encode(title);
            url = URLEncoder.encode(url);
            category = URLEncoder.encode(category);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, title "a b" gives "&title=a+b&url=...&category=...".
        String extraLogVal = "&title=" + title + "&url=" + url + "&category=" + category;
        HttpRequestUtil.sendLogEvent("news_landing_page", "success", extraLogVal);
    }
}
