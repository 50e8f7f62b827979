/*
 * Holds ChatData messages for the user id set by setUserId and notifies OBSERVER_LIST_DATA
 * listeners whenever the list changes. retrieveData fetches only while the list is empty,
 * reloadData fetches every time; both run fetchMessages on a worker via ThreadUtils, which sends
 * an asynchronous "getmessage" request with that user id. A parsed reply replaces the whole list
 * and notifies with code 0, while a parse failure or request error notifies with code 1.
 * addMessage and addMessages append locally and notify with code 0 without any request.
 */
package com.soldaren.mod.list;

import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.NumberParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.util.ArrayList;

public class ChatList implements DDList {
    private static final String TAG = "ChatList";

    private ArrayList<ChatData> messages;
    private boolean hasMore;
    private boolean retrieving;			// 是否正在获取数据
    private boolean failed;				// 上次获取数据是否失败
    private boolean reloading;

    /**
     * Null until setUserId is called; string concatenation then yields "null" in both getListId
     * and the request arguments, so setUserId must come before retrieveData or reloadData.
     */
    private String userId    ;

    public ChatList() {
        messages = new ArrayList<>();
        hasMore = false;
        retrieving = false;
        failed = false;
        reloading = false;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public Object get(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index >= 0 && index < messages.size()) {
            return  messages.get(index);
        }
        return null;
    }

    public void addMessage(ChatData message){
        if (messages != null) {
            messages.add(message);
            Logger.info(TAG, "addData, new messgelist size:" + messages.size());
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
                @Override
                public void call() {
                    observer.onDDListLoaded(ChatList.this, 0);
                }
            });
        }
    }

    /**
     * ArrayList.addAll throws NullPointerException on a null argument, so callers must pass a
     * list.
     */
    public void addMessages(ArrayList<ChatData> message){
        if (messages != null) {
            messages.addAll(message);
            Logger.info(TAG, "addData, new messgelist size:" + messages.size());
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
                @Override
                public void call() {
                    observer.onDDListLoaded(ChatList.this, 0);
                }
            });
        }
    }
    public String getLastDate(){
        if(null != messages && messages.size() > 0) {
            // Returns the date of the last entry in the list; an empty list gives "".
            return messages.get(messages.size() - 1).date;
        }
        return "";
    }

    // 返回list的id
    @Override
    public String getListId() {
        // Embeds the user id so each conversation has its own list id.
        return "private_message_list_" + userId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_private_chat;
    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public int size() {
        return messages.size();
    }

    @Override
    public void retrieveData() {
        // Only an empty list triggers a fetch; once messages exist, only reloadData requests them
        // again.
        if (messages == null || messages.size() == 0) {
            retrieving = true;
            failed = false;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchMessages();
                }
            });
        }
    }

    @Override
    public void reloadData() {
        retrieving = true;
        failed = false;
        reloading = true;

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetchMessages();
            }
        });
    }

    private void fetchMessages(){
        ModMgr.getUserInfoMgr().getUid();
        String pageId = "";
        String args = "&tuid=" + userId + "&tb=" + HttpRequestUtil.urlEncode(pageId);
        // requestAsync returns before the reply arrives; results come back through the callbacks
        // below.
        HttpRequestUtil.requestAsync("getmessage", args, new HttpRequestUtil.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isEmpty(response)) {
                    ArrayList<ChatData> msgList = ListContentParser.parseChatList(response);
                    if (msgList != null) {
                        // The parsed list replaces the current one, so messages appended through
                        // addMessage before the reply are dropped.
                        messages = msgList;
                        Logger.info(TAG, "messgelist size:" + messages.size());
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
                            @Override
                            public void call() {
                                observer.onDDListLoaded(ChatList.this, 0);
                            }

                        });
                    } else {
                        Logger.info(TAG, "parse messagelist failed");
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
                            @Override
                            public void call() {
                                observer.onDDListLoaded(ChatList.this, 1);
                            }
                        });
                    }
                } else {
                    // An empty reply only logs; listeners receive no notification in this case.
                    Logger.info(TAG, "get message list return null");
                }
            }

            @Override
            public void onError(final String code, final String msg) {
                Logger.info(TAG, "get message list fail, code:" + code + ", msg:" + msg);
                // Codes match ArtistList's handler: 0 after a successful load, 1 after a failure.
                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new EventCenter.ObserverCallback<DDListListener>(){
                    @Override
                    public void call() {
                        observer.onDDListLoaded(ChatList.this, 1);
                    }
                });
            }
        });
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void del(int index) {

    }
}
