/*
 * Writes one feed's message list to a cache file as JSON and reads it back with the shared
 * message-list parser, so the written layout must match what that parser accepts. The generic save
 * and load entry points only delegate to the typed saveCache and loadCache.
 */
package com.soldaren.mod.list;

import com.google.gson.Gson;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MessageData;
import com.soldaren.util.CacheFile;
import com.soldaren.util.FileUtils;
import com.soldaren.util.ListContentParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ConcernFeedCache extends CacheFile {
    @Override
    public void save(Object data) {
        // Unchecked cast: passing anything other than a ListContent of MessageData fails here with
        // a ClassCastException.
        saveCache((ListContent<MessageData>)data);
    }

    @Override
    public Object load() {
        return loadCache();
    }

    public ConcernFeedCache(String fileName) {
        super(fileName);
    }

    public void saveCache(ListContent<MessageData> listContent) {
        //把数据转化为json
        ArrayList<MessageData> messageDataList = listContent.data;
        // A null or empty list writes nothing, so any earlier cache file stays in place.
        if ((messageDataList == null) || (messageDataList.size() <= 0))
        {
            return;
        }

        Gson gson = new Gson();
        try {
            String jsonStringData = gson.toJson(messageDataList);
            // 根据格式要求组装json字符串
            String jsonStringContent = "{\"hasmore\":";
            // hasMore is stored as 1 or 0, giving a file such as {"hasmore":1,"list":[...]}.
            jsonStringContent += (listContent.hasMore ? "1" : "0");
            jsonStringContent += ",\"list\":";
            jsonStringContent += jsonStringData;
            jsonStringContent += "}";

            FileUtils.writeStringToFile(cacheDir + fileName, jsonStringContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ListContent<MessageData> loadCache() {
        ListContent<MessageData> listContent = null;
        try {
            listContent = ListContentParser.parseMessageList(
                    new FileInputStream(cacheDir + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listContent = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            listContent = null;
        }

        return listContent;
    }
}
