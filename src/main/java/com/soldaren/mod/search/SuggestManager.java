package com.soldaren.mod.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldaren.base.log.Logger;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

/**
 * 搜索联想词：后台请求suggest，结果在主线程回调。
 * 返回的json：{"word":检索词, "list":[联想词...]}
 */
public class SuggestManager {
	private static final String TAG = "SuggestManager";

	public interface SuggestListener {
		void onSuggestData(String keyword, String[] suggestWordList);
	}

	public void requestSuggest(final String keyword, final SuggestListener listener) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				String response = HttpRequestUtil.searchSuggest(keyword);
				if (StringUtils.isEmpty(response)) {
					return;
				}
				String word = keyword;
				String[] words;
				try {
					JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
					if (obj.has("word")) {
						word = obj.get("word").getAsString();
					}
					JsonArray array = obj.getAsJsonArray("list");
					words = new String[array == null ? 0 : array.size()];
					for (int i = 0; i < words.length; i++) {
						JsonElement e = array.get(i);
						words[i] = e.getAsString();
					}
				} catch (Exception e) {
					Logger.logException(e);
					return;
				}
				final String retWord = word;
				final String[] retWords = words;
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuggestData(retWord, retWords);
					}
				});
			}
		});
	}
}
