package com.soldaren.mod.search;

import android.util.Xml;

import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.FinishListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.NumberParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 初始化时在后台取热词（gethotkeyword），取到后通知OBSERVER_SEARCH_HOT_WORD。
 * 返回的xml：list下的keyword节点，属性word、trend、new。
 */
public class SearchMgrImpl implements SearchMgr {
	private static final String TAG = "SearchMgrImpl";
	private volatile ArrayList<HotKeywordData> hotKeywords;

	@Override
	public void onInit() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				ArrayList<HotKeywordData> list = parseHotKeywords(HttpRequestUtil.getHotKeyword());
				if (list == null) {
					Logger.error(TAG, "get hot keyword failed");
					return;
				}
				hotKeywords = list;
				EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SEARCH_HOT_WORD,
						new EventCenter.ObserverCallback<FinishListener>() {
							@Override
							public void call() {
								observer.onFinish();
							}
						});
			}
		});
	}

	@Override
	public void onRelease() {
	}

	@Override
	public ArrayList<HotKeywordData> getHotKeywords() {
		return hotKeywords;
	}

	private static ArrayList<HotKeywordData> parseHotKeywords(String xml) {
		if (StringUtils.isEmpty(xml)) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			ArrayList<HotKeywordData> list = new ArrayList<HotKeywordData>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "keyword".equals(parser.getName())) {
					HotKeywordData data = new HotKeywordData();
					String word = parser.getAttributeValue(null, "word");
					data.mKeyword = word != null ? word : "";
					data.mTrend = NumberParser.parseInt(parser.getAttributeValue(null, "trend"), 0);
					data.mNew = NumberParser.parseInt(parser.getAttributeValue(null, "new"), 0);
					list.add(data);
				}
				event = parser.next();
			}
			return list;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
