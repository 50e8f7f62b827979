/*
 * Pages through a user's follower or following list for the DDList interface. retrieveData runs
 * getListData for page 0 when the list is empty, and otherwise getMoreData for the next page while
 * hasMore holds. Both run on a background thread, request PAGE_SIZE users at a time and post the
 * parsed ListContent, or a failure code, to the handler. The handler appends to users, updates
 * hasMore and the loading flags, and notifies OBSERVER_LIST_DATA observers with the code: 0
 * success, 1 first-page failure, 2 next-page failure.
 */
package com.soldaren.mod.list;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class UserList implements DDList {
    private static final String TAG = "UserList";
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean loaded = false;
    private static final int PAGE_SIZE = 25;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this UserList, so
     * that thread needs a Looper, and all message handling and notification runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ListContent<UserData> list;
            switch (msg.what) {
                case 0: // 获取数据成功
                    list = (ListContent<UserData>)msg.obj;

                    // A null payload only clears the flags, and observers are still told code 0.
                    if(list == null) {
                        loading = false;
                        loaded = false;
                    } else {
                        Logger.log("RingList", "new obtained list data size = " + list.data.size());
                        if (users == null) {
                            users = list.data;
                        } else {
                            users.addAll(list.data);
                        }
                        hasMore = list.hasMore;
                        // The message's list is repointed at the accumulated users, so its data
                        // holds every page received so far.
                        list.data = users;

                        // The background fetch has already stored the page number in currentPage
                        // before posting.
                        if (currentPage >= 0) {
                            list.page = currentPage;
                        }
                        // pendingRefresh, set true by the fetch, is cleared once the list holds at
                        // least one user.
                        if (pendingRefresh && users.size() > 0) {
                            pendingRefresh = false;
                        }

                        loading = false;
                        loaded = false;
                    }
                    break;
                // Both failure codes end the load and set loaded to true.
                case 1: // 获取数据失败
                case 2: // 获取更多数据失败
                    loading = false;
                    loaded = true;
                    break;
            }

            // Captured as final so the anonymous callback can pass the message code on to
            // onDDListLoaded.
            final int msgType = msg.what;
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new EventCenter.ObserverCallback<DDListListener>() {
                        @Override
                        public void call() {
                            listener.onDDListLoaded(UserList.this, msgType);
                        }
                    });
        }
    };

    private ArrayList<UserData> users = new ArrayList<UserData>();
    private UserListType type;
    private String userId;

    public UserList(UserListType type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    @Override
    public Object get(int i) {
        if (i >= users.size() || i < 0) {
            return null;
        }

        return users.get(i);
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public String getListId() {
        return "userlist";
    }

    public UserListType getType() {
        return type;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user;
    }

    @Override
    public boolean isRetrieving() {
        return loading;
    }

    /**
     * 列表为空时在后台获取第一页，否则在还有更多数据时获取下一页
     */
    @Override
    public void retrieveData() {

        // users starts as an empty list, so the first call fetches page 0. With users non-empty
        // and hasMore false, the call does nothing and loading stays false.
        if (users == null || users.size() == 0) {
            loading = true;
            loaded = false;
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    getListData();
                }
            });
        } else {
            if (hasMore) {
                loading = true;
                loaded = false;
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData();
                    }
                });
            }
        }
    }

    private void getListData() {
        Logger.log(TAG, "getListData");
        // buildUrl(0) returns the response text for page 0; an empty one posts code 1.
        String response = buildUrl(0);
        ListContent<UserData> list;
        if (StringUtils.isEmpty(response)) {
            Logger.log(TAG, "RingList: httpGetRingList Failed!");
            handler.sendEmptyMessage(1);
        } else {
            list = ListContentParser.parse(new ByteArrayInputStream(response.getBytes()));
            if(list != null) {
                Logger.log(TAG, "list data size = " + list.data.size());
                Logger.log(TAG, "UserList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                // currentPage is reset to 0 before posting, so the next getMoreData asks for page
                // 1.
                pendingRefresh = true;
                currentPage = 0;
                Message msg = handler.obtainMessage(0, list);
                handler.sendMessage(msg);
            } else {
                Logger.log(TAG, "RingList: but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void getMoreData() {
        Logger.log(TAG, "retrieving more data, list size = " + users.size());
        // Without a recorded page, the next page comes from the count: 50 users with PAGE_SIZE 25
        // gives page 2, since pages are numbered from 0. Otherwise it is currentPage + 1.
        int pageNum = currentPage;
        if (pageNum < 0) {
            pageNum = users.size() / PAGE_SIZE;
            Logger.log(TAG, "没有cache current page 记录，通过list size 计算页数， 下一页，page：" + pageNum);
        } else {
            pageNum++;
            Logger.log(TAG, "有 cache current page 记录，下一页，page：" + pageNum);
        }
        String response = buildUrl(pageNum);

        ListContent<UserData> list = null;
        if (StringUtils.isEmpty(response)) {
            handler.sendEmptyMessage(2);
        } else {
            try {
                list = ListContentParser.parse(new ByteArrayInputStream(response.getBytes()));
            } catch (ArrayIndexOutOfBoundsException e) {
                list = null;
            }

            if (list != null) {
                Logger.log("RingList", "list data size = " + list.data.size());
                pendingRefresh = true;
                // currentPage advances only on success, so a failed page is requested again on the
                // next call.
                currentPage = pageNum;
                Message msg =
                        handler.obtainMessage(0, list);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    private String buildUrl(int page) {
        // The query carries the page number, the fixed size 25, the target user and pagesupport=1.
        // fans selects myfollower and follow selects myfollowing.
        String args = "&page=" + page + "&pagesize=" + PAGE_SIZE + "&tuid=" + userId + "&pagesupport=1";
        String url = HttpRequestUtil.userRequest(type == UserListType.fans ? "myfollower" : "myfollowing", args);
        return url;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public int size() {
        return users.size();
    }

    @Override
    public void del(int i) {

    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reloadData() {

    }

    /**
     * currentPage -1 means no page has loaded yet, and getMoreData then derives the page from the
     * list size.
     */
    private boolean pendingRefresh = false;
    private int currentPage = -1;

    public enum UserListType {
        fans,
        follow;
    }
}
