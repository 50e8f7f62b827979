package com.soldaren.mod.ad;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.ThreadUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 推荐软件列表：从缓存文件（SoftDataCache写入的格式）读取，读完通知监听者
 */
public class AdDataStore {
	private static final String TAG = "AdDataStore";
	private final SoftDataCache cache;
	private ArrayList<MelnodexSoftData> softList = new ArrayList<MelnodexSoftData>();
	private final ArrayList<DDListListener> listeners = new ArrayList<DDListListener>();

	public AdDataStore(String fileName) {
		cache = new SoftDataCache(fileName);
	}

	public void addListener(DDListListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 后台读取缓存，读到数据后在主线程通知（status 0）
	 */
	public void load() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				final ArrayList<MelnodexSoftData> list = cache.load2();
				if (list == null || list.isEmpty()) {
					return;
				}
				EventCenter.getInstance().post(new EventCenter.EventRunnable() {
					@Override
					public void call() {
						softList = list;
						for (DDListListener l : listeners) {
							l.onDDListLoaded(null, 0);
						}
					}
				});
			}
		});
	}

	public int getCount() {
		return softList.size();
	}

	public MelnodexSoftData get(int index) {
		return softList.get(index);
	}

	/**
	 * 解析software节点（属性name、pic、url，文本为简介），失败返回null
	 */
	public static ArrayList<MelnodexSoftData> readSoftData(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			ArrayList<MelnodexSoftData> list = new ArrayList<MelnodexSoftData>();
			MelnodexSoftData data = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "software".equals(parser.getName())) {
					data = new MelnodexSoftData();
					data.mSoftName = value(parser.getAttributeValue(null, "name"));
					data.mPicURL = value(parser.getAttributeValue(null, "pic"));
					data.mSoftURL = value(parser.getAttributeValue(null, "url"));
				} else if (event == XmlPullParser.TEXT && data != null) {
					data.mSoftIntro = parser.getText();
				} else if (event == XmlPullParser.END_TAG && "software".equals(parser.getName()) && data != null) {
					list.add(data);
					data = null;
				}
				event = parser.next();
			}
			return list;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String value(String s) {
		return s != null ? s : "";
	}
}
