/*
 * Loads the private-message session list in one request, with no paging. retrieveData loads only
 * when the list is empty, while reloadData always fetches again. fetchSessions starts an
 * asynchronous request, parses the JSON array reply with Gson and replaces the whole list on
 * success. Observers of OBSERVER_LIST_DATA are then notified with code 0 on success and 1 for an
 * error, an unparsable reply or a null result.
 */
package com.soldaren.mod.list;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.SessionData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.DDListListener;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ThreadUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SessionList implements DDList{
    private ArrayList<SessionData> sessions = new ArrayList<>();
    /**
     * Assigned only at its declaration, so hasMoreData reports false.
     */
    private boolean hasMore = false;
    private boolean retrieving = false;
    private boolean initialized = false;
    private static final String TAG = "LetterSessionList";

    /**
     * Unlike a raw list lookup, this returns null for any position out of range instead of
     * throwing.
     */
    @Override
    public Object get(int position) {
        if (position < 0 || position >= sessions.size())
            return null;
        return sessions.get(position);
    }

    @Override
    public String getBaseURL() {
        return null;
    }

    @Override
    public String getListId() {
        return "session_list";
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_private_session;
    }

    @Override
    public int size() {
        return sessions.size();
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    /**
     * Does nothing once sessions are loaded, so calling it again does not fetch again.
     */
    @Override
    public void retrieveData() {
        if (sessions == null || sessions.size() == 0) {
            retrieving = true;
            initialized = false;
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    fetchSessions();
                }
            });
        }
    }

    @Override
    public void refreshData() {

    }

    private void fetchSessions() {
        ModMgr.getUserInfoMgr().getUserInfo();
        // Sends "getsession" with empty parameters. The result comes back through the callback
        // rather than as a return value.
        HttpRequestUtil.requestAsync("getsession", "",
                new HttpRequestUtil.ResultCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Logger.log(TAG, "res:" + res);
                        // Cleared before parsing, so the flag is already off when either
                        // notification is sent.
                        retrieving = false;
                        // An anonymous TypeToken subclass keeps the generic ArrayList<SessionData>
                        // type that erasure would otherwise lose, so Gson can build SessionData
                        // elements.
                        Type type = new TypeToken<ArrayList<SessionData>>() {
                        }.getType();
                        Gson gson = new Gson();
                        try {
                            // Gson returns null for an empty reply, which leads to the failure
                            // notification below instead of an exception.
                            ArrayList<SessionData> parsed = gson.fromJson(res, type);
                            if (parsed != null) {
                                // The parsed list replaces the old one outright. Sessions are
                                // never merged or appended.
                                sessions = parsed;
                                initialized = true;
                                Logger.log(TAG, "session list size:" + sessions.size());
                                EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                                        new EventCenter.ObserverCallback<DDListListener>() {
                                            @Override
                                            public void call() {
                                                obj.onDDListLoaded(SessionList.this, 0);
                                            }
                                        }
                                );
                                return;
                            }
                        } catch (JsonSyntaxException e) {
                            // After a syntax error, control falls through to the failure
                            // notification with code 1.
                            e.printStackTrace();
                        }
                        //解析失败或结果为空
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                                new EventCenter.ObserverCallback<DDListListener>() {
                                    @Override
                                    public void call() {
                                        obj.onDDListLoaded(SessionList.this, 1);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        Logger.log(TAG, "fail, msg:" + errMsg);
                        retrieving = false;
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                                new EventCenter.ObserverCallback<DDListListener>() {
                                    @Override
                                    public void call() {
                                        obj.onDDListLoaded(SessionList.this, 1);
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * The existing sessions stay in place until a successful parse replaces them, so a failed
     * reload keeps the old list.
     */
    @Override
    public void reloadData() {
        retrieving = true;
        initialized = false;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetchSessions();
            }
        });
    }

    @Override
    public void del(int position) {

    }
}
