/*
 * Runs the slide-out comment panel on a video screen: it finds its views in the host activity,
 * loads a CommentList for the current RingData into a DDListFragment, and posts new comments or
 * replies over HTTP. It listens on EventCenter for list-load results, which update the count and
 * empty hint, and for comment events, which open a per-comment action menu when choices are
 * enabled. Reply mode passes from that menu through replyTarget and a delayed handler message that
 * changes the input hint, and submitComment reads the hint to choose between a new comment and a
 * reply. The constructor registers the observers, so unregisterObservers is needed to detach them,
 * and show2 must supply a RingData before anything can be posted.
 */
package com.soldaren.ui.video;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.CommentListener;
import com.soldaren.listener.DDListListener;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.CommentList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RomUtil;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.SlideDrawerLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Must be built after the activity's layout is inflated, because initViews looks every view up
 * with findViewById and uses the results right away.
 */
public class CommentController {
	private final String TAG = "CommentController";
    /**
     * Message code posted by the reply menu item; the handler turns it into reply hint, focus and
     * keyboard.
     */
    private static final int MSG_REPLY = 1;
    /**
     * Also acts as a mode flag: submitComment treats a hint equal to this text as a new comment on
     * the ring, and the focus listener puts it back whenever the input loses focus.
     */
    private static final String DEFAULT_HINT = "说点什么...";
    /**
     * Kept in step with the input by textWatcher: true when it holds at least one character.
     */
    private boolean hasInput = false;
    private boolean commentPending = false;
    /**
     * Starts false, so tapping a comment shows no menu until enableChoice is called.
     */
    private boolean choiceEnabled;

    private FrameLayout commentLayout;
    private TextView commentNumView;
    private MyEditText editText;
    private TextView sendButton;
    private ImageView closeButton;
    private SlideDrawerLayout drawerLayout;
    private DDListFragment listFragment;
    private CustomDialog choiceDialog;
    private TextView noDataHint;

    /**
     * Rebuilt for each new ring; its list id is what listDataObserver uses to ignore loads of
     * other lists.
     */
    private CommentList currentList;
    /**
     * Set whenever the menu opens and not cleared afterwards; reply mode itself is decided by the
     * hint, not by this field alone.
     */
    private CommentData replyTarget;	// 被评论的目标
    /**
     * Assigned before the request is sent, so even a failed post blocks resending the exact same
     * text.
     */
    private String lastComment;         // 上一次发表的评论
    private AppCompatActivity activity;
    private RingData ringData;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the controller, normally the UI thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what == MSG_REPLY){
                if(replyTarget != null){
                    // Changing the hint away from DEFAULT_HINT is what makes the next submit go
                    // out as a reply to replyTarget.
                    editText.setHint("回复给:"+replyTarget.name);
                }
                if (activity != null) {
                    // Focus and click are requested before showKeyboard, which only shows the soft
                    // input if focus is granted.
                    editText.requestFocus();
                    editText.performClick();
                    showKeyboard(editText);
                }
            }
        }
    };

    /**
     * Observers are registered before the views are bound; they only touch views from their
     * callbacks.
     */
    CommentController(AppCompatActivity videoPlayActivity) {
        activity = videoPlayActivity;
        EventCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
        EventCenter.getInstance().register(ObserverType.OBSERVER_COMMENT, commentObserver);

        initViews();
    }

    private void initViews() {
        commentLayout = (FrameLayout) activity.findViewById(R.id.video_comment_layout);// 评论面板
        commentNumView = (TextView) activity.findViewById(R.id.video_comment_num);// 评论数
        editText = (MyEditText) activity.findViewById(R.id.video_comment_edit);
        View editWrapper = activity.findViewById(R.id.video_comment_edit_contain);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editWrapper.getLayoutParams();
        // Lifts the input above the navigation bar plus 10 pixels so the bar does not cover it.
        params.bottomMargin = RomUtil.getNavigationBarHeight(activity) + 10;
        // On MIUI with full-screen gestures in use the margin is dropped to zero.
        if (RomUtil.isMiui() && !RomUtil.isFullScreenGestureOff()) {
            params.bottomMargin = 0;
        }
        editWrapper.setLayoutParams(params);
        editText.setHint(DEFAULT_HINT);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusListener);
        sendButton = (TextView) activity.findViewById(R.id.video_comment_send);
        // Sending stays disabled until textWatcher sees text in the box.
        sendButton.setEnabled(false);
        closeButton = (ImageView) activity.findViewById(R.id.video_comment_close_btn);
        drawerLayout = (SlideDrawerLayout) activity.findViewById(R.id.video_comment_contain);
        noDataHint = (TextView) activity.findViewById(R.id.video_comment_nodata_hint);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        drawerLayout.setSlideOutListener(new SlideDrawerLayout.SlideOutListener() {
            @Override
            public void onSlideIn() {
            }

            @Override
            public void onSlideOut() {
                // hidePanel only slides the drawer; the whole layout goes GONE here when the slide
                // ends, and isShowing and handleBackPress depend on that visibility.
                commentLayout.setVisibility(View.GONE);
            }
        });

        // A touch on the area around the drawer closes the panel and is consumed so it reaches
        // nothing underneath.
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hidePanel();
                return true;    // do not pass to next listener
            }
        });

        // close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePanel();
            }
        });
    }

    /**
     * Checks run in order and the first failure stops the submit with a toast: no input, empty
     * text, same as lastComment, the PhoneUtil repeat check, then the PhoneUtil time-interval
     * check.
     */
    private void submitComment() {
        if (!hasInput) {
            return;
        }
        final String content = editText.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show("请留下您的评论再发表吧！");
            return;
        }
        if (content.equals(lastComment)) {
            Logger.log(TAG, "相同的评论不能多次提交");
            ToastUtil.show("相同的评论不能多次提交哈！");
            return;
        }
        if (PhoneUtil.isCommentRepeated(content)) {
            Logger.log(TAG, "相同的评论，计算字符偏移返回true");
            ToastUtil.show("相同的评论不能多次提交哈！");
            return;
        }
        if(!PhoneUtil.isCommentIntervalOk(System.currentTimeMillis())){
            Logger.log(TAG, "两次评论间隔时间太短");
            ToastUtil.show("您提交评论太频繁了，请过一会儿再试试");
            return;
        }

        // After the reply menu the hint reads as a reply prompt, so the second branch sends
        // replyTarget's text, cid and uid; with the default hint those three are sent as empty
        // strings. If neither branch matches, nothing is sent.
        if (ringData != null) {
            if (editText.getHint().equals(DEFAULT_HINT)) { // 对铃声评论
                Logger.log(TAG, "发表新评论, msg:" + content);
                postComment(content, "", "", "", ringData.uid);
            } else if(replyTarget != null) {    // 回复别人的评论
                Logger.log(TAG, "回复评论, 回复：" + replyTarget.name + ", msg:" + content);
                postComment(content, replyTarget.comment, replyTarget.cid, replyTarget.uid, ringData.uid);
            }
        }else{
            ToastUtil.show("评论失败");
        }
    }

    /**
     * Reloads the list only when the ring id changes: showing ring A, then A again, reuses the
     * loaded list, while switching to ring B resets the view; the panel is shown in every case.
     */
    public void show2(RingData ringData) {
        if (this.ringData == null || !this.ringData.rid.equals(ringData.rid)) {
            this.ringData = ringData;
            resetCommentView();
        }
        showPanel();
    }

    /**
     * Needs ringData set, as show2 does first; the fragment is created lazily on the first reset
     * only.
     */
    private void resetCommentView() {
        commentNumView.setText(ringData.commentNum + "条评论");
        if (listFragment == null) {
            initListFragment();
        }
        String listID = ringData.rid;

        Logger.log(TAG, "resetCommentView: " + listID);
        // A fresh CommentList per ring gives currentList the ring's id, which listDataObserver
        // compares against every load it receives.
        currentList = new CommentList(listID, false, false);
        listFragment.setDataList(currentList);
    }

    /**
     * The arguments select the comment adapter and turn off lyric expansion and feed ads in the
     * shared list fragment.
     */
    private void initListFragment() {
        listFragment = new DDListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "comment_list_adapter");
        bundle.putBoolean("lyric_expandable", false);
        bundle.putBoolean("support_feed_ad", false);
        listFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.video_comment_contain_fv, listFragment);
        fragmentTransaction.commit();

        listFragment.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                Logger.log(TAG, "onScroll: " + i + ", vc: " + i1 + ", tc: " + i2);
                if (i == 0) {
                    View view = absListView.getChildAt(i);
                    if (view != null) {
                        int dis = view.getTop();
                        drawerLayout.setSlideEnabled(dis > -5);
                    }
                } else {
                    drawerLayout.setSlideEnabled(false);
                }
            }
        });
    }

    /**
     * The layout is made visible before the drawer animates in; the reverse happens through
     * onSlideOut.
     */
    private void showPanel() {
        commentLayout.setVisibility(View.VISIBLE);
        drawerLayout.show();
    }

    private void hidePanel() {
        drawerLayout.hide();
    }

    /**
     * Tolerates being called before views are bound; it reports layout visibility, which stays
     * VISIBLE until the slide-out finishes.
     */
    boolean isShowing() {
        return (commentLayout != null && commentLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Losing focus drops reply mode by restoring the default hint; postComment clears focus, so
     * after a send the next comment starts as a new one.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Logger.log(TAG, "EditText has focus:" + hasFocus);
            if(!hasFocus){
                editText.setHint(DEFAULT_HINT);
            }
        }
    };
    /**
     * Ignores every load unless a list is current and the ids match. Only result 0 changes the
     * view: an empty list shows the no-data hint, otherwise the count shows the larger of the
     * loaded size and the ring's count, so 12 loaded against 30 reported shows 30.
     */
    private final DDListListener listDataObserver = new DDListListener() {
        @Override
        public void onDDListLoaded(DDList list, int result) {
            if (currentList == null) {
                return;
            }

            if (list == null || !list.getListId().equals(currentList.getListId())) {
                return;
            }
            Logger.log(TAG, "onDataUpdate in, id:" + currentList.getListId());
            if (result == 0) {
                if (list.size() == 0) {
                    noDataHint.setVisibility(View.VISIBLE);
                } else {
                    noDataHint.setVisibility(View.GONE);
                    if (commentNumView != null && ringData != null) {
                        // 选取list中的评论总数和铃声返回中的总评论数的最大值
                        int commentNum = list.size() > ringData.commentNum ? list.size() : ringData.commentNum;
                        commentNumView.setText(commentNum + "条评论");
                    }
                }
            }
        }
    };
    /**
     * A comment event opens the action menu for that comment; the other three callbacks only log,
     * including the refresh that postComment sends after a successful post.
     */
    private final CommentListener commentObserver = new CommentListener() {

        @Override
        public void onCommentAdded(CommentData commentData) {
            Logger.log(TAG, "onCommentReply: " + commentData.rid);
            showCommentMenu(commentData);
        }

        @Override
        public void onCommentDeleted(CommentData commentData) {
            Logger.log(TAG, "onCommentDel: " + commentData.rid);
        }

        @Override
        public void onCommentUpdated(CommentData commentData) {
            Logger.log(TAG, "onCommentUpVote: " + commentData.rid);
        }

        @Override
        public void onCommentsRefresh() {
            Logger.log(TAG, "onCommentCommit: ");
        }
    };
    /**
     * Only onTextChanged does work, enabling send and setting hasInput from whether the text is
     * non-empty; clearing the box in postComment disables send again.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                hasInput = true;
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
                hasInput = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds a new menu view and dialog on each call, sets replyTarget before any choice is made,
     * and reads the user info once, so the handlers below see the login state as it was when the
     * menu opened. Each item dismisses the dialog before acting.
     */
    private void showCommentMenu(final CommentData commentData){
        if(!choiceEnabled){
            return;
        }
        replyTarget = commentData;
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        final View choice = LayoutInflater.from(activity).inflate(R.layout.comment_click_choice, null, false);
        choice.findViewById(R.id.answer_comment).setOnClickListener(new View.OnClickListener() {// 评论
            @Override
            public void onClick(View view) {
                if(choiceDialog !=null) {
                    choiceDialog.dismiss();
                }
                // The short delay lets the dialog close before the handler moves focus to the
                // input and raises the keyboard.
                messageHandler.sendEmptyMessageDelayed(MSG_REPLY,20);
            }
        });
        // 如果是LRC歌词，则不能多次评论
        if (commentData.islyric == 1) {
            choice.findViewById(R.id.answer_comment).setVisibility(View.GONE);
        }
        choice.findViewById(R.id.share_comment).setOnClickListener(new View.OnClickListener() {// 分享
            @Override
            public void onClick(View view) {
                if(choiceDialog !=null) {
                    choiceDialog.dismiss();
                    // The share board gets the comment together with the current ring's video URL
                    // and name.
                    SocialShareUtils.getInstance()
                            .showCommentShareBoard(activity, commentData, ringData.getVideoUrl(), ringData.name);
                }
            }
        });


        View copyText = choice.findViewById(R.id.copy_comment);
        copyText.setVisibility(View.VISIBLE);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choiceDialog !=null) {
                    choiceDialog.dismiss();
                }
                // From Honeycomb on the content ClipboardManager is used; older releases only
                // offer the text variant under the same service name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(commentData.comment); // 复制
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(commentData.comment); // 复制
                }
                editText.setTextInClipborad(commentData.comment);
                ToastUtil.show("已复制到剪贴板");
            }
        });


        choice.findViewById(R.id.complain).setOnClickListener(new View.OnClickListener() {// 举报

            @Override
            public void onClick(View view) {
                // Handle the login
                if (choiceDialog != null) {
                    choiceDialog.dismiss();
                }
                // Reporting needs a login; otherwise the login screen opens and nothing is sent.
                if (!userInfo.isLogin()) {
                    Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Repeat reports are blocked locally; the cid is recorded only in onSuccess,
                    // so a failed report can be retried.
                    if (isComplained(commentData.cid)) {
                        ToastUtil.show("已经举报过啦");
                    } else {
                        // For cid 42 this is "&cid=42&from=lyric" on a lyric and
                        // "&cid=42&isvideo=1" otherwise.
                        String param = "&cid=" + commentData.cid + (commentData.islyric == 1 ? "&from=lyric" : "&isvideo=1");
                        HttpRequestUtil.requestAsync("complain", param, new HttpRequestUtil.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.log(TAG, "complaint success, res:" + response);
                                ToastUtil.show("举报成功");
                                saveComplained(commentData.cid);
                            }

                            @Override
                            public void onError(String code, String reason) {
                                Logger.log(TAG, "complaint errror");
                                ToastUtil.show("举报失败");
                            }
                        });
                    }
                }
            }
        });
        // del曲评，自己发表的曲评或者是自己的铃声，可以删除
        View delComment = choice.findViewById(R.id.del_comment);
        if (commentData.islyric == 1) {
            TextView textView = (TextView)delComment;
            textView.setText("删除歌词");
        }

        // Delete is offered to the comment's author, the ring's owner and super users; everyone
        // else has the item hidden.
        if (userInfo.getUid().equals(commentData.uid) || isOwnRing() || userInfo.isSuperUser()) {
            delComment.setVisibility(View.VISIBLE);
            delComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除一条评论
                    if (choiceDialog != null) {
                        choiceDialog.dismiss();
                    }
                    if (!userInfo.isLogin()) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        String superPrefix = "";
                        // Super users add a flag to the delete request.
                        if (userInfo.isSuperUser()) {
                            superPrefix = "&superuser=1";
                        }
                        // For ring r1, cid 42 and a super user on a non-lyric comment this gives
                        // "&rid=r1&cid=42&superuser=1&isvideo=1"; with no ring the rid is empty.
                        String param = "&rid=" + getRingId() + "&cid=" + commentData.cid + superPrefix
                                + (commentData.islyric == 1 ? "&from=lyric" : "&isvideo=1");
                        HttpRequestUtil.requestAsync("delcomment", param, new HttpRequestUtil.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.log(TAG, "del comment:" + response);
                                ToastUtil.show("删除成功");
                            }

                            @Override
                            public void onError(String code, String reason) {
                                Logger.log(TAG, "del comment error");
                                ToastUtil.show("删除失败");
                            }
                        });
                    }
                }
            });
        } else {
            delComment.setVisibility(View.GONE);
        }
        // 超级管理员专用的拉黑功能以及删除用户所有评论的功能
        if (userInfo.isSuperUser()) {
            choice.findViewById(R.id.blacklist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choiceDialog != null) {
                        choiceDialog.dismiss();
                    }
                    if (!userInfo.isLogin()) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // 拉黑用户
                        new AlertDialog.Builder(activity).setMessage("确定屏蔽该用户发言？")
                                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Targets the comment's author by uid rather than the
                                        // single comment, and runs only after the confirm button.
                                        String param = "&rid=" + getRingId()
                                                + "&tuid=" + commentData.uid
                                                + (commentData.islyric == 1 ? "&from=lyric" : "&isvideo=1");
                                        HttpRequestUtil.requestAsync("blacklist", param, new HttpRequestUtil.ResultCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Logger.log(TAG, "blacklist user:" + response);
                                                ToastUtil.show("操作成功");
                                            }

                                            @Override
                                            public void onError(String code, String reason) {
                                                Logger.log(TAG, "blacklist user error");
                                                ToastUtil.show("操作失败");
                                            }
                                        });
                                    }
                                }).show();
                    }
                }
            });
            // On a lyric the same item is relabelled for deleting all of the user's lyrics.
            if (commentData.islyric == 1) {
                TextView textView = (TextView)choice.findViewById(R.id.del_all_comment);
                textView.setText("删除该用户所有歌词");
            }
            choice.findViewById(R.id.del_all_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choiceDialog != null) {
                        choiceDialog.dismiss();
                    }
                    if (!userInfo.isLogin()) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(activity).setMessage("确定删除该用户所有" +
                                (commentData.islyric == 1 ? "歌词？" : "评论？"))
                                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String param = "&rid=" + getRingId()
                                                + "&tuid=" + commentData.uid
                                                + (commentData.islyric == 1 ? "&from=lyric" : "&isvideo=1");
                                        // Like blacklisting, this is sent only after confirmation,
                                        // with the author's uid as the target.
                                        HttpRequestUtil.requestAsync("admindelcomment", param, new HttpRequestUtil.ResultCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Logger.log(TAG, "del user all comment:" + response);
                                                ToastUtil.show("删除成功");
                                            }

                                            @Override
                                            public void onError(String code, String reason) {
                                                Logger.log(TAG, "del user all comment error");
                                                ToastUtil.show("删除失败");
                                            }
                                        });
                                    }
                                }).show();
                    }
                }
            });
        } else {
            choice.findViewById(R.id.blacklist).setVisibility(View.GONE);
            choice.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
        }
        // A new dialog replaces the field each time; the item handlers dismiss whichever one is
        // current.
        choiceDialog = new CustomDialog.AlertDialogBuilder(activity).setView(choice).create();
        choiceDialog.show();
    }

    // 用户是否是铃声自己的铃声
    private boolean isOwnRing(){
        if(ringData == null){
            return false;
        }
        String myuid = ModMgr.getUserInfoMgr().getUid();
        if(!StringUtils.isEmpty(myuid) && myuid.equals(ringData.uid)){
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string instead of failing when no ring has been shown yet.
     */
    private String getRingId(){
        return ringData != null ? ringData.rid : "";
    }

    // 为点击评论弹出的菜单选择提供开关
    public void disableChoice(){
        choiceEnabled = false;
    }

    public void enableChoice(){
        choiceEnabled = true;
    }

    /**
     * Detaches the two listeners registered in the constructor so later list and comment events no
     * longer reach this controller's views.
     */
    public void unregisterObservers(){
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
        EventCenter.getInstance().unregister(ObserverType.OBSERVER_COMMENT, commentObserver);
    }

    // 用户已举报的评论记录（防止重复举报）
    private boolean isComplained(String cid){
        // Complained cids are kept as one "|"-joined string, and a cid counts only as a whole
        // entry of it.
        String all = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
        // Padding both sides with "|" keeps partial matches out: stored "7|42" becomes "|7|42|",
        // which contains "|42|" but not "|4|".
        if(("|" + all + "|").contains("|" + cid + "|")){
            return true;
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, relying on the isComplained check before the
     * request: "" then cid 7 stores "7", and cid 42 next stores "7|42". The write is applied
     * asynchronously.
     */
    private void saveComplained(String cid){
        String all = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
        if(!all.equals("")){
            all = all + "|" + cid;
        }
        else{
            all = cid;
        }
        PrefsUtils.putStringApply(RingDDApp.getContext(), "complain_comment_list", all);
    }

    /**
     * Skipped while the activity is finishing; the keyboard is requested only when the view
     * actually takes focus.
     */
    public void showKeyboard(View editText) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (editText.requestFocus()) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Uses the field's window token, so it works whichever view currently holds focus in that
     * window.
     */
    public void hideKeyboard(EditText editText) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * tcomment, tcid and tuid describe the comment being replied to and are empty for a new
     * comment; ruid is the ring owner's uid. A logged-out user is sent to login before anything is
     * recorded or sent.
     */
    private void postComment(final String comment, final String tcomment, String tcid, String tuid, String ruid) {
        if (ringData == null) {
            ToastUtil.show("发表失败");
            return;
        }

        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (!userInfo.isLogin()) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        // Recorded before the request, so submitComment rejects this exact text next time whether
        // or not the post succeeds.
        lastComment = comment; // 记住上一条发表的评论

        JSONObject json = new JSONObject();
        try {
            json.put("rid", ringData.rid);
            json.put("ruid", ruid);
            json.put("uid", userInfo.getUid());
            json.put("tuid", tuid);
            json.put("ddid", ringData.ddid);
            json.put("tcid", tcid);
            json.put("comment", comment);
            json.put("tcomment", tcomment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, "post comment json:" + json.toString());
        hideKeyboard(editText);
        editText.clearFocus();
        // Clearing the text fires textWatcher, which disables send and resets hasInput before the
        // response arrives.
        editText.setText("");  // 清空编辑框数据

        // The ring id goes both in the query string and in the JSON body.
        HttpRequestUtil.requestAsyncPost("comment", "&rid=" + ringData.rid + "&isvideo=1", json,
                new HttpRequestUtil.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log(TAG, "commitcomment success, res:" + response);
                        CommentResult cr = parseResponse(response);
                        // A reply counts as success only when its result field is "success";
                        // otherwise the server's message is shown as is.
                        if (cr.isSuccess()) {
                            ToastUtil.show("发表成功");

                            // 通知评论列表更新
                            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT,
                                    new EventCenter.ObserverCallback<CommentListener>() {
                                @Override
                                public void call() {
                                    observer.onCommentsRefresh();
                                }
                            });
                        } else {
                            ToastUtil.show("" + cr.message);
                        }
                    }

                    @Override
                    public void onError(String code, String reason) {
                        Logger.log(TAG, "commitcomment error");
                        ToastUtil.show("发表失败");
                    }
                });
    }

    /**
     * Non-object JSON or a parse error yields a failed result with a fixed message. Missing fields
     * become empty strings through optString, so {"msg":"ok"} alone is not a success, while
     * {"result":"success","msg":"ok"} is.
     */
    private CommentResult parseResponse(String response) {
        final String FieldMessage = "msg";
        final String FieldResult = "result";

        JSONTokener jsonTokener = new JSONTokener(response);
        try {
            Object value = jsonTokener.nextValue();
            if (value instanceof JSONObject) {
                JSONObject info = (JSONObject) value;
                CommentResult cr = new CommentResult();
                cr.message = info.optString(FieldMessage);
                cr.result = info.optString(FieldResult);
                return cr;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CommentResult("failed","发表失败!");
    }

    /**
     * Holds the two response fields; both default to empty, so a result built without values
     * reports failure.
     */
    private class CommentResult {
        String message = "";
        String result = "";

        public CommentResult(){}
        public CommentResult(String rst, String msg){
            message = msg;
            result = rst;
        }
        public boolean isSuccess(){
            return "success".equals(result);
        }
    }
    /**
     * Consumes the back press only while the panel is visible, starting the slide-out instead;
     * otherwise the activity handles it.
     */
    public boolean handleBackPress() {
        if (commentLayout.getVisibility() == View.VISIBLE) {
            hidePanel();
            return true;
        }
        return false;
    }

}
