/*
 * Shows the user's personal tab as a list of menu rows: the first position renders a video header,
 * and the other rows open ring, picture, help, repair and settings screens. When a user is logged
 * in, onCreateView starts two async requests, one for profile counts and one for pushed feeds.
 * Their replies set red-point flags and update the shared UserInfo, and each change ends in
 * adapter.notifyDataSetChanged, so getView re-reads those flags and the live list sizes. The five
 * EventCenter observers registered in onCreateView are removed again in onDestroyView, so those
 * two calls must stay paired. Pager visibility and the lifecycle both feed one analytics page
 * start/end pair, guarded by pageStarted.
 */
package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.LoadListener;
import com.soldaren.listener.RingListListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.ui.permission.PermissionFixActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.TestBtnBkg;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.ui.video.CallShowHelperActivity;
import com.soldaren.ui.video.HeadMenuClickListener;
import com.soldaren.ui.video.local.LocalVideoActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.util.widget.WebViewActivity;
import com.soldaren.wallpaper.PhotoFavoriteActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every tappable area of the header row, telling them apart by
 * view id, and as the pull-to-refresh callback.
 */
public class MyRingtoneFrag extends Fragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    private final static String TAG = "MyRingtoneFrag";

    /**
     * Both list and adapter are set in onCreateView before any request starts or any observer is
     * registered, because every callback and listener ends by calling notifyDataSetChanged on the
     * adapter.
     */
    private ListView listView;
    private MenuAdapter adapter;

    /**
     * Kept from onCreateView so the adapter can inflate row layouts later, during binding.
     */
    private LayoutInflater inflater;

    /**
     * Holds the last profile parsed from a successful getuserinfo reply and stays null until the
     * first one arrives.
     */
    private UserData userData;//当前登陆用户信息

    //消息提示
    private boolean hasFansRedPoint;
    /**
     * Each red-point flag is raised by a server reply, drawn by the header row binding, and
     * lowered when its area is tapped or when userCenterListener.onSelect fires.
     */
    private boolean hasFollowRedPoint;
    private boolean hasNotification;//是否有推送的通知消息
    private boolean hasPrivateLetterRedPoint;

    /**
     * volatile makes a write from a request callback visible to reads on other threads; isLoading
     * combines both flags, so a refresh or login event starts nothing while either reply is
     * pending.
     */
    private volatile boolean userInfoLoading; // 用户信息加载中，网络请求尚未返回
    private volatile boolean feedsLoading; // 动态消息加载中，网络请求尚未返回

    /**
     * Replaced each time position 0 is bound, so only the most recent header handler receives
     * forwarded activity results.
     */
    private HeadMenuClickListener videoHeader;

    /**
     * Row order in this list is display order, and the adapter and click listener both index it by
     * position.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * True only between a recorded analytics page start and its matching end, so onPause never
     * ends a page that was not started.
     */
    private boolean pageStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        this.inflater = inflater;

        // menuItems must be filled before the adapter is attached, because getCount reads its size
        // immediately.
        buildMenuItems();

        listView = view.findViewById(R.id.lv_mine_item);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // For a logged-out user no request is made; the list still shows, with counts read from
        // local lists.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (userInfo.isLogin()) {
            Logger.log(TAG, "user is login, get userinfo");
            Logger.log("getUserInfo", "MyRingtoneFrag, on CreateView");
            // The second argument true sends the stored name and head picture with the request,
            // and false suppresses the success toast on this first load.
            fetchUserInfo(userInfo.getUid(), true, false);

            loadFeeds();
        }

        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_SCAN_MUSIC, scanListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_VIP, vipListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_RING, userRingListener);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, listDataListener);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while the pager marks this page hidden records nothing, so only a visible page
        // starts an analytics page.
        if (getUserVisibleHint()) {
            pageStarted = true;
            MobclickAgent.onPageStart(TAG);
            Logger.log("visible", TAG + " visible");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the end call, so a second onPause, whether from the lifecycle or from
        // setUserVisibleHint, sends no second page end.
        if (pageStarted) {
            pageStarted = false;
            MobclickAgent.onPageEnd(TAG);
            Logger.log("visible", TAG + " invisible");
        }
    }

    private boolean isLoading() {
        // True while either request is still out; both flags are reset on every reply path,
        // success or error.
        return userInfoLoading || feedsLoading;
    }

    @Override
    public void onRefresh() {
        Logger.log(TAG, "onRefresh");
        // Pull-to-refresh reloads profile and feeds only for a logged-in user, and only once both
        // earlier requests have returned; the third argument true makes a successful profile reply
        // show a toast.
        if (ModMgr.getUserInfoMgr().isLogin()) {
            Logger.log(TAG, "user is login");
            if (!isLoading()) {
                Logger.log("getUserInfo", "MyRingtoneFrag, onRefresh");
                fetchUserInfo(ModMgr.getUserInfoMgr().getUid(), true, true);

                loadFeeds();
            } else {
                Logger.log(TAG, "isRefreshing: true");
            }
        } else {
            Logger.log(TAG, "onrefresh, plesae login");
            ToastUtil.show("请先登录!");
        }
    }

    private void loadFeeds() {
        // Set before the request goes out; success, empty reply and error each reset it, so a
        // later refresh can start again.
        feedsLoading = true;
        // The saved newest feed time becomes the tb bound, te is left blank, and page size is
        // fixed at 25; when nothing is stored the default "" is appended as is.
        String latestTime = PrefsUtils.getString(RingDDApp.getContext(), "concern_feeds_newest_time", "");
        StringBuilder subUrl = new StringBuilder();
        subUrl.append("&pagesize=25&tb=").append(latestTime).append("&te=");

        HttpRequestUtil.requestAsync("getfeeds", subUrl.toString(), new HttpRequestUtil.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                feedsLoading = false;
                // The flag is already cleared at this point, so an empty reply leaves the red
                // points untouched and still allows the next refresh to retry.
                if (StringUtils.isEmpty(result)) {
                    Logger.log(TAG, "RingList: httpGetRingList Failed!");
                    return;
                }
                ListContent listContent = ListContentParser.parseMessageList(new ByteArrayInputStream(result.getBytes()));
                if (listContent != null) {
                    // Pushed messages take precedence: when data is non-empty the letter check is
                    // skipped, so one reply raises at most one of the two flags.
                    if (listContent.data.size() > 0) {//有推送的消息
                        hasNotification = true;
                        // Posts a name tag to the user-center observers; this fragment's own
                        // userCenterListener ignores onNameChanged, so the post does not loop back
                        // here.
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                            @Override
                            public void call() {
                                observer.onNameChanged("message");
                            }
                        });
                    } else if (listContent.hasLetters) {//有要显示的私信
                        hasPrivateLetterRedPoint = true;
                        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                            @Override
                            public void call() {
                                observer.onNameChanged("private_letter");
                            }
                        });
                    }
                    //显示新的内容
                    if (hasPrivateLetterRedPoint || hasNotification) {
                        // Flags set by an earlier reply also cause a rebind here, because nothing
                        // in this callback lowers them.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String reqType, String msg) {
                feedsLoading = false;
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(String requestUid, boolean isCallUserInfoApi, final boolean showRefreshResult) {
        // requestUid is sent as tuid, so for uid 42 the query starts "&tuid=42"; with
        // isCallUserInfoApi the current name and head picture URL are URL-encoded and appended
        // after it.
        userInfoLoading = true;

        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        StringBuilder subUrl = new StringBuilder();
        subUrl.append("&tuid=").append(requestUid);
        if (isCallUserInfoApi) {
            subUrl.append("&username=").append(HttpRequestUtil.urlEncode(userInfo.getUserName()));
            subUrl.append("&headurl=").append(HttpRequestUtil.urlEncode(userInfo.getHeadPic()));
        }

        HttpRequestUtil.requestAsync("getuserinfo", subUrl.toString(), new HttpRequestUtil.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(TAG, "userinfo:" + result);
                // A null result means the reply could not be parsed: nothing is stored, no rebind
                // happens, and only the loading flag is reset below.
                UserData userData = ListContentParser.parseUserData(result);

                if (userData != null) {
                    MyRingtoneFrag.this.userData = userData;
                    // Applied before the rebind, so getView already sees the new red points and
                    // the counts saved into UserInfo.
                    applyUserData(userData);

                    adapter.notifyDataSetChanged();
                    if (showRefreshResult) {
                        ToastUtil.show("刷新成功!");
                    }
                } else {
                    Logger.log(TAG, "user 解析失败");
                }
                // Reset only after parsing and applying, so isLoading stays true for the whole
                // handling of a successful reply.
                userInfoLoading = false;
            }

            @Override
            public void onError(String reqType, String msg) {
                userInfoLoading = false;
                Logger.log(TAG, "user 信息获取失败");
            }
        });
    }

    private boolean equalsIgnoreTrailingPipe(String followingsA, String followingB) {
        // Compares two pipe-separated follow lists, removing one trailing pipe from each and
        // ignoring case: "a|b|" and "A|B" become "a|b" and "A|B" and match, while "a||" only loses
        // its last pipe. Either argument null returns false, which applyUserData treats as a
        // difference and so takes its update branch.
        if (followingsA == null || followingB == null) {
            return false;
        } else {
            // 去掉最后面的 "|" 再进行字符串比较
            if (followingsA.endsWith("|")) {
                followingsA = followingsA.substring(0, followingsA.length() - 1);
            }
            if (followingB.endsWith("|")) {
                followingB = followingB.substring(0, followingB.length() - 1);
            }

            return followingsA.equalsIgnoreCase(followingB);
        }
    }

    private void applyUserData(UserData userData) {
        // Compares server counts with the counts saved locally; only an increase raises a point.
        // For example, local fans 10 and server 12 turns the fans point on, while server 8 raises
        // nothing, though 8 is still stored if the update branch below runs.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (userData.followerNum > userInfo.getFansNum()) {
            Logger.log(TAG, "show fans red point");
            hasFansRedPoint = true;
        }
        if (userData.followingNum > userInfo.getFollowNum()) {
            Logger.log(TAG, "show follow red point");
            hasFollowRedPoint = true;
        }

        // Users allowed to upload also get their favorited videos merged into the local UserInfo,
        // on a background thread.
        if (userData.uploadEnable == 1) { // 具有上传资质的用户，获取收藏的视频列表
            Logger.log(TAG, "具有上传资质，获取已经收藏的铃声列表");
            loadVideoFavorites();
        }

        // 如果不显示红点，且服务器端关注的用户列表跟自己保存的一致，则本地用户中心页面不需要更新UI
        if (hasFollowRedPoint || hasFansRedPoint || !equalsIgnoreTrailingPipe(userInfo.getFollowings(), userData.followings)) {
            // 需要更新UI
            userInfo.setFollowNum(userData.followingNum);
            // All server fields are copied and saved through setUserInfo before observers are
            // notified, so listeners read the new values. Because the flags stay on until tapped,
            // once a point is raised this branch runs on every later reply.
            userInfo.setFansNum(userData.followerNum);
            userInfo.setFollowings(userData.followings);
            userInfo.setIsSuperuser(userData.isSuperUser);
            userInfo.setDDid(userData.ddid);
            userInfo.setUploadEnable(userData.uploadEnable);
            ModMgr.getUserInfoMgr().setUserInfo(userInfo);
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
                @Override
                public void call() {
                    // The empty tag tells user-center observers that profile data changed, without
                    // naming a section.
                    observer.onNameChanged("");
                }
            });
        } else {
            // 不需要更新UI，仍然要看看本地的DDid等服务端才会返回的信息是否发生变化，需要更新本地数据
            int localIsSuperuser = userInfo.isSuperUser() ? 1 : 0;
            // Even with no visible change, server-only fields are rewritten when the local DDid is
            // empty, when the local superuser boolean (mapped to 1 or 0) differs from the server
            // value, or when uploading is enabled.
            if (StringUtils.isEmpty(userInfo.getDDid()) || localIsSuperuser != userData.isSuperUser || userData.uploadEnable == 1) {
                userInfo.setDDid(userData.ddid);
                userInfo.setIsSuperuser(userData.isSuperUser);
                userInfo.setUploadEnable(userData.uploadEnable);
                ModMgr.getUserInfoMgr().setUserInfo(userInfo);
            }
        }
    }

    private void loadVideoFavorites() {
        // Makes a synchronous request on a background thread for up to 200 favorited videos of the
        // current uid, page 0, and adds each returned rid to the shared UserInfo; an empty or
        // unparsable reply adds nothing.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String url = "&tuid=" + ModMgr.getUserInfoMgr().getUid() + "&page=0&pagesize=200";
                String str = HttpRequestUtil.userRequest("getvideofavorite", url);

                if (!StringUtils.isEmpty(str)) {
                    ListContent<RingData> info = ListContentParser.parse(new ByteArrayInputStream(str.getBytes()));
                    if (info != null && info.data != null && info.data.size() > 0) {
                        for (RingData ring : info.data) {
                            UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
                            userinfo.addVideoFavorite(ring.rid);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tappable area opens its screen first and then lowers its red point, rebinding only
        // if the point had been on.
        int id = view.getId();
        switch (id) {
            case R.id.iv_userhead:
            case R.id.btn_mainpage: {
                openUserMainPage();
                break;
            }
            case R.id.fans_layout: {
                openFollowAndFans("fans");
                // The fans point is lowered even when openFollowAndFans redirected a logged-out
                // user to login.
                if (hasFansRedPoint) {
                    hasFansRedPoint = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.follow_layout: {
                openFollowAndFans("follow");
                Logger.log(TAG, "open follow fans activity, mshowFollowed: false");

                if (hasFollowRedPoint) {
                    hasFollowRedPoint = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.notification_layout: {
                // openMessages runs before the flag is cleared, so its need_refresh extra still
                // carries true when notifications were pending.
                openMessages();
                if (hasNotification) {
                    hasNotification = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.private_letters_layout: {
                // Unlike the other areas, the private-letter point is lowered only when the
                // session screen really opens; a logged-out tap leaves it on.
                if (!ModMgr.getUserInfoMgr().isLogin()) {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(RingDDApp.getContext(), SessionActivity.class);
                    startActivity(intent);
                    if (hasPrivateLetterRedPoint) {
                        hasPrivateLetterRedPoint = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void openMessages() {
        // Logged-out users are sent to login; otherwise the message screen receives the uid, both
        // saved counts and whether notifications were pending.
        if (!ModMgr.getUserInfoMgr().isLogin()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        } else {
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
            Intent intent = new Intent(RingDDApp.getContext(), MessageActivity.class);
            intent.putExtra("type", android.R.attr.type);
            intent.putExtra("tuid", userInfo.getUid());
            intent.putExtra("fansNum", userInfo.getFansNum());
            intent.putExtra("followNum", userInfo.getFollowNum());
            intent.putExtra("need_refresh", hasNotification);
            startActivity(intent);
        }
    }

    private void openFollowAndFans(String type) {
        // Sends the caller's type string ("fans" or "follow" from onClick) together with the uid
        // and both saved counts.
        if (!ModMgr.getUserInfoMgr().isLogin()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        } else {
            UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

            Intent intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("tuid", userInfo.getUid());
            intent.putExtra("fansNum", userInfo.getFansNum());
            intent.putExtra("followNum", userInfo.getFollowNum());
            startActivity(intent);
        }
    }

    private void openUserMainPage() {
        // Opens the main page for the logged-in uid and otherwise sends the user to login, the
        // same choice the main_page menu case makes.
        if (ModMgr.getUserInfoMgr().isLogin()) {
            Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
            intent.putExtra("tuid", ModMgr.getUserInfoMgr().getUserInfo().getUid());
            startActivity(intent);
        } else {// 未登录，打开登录页面
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * Binds menuItems; the view type ids 0 to 2 must stay below getViewTypeCount, so that ListView
     * only hands a recycled view to a row with the same layout.
     */
    private class MenuAdapter extends BaseAdapter {
        private int VIEW_TYPE_USER = 0;
        private int VIEW_TYPE_ITEM = 1;
        private int VIEW_TYPE_VIDEO_HEAD = 2;

        @Override
        public int getCount() {
            // Reads menuItems directly, so any change to that list must be followed by
            // notifyDataSetChanged.
            return menuItems.size();
        }

        @Override
        public Object getItem(int i) {
            return menuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position itself as the id, since rows have no other identity.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 holds the menu placeholder from buildMenuItems and gets the video header
            // layout; every other position gets the plain row layout.
            if (position == 0) {
                return VIEW_TYPE_VIDEO_HEAD;
            }

            return VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Because recycling is keyed by type, a non-null convertView already has the layout
            // inflated for this type.
            int type = getItemViewType(position);

            if (type == VIEW_TYPE_USER) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listitem_user, viewGroup, false);
                }
                ImageView userHeadImg = convertView.findViewById(R.id.iv_userhead);
                TextView titleText = convertView.findViewById(R.id.tv_title);
                TextView desText = convertView.findViewById(R.id.tv_des);
                MyButton mainPageBtn = convertView.findViewById(R.id.btn_mainpage);
                LinearLayout dividerLine = convertView.findViewById(R.id.divider_line);
                LinearLayout dividerGray = convertView.findViewById(R.id.divider_gray);
                TextView messageText = (TextView) ViewFinder.findView(convertView, R.id.tv_message_num);
                TextView followText = (TextView) ViewFinder.findView(convertView, R.id.tv_follow_num);
                TextView fansText = (TextView) ViewFinder.findView(convertView, R.id.tv_fans_num);

                LinearLayout notificationLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.notification_layout);
                LinearLayout fansLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.fans_layout);
                LinearLayout followLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.follow_layout);
                LinearLayout privateLettersLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.private_letters_layout);

                // Listeners are reattached on every bind, which is harmless because they all point
                // to the same fragment.
                notificationLayout.setOnClickListener(MyRingtoneFrag.this);
                fansLayout.setOnClickListener(MyRingtoneFrag.this);
                followLayout.setOnClickListener(MyRingtoneFrag.this);

                mainPageBtn.setOnClickListener(MyRingtoneFrag.this);
                // The main page button is hidden on each bind, so the header picture stays the way
                // to reach the main page.
                mainPageBtn.setVisibility(View.GONE);
                privateLettersLayout.setOnClickListener(MyRingtoneFrag.this);

                ImageView notificationRedIv = (ImageView) ViewFinder.findView(convertView, R.id.iv_red_point_notification);
                // INVISIBLE rather than GONE keeps each red point's space, so the layout does not
                // shift when the point toggles.
                notificationRedIv.setVisibility(hasNotification ? View.VISIBLE : View.INVISIBLE);
                ImageView fansRedIv = (ImageView) ViewFinder.findView(convertView, R.id.iv_red_point_fans);
                fansRedIv.setVisibility(hasFansRedPoint ? View.VISIBLE : View.INVISIBLE);
                ImageView followRedIv = (ImageView) ViewFinder.findView(convertView, R.id.iv_red_point_follow);
                followRedIv.setVisibility(hasFollowRedPoint ? View.VISIBLE : View.INVISIBLE);
                ImageView privateRedIv = (ImageView) ViewFinder.findView(convertView, R.id.iv_red_point_private_sms);
                privateRedIv.setVisibility(hasPrivateLetterRedPoint ? View.VISIBLE : View.INVISIBLE);


                MenuItem rt = menuItems.get(position);
                dividerLine.setVisibility(View.INVISIBLE);

                UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
                if (info.isLogin()) {
                    titleText.setText(info.getUserName());

                    if (!StringUtils.isEmpty(info.getHeadPic())) {
                        ImageLoader.getInstance().displayImage(info.getHeadPic(), userHeadImg, ImageOptions.getInstance().getUserHeadOptions());
                    } else {
                        // Falls back to the row's icon when the logged-in user has no head
                        // picture.
                        userHeadImg.setImageResource(rt.iconRes);
                    }
                } else {
                    mainPageBtn.setVisibility(View.INVISIBLE);
                    titleText.setText("点击登录");
                    desText.setVisibility(View.VISIBLE);
                    userHeadImg.setImageResource(rt.iconRes);
                }
            } else if (type == VIEW_TYPE_VIDEO_HEAD) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_video_home_head, viewGroup, false);
                }
                // A new handler is built on each bind of position 0 around the recycled view; only
                // the latest one is stored, for onActivityResult.
                videoHeader = new HeadMenuClickListener(MyRingtoneFrag.this, convertView);
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listitem_mine, viewGroup, false);
                }
                ImageView iconImageView = convertView.findViewById(R.id.iv_icon);
                TextView titleText = convertView.findViewById(R.id.tv_title);
                TextView desText = convertView.findViewById(R.id.tv_des);
                // The description is hidden up front, so a recycled row does not keep one from the
                // item it showed before.
                desText.setVisibility(View.GONE);
                TextView numberText = convertView.findViewById(R.id.tv_number);
                LinearLayout dividerLine = convertView.findViewById(R.id.divider_line);
                LinearLayout dividerGray = convertView.findViewById(R.id.divider_gray);
                ImageView rightArrow = convertView.findViewById(R.id.iv_right_arrow);

                MenuItem rt = menuItems.get(position);
                // The VIP and kuaixiu rows show the gray block divider instead of the thin line.
                if (rt.type == MenuItemType.vip_center || rt.type == MenuItemType.kuaixiu) {
                    dividerLine.setVisibility(View.INVISIBLE);
                    dividerGray.setVisibility(View.VISIBLE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                    dividerGray.setVisibility(View.GONE);
                }

                // The VIP row picks its text and icon from login and VIP state at bind time;
                // vipListener triggers a rebind when that state changes.
                if (rt.type == MenuItemType.vip_center) {
                    rightArrow.setVisibility(View.VISIBLE);
                    UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();

                    if (info.isLogin() && info.isVip()) {
                        titleText.setText("我的VIP特权");
                        desText.setText("已享VIP特权");
                        iconImageView.setImageResource(R.drawable.icon_vip_opened);
                    } else {
                        titleText.setText("开通VIP会员");
                        desText.setText("立即开通享特权");
                        iconImageView.setImageResource(R.drawable.icon_vip_not_open);
                    }
                } else {
                    titleText.setText(rt.title);

                    if (!StringUtils.isEmpty(rt.description)) {
                        desText.setText(rt.description);
                    } else {
                        desText.setVisibility(View.GONE);
                    }
                    iconImageView.setImageResource(rt.iconRes);
                }
                // 更新数量
                if (rt.type == MenuItemType.ring_favorite) {
                    // Counts are recomputed on every bind from the same list keys
                    // updateCountForList uses, so the numbers are current even when no list event
                    // arrived.
                    rt.count = "" + ModMgr.getUserListMgr().getList("favorite_ring_list").size();
                } else if (rt.type == MenuItemType.work) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("make_ring_list").size();
                } else if (rt.type == MenuItemType.photo_favorite) {
                    rt.count = "" + ModMgr.getUserListMgr().getWallpaperList().size();
                } else if (rt.type == MenuItemType.collect) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("collect_ring_list").size();
                } else if (rt.type == MenuItemType.ring_download) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("download_ring_list").size();
                } else if (rt.type == MenuItemType.local_music) {//本地音乐数量
                    // The count is songs plus favorites once scanning is finished, e.g. 30 and 5
                    // give "35"; during a scan it is cleared to "", which hides the number. If
                    // scanning is finished but either list is null, the previous count is kept.
                    if (ModMgr.getScanMusicMgr().isScanFinished()) {
                        ArrayList<?> songs = ModMgr.getScanMusicMgr().getScannedRings();
                        ArrayList<?> ringtones = ModMgr.getScanMusicMgr().getFavoriteRings();
                        if (songs != null && ringtones != null) {
                            int num = songs.size() + ringtones.size();
                            rt.count = "" + num;
                        }
                    } else {
                        rt.count = "";
                    }
                }
                // An empty count hides the number but keeps its space.
                if (!StringUtils.isEmpty(rt.count)) {
                    numberText.setText(rt.count);
                    numberText.setVisibility(View.VISIBLE);
                } else {
                    numberText.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    }

    private String getKuaixiuUrl() {
        // Uses the remotely configured address and falls back to the built-in default when it is
        // null or empty; formatUrl is applied before the address is returned.
        String url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "personal_kuaixiu_url");
        if (StringUtils.isNullOrEmptyString(url)) {
            url = "http://album.ringapp.example/malbum/serv/user.php?ddsrc=upload_ring_ar&owner=1";
        }

        Logger.log(TAG, "personal kuaixiu url:" + UrlUtils.formatUrl(url));
        return UrlUtils.formatUrl(url);
    }

    private LoadListener scanListener = new LoadListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadSuccess(String message) {
        }

        @Override
        public void onLoadEnd() {
            // Only the end of a scan matters, since the rebind then finds isScanFinished true and
            // fills in the local music count.
            Logger.log(TAG, "onScanComplete");
            adapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes menuItems directly, as the adapter does; the menu placeholder
            // at position 0 does nothing here.
            MenuItem rt = menuItems.get(i);
            switch (rt.type) {
                case menu:
                    break;
                case user_center: {
                    Logger.log(TAG, "open user center");
                    openUserMainPage();
                    break;
                }
                case vip_center: {
                    // Starts as the login screen and is swapped for the user center only when a
                    // user is logged in.
                    Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                    boolean isLogined = ModMgr.getUserInfoMgr().isLogin();
                    if (isLogined) {
                        intent = new Intent(RingDDApp.getContext(), UserCenterActivity.class);
                    }

                    startActivity(intent);
                    break;
                }
                case ring_favorite: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    // These list_id values are the same ids that updateCountForList reacts to when
                    // the corresponding lists reload.
                    intent.putExtra("list_id", "user_favorite");
                    intent.putExtra("title", "我收藏的铃声");
                    startActivity(intent);
                    break;
                }
                case photo_favorite: {
                    Intent intent = new Intent(RingDDApp.getContext(), PhotoFavoriteActivity.class);
                    startActivity(intent);
                    break;
                }
                case video_favorite: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_video_fav");
                    intent.putExtra("title", "我喜欢的视频");
                    startActivity(intent);
                    break;
                }
                case local_music: {
                    Intent intent = new Intent(RingDDApp.getContext(), LocalMusicActivity.class);
                    startActivity(intent);
                    break;
                }
                case local_video: {

                    // The analytics event is sent before the screen opens.
                    MobclickAgent.onEvent(getContext(), "click_local_video");
                    Intent intent = new Intent(RingDDApp.getContext(), LocalVideoActivity.class);
                    startActivity(intent);
                    break;

                }
                case ring_download: {//我下载的铃声
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "download_ring");
                    intent.putExtra("title", "我下载的铃声");
                    startActivity(intent);
                    break;
                }
                case current_ring: {
                    Intent intent = new Intent(RingDDApp.getContext(), CurrentRingSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case collect: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_collect");
                    intent.putExtra("title", "我的精选集");
                    startActivity(intent);
                    break;
                }
                case work: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_make");
                    intent.putExtra("title", "我的作品");
                    startActivity(intent);
                    break;
                }
                case kuaixiu: {
                    Intent intent = new Intent(RingDDApp.getContext(), WebViewActivity.class);
                    intent.putExtra("url", getKuaixiuUrl());
                    intent.putExtra("title", "我的快秀");
                    startActivity(intent);
                    break;
                }
                case setting: {
                    Intent intent = new Intent(RingDDApp.getContext(), SettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case fix_tool: {
                    MobclickAgent.onEvent(getContext(), "click_fix_tools");
                    Intent intent = new Intent(RingDDApp.getContext(), PermissionFixActivity.class);
                    intent.putExtra("from", "from_mine");
                    startActivity(intent);
                    break;
                }
                case callshow_help: {
                    MobclickAgent.onEvent(getContext(), "click_common_problem", "mine");
                    Intent intent = new Intent(RingDDApp.getContext(), CommonWebActivity.class);
                    intent.putExtra("url", "http://www.ringapp.example/callshow/question/problem.html");
                    startActivity(intent);
                    break;
                }
                case feedback: {
                    Intent intent = new Intent(getContext(), CallShowHelperActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(getContext(), "call_show_help", "setting");

                    break;
                }
                case notification: {
                    Intent intent = new Intent(RingDDApp.getContext(), TestBtnBkg.class);
                    startActivity(intent);
                    break;
                }
                case main_page: {
                    // Only a logged-in user gets the main page, keyed by uid; anyone else is sent
                    // to login.
                    if (ModMgr.getUserInfoMgr().isLogin()) {// 已经登录了才自动打开我的主页
                        Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                        intent.putExtra("tuid", userInfo.getUid());
                        startActivity(intent);
                    } else {// 未登录，打开登录页面
                        startActivity(new Intent(getActivity(), UserLoginActivity.class));
                    }

                    break;
                }

                default:
                    break;
            }
        }
    };

    private DDListListener listDataListener = new DDListListener() {
        @Override
        public void onDDListLoaded(DDList list, int newDataNum) {
            // A reloaded list refreshes only the row whose id updateCountForList recognises.
            updateCountForList(list.getListId());
        }
    };

    private IndexListener vipListener = new IndexListener() {
        @Override
        public void onIndexChanged(int vipType) {
            // The VIP type argument is not used; a rebind is enough, because the VIP row reads the
            // state directly.
            Logger.log(TAG, "onVipStateChange");
            adapter.notifyDataSetChanged();
        }
    };

    private SelectListener userCenterListener = new SelectListener() {
        @Override
        public void onNameChanged(String title) {

        }

        @Override
        public void onSelect(int loginType) {
            Logger.log(TAG, "onLogout");
            // Lowers all four red-point flags at once and redraws the header row without them.
            hasFansRedPoint = false;
            hasFollowRedPoint = false;
            hasNotification = false;
            hasPrivateLetterRedPoint = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectDetailed(int userType, boolean isDb, String msg, String otherData) {
            // Only events with isDb set reload feeds, and only when no request is pending; the
            // profile is not fetched again here.
            if (isDb) {
                Logger.log(TAG, "onLogin");

                if (!isLoading()) {
                    loadFeeds();
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRemove(int err) {
            MyRingtoneFrag.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onNameChangedFlag(String taskNameList, boolean needRefreshing) {
            adapter.notifyDataSetChanged();
        }
    };

    private RingListListener userRingListener = new RingListListener() {
        @Override
        public void onLoadFailed(String hint) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onListLoaded(int result, List<RingData> datas, String listId) {
            // Ring list loads take the same count refresh path as generic list loads.
            updateCountForList(listId);
        }
    };


    private void updateCountForList(String listId) {
        // Maps each list id to its count source: "user_favorite", "user_collect", "user_make" and
        // "download_ring" read the matching ring lists, and "user_collect_photo" reads the
        // wallpaper list. Any other id is ignored and causes no rebind.
        Logger.log(TAG, "onDataUpdate, listId:" + listId);
        if ("user_favorite".equals(listId)) {
            for (MenuItem rt : menuItems) {
                if (rt.type == MenuItemType.ring_favorite) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("favorite_ring_list").size();
                    Logger.log(TAG, "user favorite ring size:" + rt.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_collect".equals(listId)) {
            for (MenuItem rt : menuItems) {
                if (rt.type == MenuItemType.collect) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("collect_ring_list").size();
                    Logger.log(TAG, "user collect ring size:" + rt.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_make".equals(listId)) {
            for (MenuItem rt : menuItems) {
                if (rt.type == MenuItemType.work) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("make_ring_list").size();
                    Logger.log(TAG, "user make ring size:" + rt.count);
                }
            }
            adapter.notifyDataSetChanged();

        } else if ("download_ring".equals(listId)) {
            for (MenuItem rt : menuItems) {
                if (rt.type == MenuItemType.ring_download) {
                    rt.count = "" + ModMgr.getUserListMgr().getList("download_ring_list").size();
                    Logger.log(TAG, "user download ring size:" + rt.count);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_collect_photo".equals(listId)) {
            for (MenuItem rt : menuItems) {
                if (rt.type == MenuItemType.photo_favorite) {
                    rt.count = "" + ModMgr.getUserListMgr().getWallpaperList().size();
                    Logger.log(TAG, "user download ring size:" + rt.count);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row of the menu; count is kept as text so that an empty string hides the number in
     * getView, e.g. setCount(7) stores "7".
     */
    private class MenuItem {
        String title;
        String description;
        String count;
        int iconRes;
        MenuItemType type;
        boolean visible;

        MenuItem(String title, int iconRes, MenuItemType type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
            this.visible = true;
        }

        public void setDescription(String des) {
            this.description = des;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setCount(int count) {
            this.count = "" + count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    /**
     * Constant order has no effect on display; rows appear in the order buildMenuItems adds them.
     */
    private enum MenuItemType {
        user_center, vip_center, ring_favorite, photo_favorite, video_favorite, ring_download, current_ring, notification,
        collect, work, kuaixiu, setting, main_page, local_music, callshow_help, fix_tool, feedback, local_video, menu
    }

    /**
     * Refills menuItems with the rows in display order. The counts taken here are a first snapshot;
     * binds and list events refresh them.
     */
    private void buildMenuItems() {
        // Cleared first, so that building again does not duplicate rows.
        menuItems.clear();
        int favoriteNumber = ModMgr.getUserListMgr().getList("favorite_ring_list").size();
        int collectPhotoFavoriteNumber = ModMgr.getUserListMgr().getWallpaperList().size();
        int makeNumber = ModMgr.getUserListMgr().getList("make_ring_list").size();

        // This entry must stay first, because the adapter renders position 0 as the video header
        // and the click listener ignores the menu type.
        MenuItem rt = new MenuItem("菜单", R.drawable.ic_my_local_video, MenuItemType.menu);
        menuItems.add(rt);

        rt = new MenuItem("我收藏的铃声", R.drawable.icon_ringtone_collect, MenuItemType.ring_favorite);
        rt.setCount(favoriteNumber);
        menuItems.add(rt);

        rt = new MenuItem("我收藏的图片", R.drawable.ic_fav_photo, MenuItemType.photo_favorite);
        rt.setCount(collectPhotoFavoriteNumber);
        menuItems.add(rt);

        rt = new MenuItem("常见问题", R.drawable.icon_helpe_feedback, MenuItemType.callshow_help);
        menuItems.add(rt);

        rt = new MenuItem("修复工具", R.drawable.icon_fix_tool, MenuItemType.fix_tool);
        menuItems.add(rt);

        rt = new MenuItem("意见反馈", R.drawable.icon_my_feedback, MenuItemType.feedback);
        menuItems.add(rt);

        rt = new MenuItem("设置", R.drawable.icon_setting, MenuItemType.setting);
        menuItems.add(rt);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes exactly the five observers added in onCreateView; without this, events would
        // still reach listeners tied to a discarded adapter and list.
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_SCAN_MUSIC, scanListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_VIP, vipListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_RING, userRingListener);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, listDataListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // videoHeader is null until position 0 has been bound at least once, so results arriving
        // earlier are not forwarded.
        if (videoHeader != null) {
            videoHeader.onActivityResult(requestCode, resultCode, data);
        }
    }

}
