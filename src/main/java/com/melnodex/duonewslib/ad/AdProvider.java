package com.melnodex.duonewslib.ad;

import com.melnodex.duonewslib.bean.HotWordBean;

import java.util.List;

/**
 * Supplied by the host app through NewsConfig.Builder.setAdProvider; it may be left null.
 */
public interface AdProvider {

    AdData getAdData();

    void refresh();

    void reportEvent(String event, String source, String from);

    List<HotWordBean> getHotWords();

}
