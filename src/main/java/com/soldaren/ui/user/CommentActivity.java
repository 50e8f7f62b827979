/*
 * Shows the comment list for one ring, named by the intent's rid extra, under a header holding the
 * profile of the user named by tuid, and lets the viewer post new comments, reply to comments and
 * act on them. onCreate inflates the header, reads the extras, starts the asynchronous profile
 * load and adds a DDListFragment given a CommentList for rid. List and comment events arrive
 * through two listeners registered with EventCenter at the end of onCreate and removed in
 * onDestroy. A comment event while the screen is resumed opens an action dialog whose actions
 * (reply, share, copy, complain, delete and, for super users, blacklist and delete-all) send
 * asynchronous HTTP requests. The edit box's hint decides whether a post is a new comment or a
 * reply, and posting needs the profile loaded first because the post carries its ddid.
 */
package com.soldaren.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.CommentListener;
import com.soldaren.listener.DDListListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.CommentList;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.FollowAndFansActivity;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SocialShareUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click listener for the back button, the commit button and the clickable header
 * views, and dispatches all of them by view id in onClick.
 */
public class CommentActivity extends SlidingActivity implements OnClickListener {
	private static final String TAG = "CommentActivity";
	private static final int MSG_SHOW_REPLY = 1;
	/**
	 * onClick compares the current hint against this exact string to choose between a new comment
	 * and a reply, and losing focus restores it.
	 */
	private static final String DEFAULT_HINT = "说点什么...";
	private TextView fansTv;
	private TextView followTv;

	/**
	 * Read from the intent in onCreate: tuid heads the page and is sent as ruid for new comments,
	 * rid names the ring for the list and every request, and ringName and ringUrl are only shown
	 * or passed to sharing.
	 */
	private String tuid;
	private String ringName;
	private String rid;
	private String ringUrl;
	private TextView userNameTv;
	private TextView userIdTv;
	private TextView songNameTv;
	private ImageView sexIv;
	private ImageView headIv;
	private Button followBtn, commitBtn;
	private MyEditText commentEdit;

	/**
	 * Kept by textWatcher: true exactly when the edit box holds at least one character, and the
	 * commit button ignores clicks while it is false.
	 */
	private boolean canCommit;

	/**
	 * Copied from the loaded profile and passed to FollowAndFansActivity; both stay 0 until
	 * loadUserInfo succeeds.
	 */
	private int fansNum;
	private int followNum;

	private TextView noDataHintTv;

	/**
	 * True when the logged-in uid equals tuid; it blocks the follow action and lets the page owner
	 * delete any comment here.
	 */
	private boolean isSelf;

	/**
	 * Profile of tuid, set only by a successful parse in loadUserInfo; while it is null
	 * postComment refuses to post, and the blacklist and delete-all actions stay hidden.
	 */
	private UserData userData;


	/**
	 * 消息中心中的回复的那条评论
	 */
	private MessageData replyMessage;

	/**
	 * 直接回复已有评论的信息
	 */
	private CommentData replyComment;

	private RingList ringList;
	private CommentList commentList;
	/**
	 * Set in onResume and cleared in onPause, so the comment listener builds its action dialog
	 * only while this screen is in the foreground.
	 */
	private boolean isActive;
	/**
	 * Action dialog from the latest comment event; every action button dismisses it first, and the
	 * next event replaces it.
	 */
	private CustomDialog choiceDialog;
	/**
	 * Runs the reply setup; changing the hint away from DEFAULT_HINT is what makes the next commit
	 * post a reply instead of a new comment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SHOW_REPLY) {
				if (replyMessage != null){
					String type = replyMessage.feedtype;
					// For a message-center entry of feedtype "ring" the hint names its artist
					// field, and for any other type its name field.
					commentEdit.setHint("回复给:"
							+ (
							("ring".equals(type)) ? replyMessage.artist : replyMessage.name));
				} else if (replyComment != null) {
					commentEdit.setHint("回复给:" + replyComment.name);
				}
				// When neither reply target is set, the hint is left as it is, but the box still
				// takes focus and the keyboard opens.
				commentEdit.requestFocus();
				commentEdit.performClick();
				showKeyboard(commentEdit, CommentActivity.this);
			}
		}
	};
	/**
	 * Set by postComment before the request is sent, so the commit button rejects the same text
	 * again whatever the request's outcome.
	 */
	private String lastComment;

	/**
	 * Receives load events for every list, so it first drops any whose id differs from this page's
	 * comment list.
	 */
	private DDListListener listDataListener = new DDListListener() {
		@Override
		public void onDDListLoaded(DDList list, int pageIndex) {
			if (!list.getListId().equals(commentList.getListId()))
				return;
			Logger.log(TAG, "onDataUpdate in, id:" + commentList.getListId());
			// Only page 0 decides the empty-state hint: an empty first page shows it and opens the
			// keyboard, and later pages leave it unchanged.
			if (pageIndex == 0) {
				if (list.size() == 0) {
					noDataHintTv.setVisibility(View.VISIBLE);
					showKeyboard(commentEdit, CommentActivity.this);
				} else
					noDataHintTv.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Follow button labels; showUserInfo sets followedText or followText, and follow success sets
	 * unfollowText.
	 */
	private final String followText = "关注TA", unfollowText = "取消关注", followedText = "已关注";

	/**
	 * Removes the two listeners registered at the end of onCreate, so the event center stops
	 * calling into this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.getInstance().unregister(ObserverType.OBSERVER_COMMENT,
				commentListener);
		EventCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		findViewById(R.id.back).setOnClickListener(this);
		songNameTv = (TextView) findViewById(R.id.tv_songname);
		commentEdit = (MyEditText) findViewById(R.id.et_write_comment);
		commentEdit.setOnFocusChangeListener(focusChangeListener);
		commentEdit.addTextChangedListener(textWatcher);
		commitBtn = (Button) findViewById(R.id.btn_commit);
		commitBtn.setOnClickListener(this);
		noDataHintTv = (TextView) findViewById(R.id.tv_nodata_hint);


		// The header is inflated before the profile request starts, so its views exist when
		// loadUserInfo's callback fills them.
		View headerView = recycleVelocityTracker();
		Intent intent = getIntent();
		boolean lyric_expandable = false;
		// Without an intent no extras are read, so tuid, rid and ringName stay null and no profile
		// is requested.
		if (intent != null) {
			tuid = intent.getStringExtra("tuid");
			ringName = intent.getStringExtra("name");
			rid = intent.getStringExtra("rid");
			ringUrl = intent.getStringExtra("ringurl");
			lyric_expandable = intent.getBooleanExtra("fromlyric", false);
			String fromString = intent.getStringExtra("from");
			// A "feeds_replay" source carries the message-center comment to reply to; loadUserInfo
			// schedules the reply setup for it once the profile request succeeds.
			if ("feeds_replay".equals(fromString)) {  // 来自消息中心，直接跳转到回复界面
				replyMessage = intent.getParcelableExtra("current_comment");
			}
			String mUid = ModMgr.getUserInfoMgr().getUid();
			// isSelf needs a non-empty logged-in uid; otherwise it stays false.
			if (!StringUtils.isEmpty(mUid) && mUid.equals(tuid)) {
				isSelf = true;
			}
			loadUserInfo(tuid, isSelf);
			songNameTv.setText(ringName);
		}
		// The fragment is configured through its arguments: the comment adapter type, whether
		// lyrics may expand (from the fromlyric extra), and feed-ad support only when AdUtils
		// reports it enabled.
		DDListFragment fragment = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type",
				"comment_list_adapter");
		bundle.putBoolean("lyric_expandable",
				lyric_expandable);
		if (AdUtils
				.isDuomobAdEnabled()) {
			bundle.putBoolean("support_feed_ad", true);
		}
		fragment.setArguments(bundle);
		fragment.setHeaderView(headerView);

		// listDataListener later matches incoming list events against this list's id.
		commentList = new CommentList(rid);
		fragment.setDataList(commentList);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.comment_layout, fragment);
		transaction.commit();
		// Registration comes after commentList is created, since listDataListener reads
		// commentList.getListId() on every event.
		EventCenter.getInstance().register(ObserverType.OBSERVER_COMMENT, commentListener);
		EventCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataListener);
	}

	/**
	 * 返回当前页面的headerView
	 */
	private View recycleVelocityTracker() {
		// Inflates the profile header with a throwaway ListView as parent and attachToRoot false,
		// so the inflater builds list layout params without attaching the view; it also stores the
		// header's views in fields and routes their clicks to onClick.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.userinfo_header_layout,
				new ListView(this), false);
		v.findViewById(R.id.tv_fans_hint).setOnClickListener(this);
		v.findViewById(R.id.tv_follow_hint).setOnClickListener(this);
		v.findViewById(R.id.userinfo_layout).setOnClickListener(this);
		fansTv = (TextView) v.findViewById(R.id.user_fans);
		fansTv.setOnClickListener(this);
		followTv = (TextView) v.findViewById(R.id.user_follow);
		followTv.setOnClickListener(this);
		userNameTv = (TextView) v.findViewById(R.id.user_name);
		userIdTv = (TextView) v.findViewById(R.id.user_id);
		headIv = (ImageView) v.findViewById(R.id.user_head);
		headIv.setOnClickListener(this);
		followBtn = (Button) v.findViewById(R.id.btn_follow);
		followBtn.setOnClickListener(this);
		sexIv = (ImageView) v.findViewById(R.id.iv_sex);

		return v;
	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		// A right swipe closes the page like the back button, hiding the keyboard before finish.
		hideKeyboard(commentEdit, CommentActivity.this);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down reaching the activity hides the keyboard of whichever view holds focus; the
		// event still goes on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	public void showKeyboard(View v, Context context) {
		// The keyboard is requested only when the view accepts focus, and SHOW_IMPLICIT marks the
		// request as not made explicitly by the user.
		if (v.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyboard(EditText edit, Context context) {
		// Static so that it needs only a context; it hides the input method bound to the edit
		// box's window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 判断当前评论是否被该用户举报过
	 * 
	 * @param cid
	 */
	private boolean isComplained(String cid) {
		// Complained ids share one preference string joined by "|", such as "12|345"; checking
		// "34" splits this into "12" and "345" and finds no match.
		String value = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		// 逐项比较，避免 cid 作为其他 cid 的子串被误判
		for (String saved : value.split("\\|")) {
			if (saved.equals(cid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 对举报过的评论进行保存
	 * 
	 * @param cid
	 */
	private void saveComplain(String cid) {
		// Adds a "|" separator unless the list is still empty: saving "12" into an empty value
		// gives "12", then saving "345" gives "12|345".
		String value = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		if (!value.equals(""))
			value += "|" + cid;
		else
			value += cid;
		PrefsUtils.putStringApply(RingDDApp.getContext(), "complain_comment_list", value);
	}

	/**
	 * Of the four callbacks only onCommentAdded acts: it builds and shows the action dialog for
	 * the given comment.
	 */
	private CommentListener commentListener = new CommentListener() {
		@Override
		public void onCommentUpdated(CommentData comment) {
		}

		@Override
		public void onCommentsRefresh() {
		}

		@Override
		public void onCommentDeleted(CommentData comment) {
		}

		@Override
		public void onCommentAdded(final CommentData comment) {
			if (!isActive)
				return;
			// Choosing a comment clears any message-center reply target; onClick checks
			// replyMessage before replyComment and would otherwise still reply to the message.
			replyMessage=null;
			replyComment=comment;
			// The viewer's UserInfo, read once here, decides which actions are shown, and each
			// action checks login again when clicked.
			final UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
			LayoutInflater inflater = LayoutInflater.from(CommentActivity.this);
			View view = inflater.inflate(R.layout.comment_click_choice, null,
					false);
			view.findViewById(R.id.answer_comment).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (choiceDialog != null) {
								choiceDialog.dismiss();
							}
							// The reply setup is posted as a handler message 20 ms later instead
							// of running inline, so it runs after this click handler and the
							// dismiss call have returned.
							handler.sendEmptyMessageDelayed(MSG_SHOW_REPLY, 20);
						}
					});
			// Lyric entries can't be replied to, so their reply action is hidden.
			if (comment.islyric == 1)
				view.findViewById(R.id.answer_comment).setVisibility(View.GONE);
			view.findViewById(R.id.share_comment).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sharing runs only when the dialog reference exists; it is assigned
							// at the end of this method, before any button can be clicked.
							if (choiceDialog != null) {
								choiceDialog.dismiss();
								SocialShareUtils.getInstance().showCommentShareBoard(CommentActivity.this, comment, ringUrl,ringName);
							}
						}
					});
			View copyCommentTV = view.findViewById(R.id.copy_comment);
			copyCommentTV.setVisibility(View.VISIBLE);
			copyCommentTV.setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (choiceDialog != null) {
								choiceDialog.dismiss();
							}
							// HONEYCOMB and later use android.content.ClipboardManager, and older
							// releases use android.text.ClipboardManager.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								c.setText(comment.comment);
							} else {
								android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								c.setText(comment.comment);
							}
							commentEdit.setTextInClipborad(comment.comment);
							ToastUtil.show("已复制到剪贴板");
						}
					});

			view.findViewById(R.id.complain).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (choiceDialog != null) {
								choiceDialog.dismiss();
							}
							// Complaints need a login and are sent once per comment on this
							// device: the cid is saved only after a successful call, so a failed
							// complaint can be sent again.
							if (!user.isLogin()) {
								startActivity(new Intent(RingDDApp
										.getContext(), UserLoginActivity.class));
								return;
							}
							if (isComplained(comment.cid)) {
								ToastUtil.show("已经举报过啦");
								return;
							}
							// Lyric entries add "&from=lyric", as the delete, blacklist and
							// delete-all requests also do.
							HttpRequestUtil.requestAsync(
									"complain",
									"&cid=" + comment.cid + (comment.islyric==1?"&from=lyric":""),
									new HttpRequestUtil.ResultCallback() {
										@Override
										public void onSuccess(String responseCode) {
											Logger.log(TAG,
													"complaint success, res:"
															+ responseCode);
											ToastUtil.show("举报成功");
											saveComplain(comment.cid);
										}

										@Override
										public void onError(String errorCode, String errorMsg) {
											Logger.log(TAG, "complaint errror");
											ToastUtil.show("举报失败");
										}
									});
						}
					});
			View delTV = view.findViewById(R.id.del_comment);
			if (comment.islyric == 1)
				((TextView) delTV).setText("删除歌词");
			// Delete is offered to the comment's author, the page owner and super users; it is
			// hidden for everyone else.
			if (user.getUid().equals(comment.uid) || isSelf || user.isSuperUser()) {
				delTV.setVisibility(View.VISIBLE);
				delTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (choiceDialog != null) {
							choiceDialog.dismiss();
						}
						if (!user.isLogin()) {
							startActivity(new Intent(RingDDApp
									.getContext(), UserLoginActivity.class));
							return;
						}
						// 删除评论/歌词
						String superuser = "";
						// Only super users add "&superuser=1"; authors and page owners send rid
						// and cid alone.
						if (user.isSuperUser()) {
							superuser = "&superuser=1";
						}
						HttpRequestUtil.requestAsync(
								"delcomment",
								"&rid=" + rid + "&cid=" + comment.cid
										+ superuser
										+ (comment.islyric == 1 ? "&from=lyric"
												: ""),
								new HttpRequestUtil.ResultCallback() {
									@Override
									public void onSuccess(String responseCode) {
										Logger.log(TAG, "del comment:"
												+ responseCode);
										ToastUtil.show("删除成功");
									}

									@Override
									public void onError(String errorCode, String errorMsg) {
										Logger.log(TAG, "del comment error");
										ToastUtil.show("删除失败");
									}
								});
					}
				});
			} else {
				delTV.setVisibility(View.GONE);
			}

			// Blacklist and delete-all require both a loaded page profile and a super-user viewer;
			// when either is missing, both buttons are hidden.
			if (userData != null && user.isSuperUser()) {
				// 拉黑用户
				view.findViewById(R.id.blacklist).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (choiceDialog != null) {
									choiceDialog.dismiss();
								}
								if (!user.isLogin()) {
									startActivity(new Intent(RingDDApp
											.getContext(),
											UserLoginActivity.class));
									return;
								}
								// Blocking asks for confirmation first, and only the positive
								// button sends the blacklist request naming the comment's author
								// as tuid.
								AlertDialog.Builder dlg = new AlertDialog.Builder(
										CommentActivity.this);
								dlg.setMessage("确定屏蔽该用户发言？");
								dlg.setNegativeButton("再想想",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dlg.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HttpRequestUtil
														.requestAsync(
																"blacklist",
																"&rid="
																		+ rid
																		+ "&tuid="
																		+ comment.uid
																		+ (comment.islyric == 1 ? "&from=lyric"
																				: ""),
																new HttpRequestUtil.ResultCallback() {
																	@Override
																	public void onSuccess(String responseCode) {
																		Logger.log(TAG, "blacklist user:" + responseCode);
																		ToastUtil.show("操作成功");
																	}

																	@Override
																	public void onError(String errorCode, String errorMsg) {
																		Logger.log(TAG, "blacklist user error");
																		ToastUtil.show("操作失败");
																	}
																});
											}
										});
								dlg.show();
							}
						});
				if (comment.islyric == 1)
					((TextView) view.findViewById(R.id.del_all_comment))
							.setText("删除该用户所有歌词");
				// 删除用户所有评论
				view.findViewById(R.id.del_all_comment).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (choiceDialog != null) {
									choiceDialog.dismiss();
								}
								if (!user.isLogin()) {
									startActivity(new Intent(RingDDApp
											.getContext(),
											UserLoginActivity.class));
									return;
								}

								AlertDialog.Builder dlg = new AlertDialog.Builder(
										CommentActivity.this);
								// The confirmation names lyrics or comments according to the entry
								// type, matching the button label set above.
								dlg.setMessage("确定删除该用户所有"
										+ (comment.islyric == 1 ? "歌词？"
												: "评论？"));
								dlg.setNegativeButton("再想想",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dlg.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HttpRequestUtil
														.requestAsync(
																"admindelcomment",
																"&rid="
																		+ rid
																		+ "&tuid="
																		+ comment.uid
																		+ (comment.islyric == 1 ? "&from=lyric"
																				: ""),
																new HttpRequestUtil.ResultCallback() {
																	@Override
																	public void onSuccess(String responseCode) {
																		Logger.log(TAG, "del user all comment:" + responseCode);
																		ToastUtil.show("删除成功");
																	}

																	@Override
																	public void onError(String errorCode, String errorMsg) {
																		Logger.log(TAG, "del user all comment error");
																		ToastUtil.show("删除失败");
																	}
																});
											}
										});
								dlg.show();
							}
						});

			} else {
				// 没有该权限就隐藏该按钮
				view.findViewById(R.id.blacklist).setVisibility(View.GONE);
				view.findViewById(R.id.del_all_comment).setVisibility(
						View.GONE);
			}

			// The dialog is built last, after every button's visibility and handler is set, and
			// stored in choiceDialog so the handlers can dismiss it.
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
					CommentActivity.this);
			choiceDialog = builder.setView(view).create();
			choiceDialog.show();

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Any non-empty text, whitespace included, turns the button green and enables posting;
			// clearing the box after a post disables it again.
			if (arg0 != null && arg0.length() > 0) {
				commitBtn.setTextColor(getResources().getColor(R.color.text_green));
				canCommit = true;
			} else {
				commitBtn.setTextColor(getResources().getColor(R.color.text_gray));
				canCommit = false;
			}
		}
	};

	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean arg1) {
			Logger.log(TAG, "EditText has focus:" + arg1);
			// Losing focus restores DEFAULT_HINT, which turns a pending reply back into a new
			// comment at the next commit.
			if (!arg1)
				commentEdit.setHint(DEFAULT_HINT);
		}
	};

	/**
	 * 发表评论
	 * 
	 * @param msg
	 *            发表的评论内容
	 * @param tmsg
	 *            被回复的评论内容
	 * @param tcid
	 *            被回复的cid
	 * @param tuid
	 *            被回复的用户id
	 * @param ruid
	 *            铃声所属用户的id
	 */

	private void postComment(String msg, String tmsg, String tcid, String tuid,
							 String ruid) {
		// The post carries userData.ddid, so without a loaded profile it shows a failure toast and
		// sends nothing.
		if (userData == null) {
			ToastUtil.show("发表失败");
			return;
		}
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		// A logged-out viewer goes to the login screen, and the typed text stays in the box.
		if (!user.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		lastComment = msg;
		JSONObject json = new JSONObject();
		try {
			json.put("rid", rid);
			json.put("ruid", ruid);
			json.put("uid", user.getUid());
			json.put("tuid", tuid);
			json.put("ddid", userData.ddid);
			json.put("tcid", tcid);
			json.put("comment", msg);
			json.put("tcomment", tmsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "post comment json:" + json.toString());
		// Clearing the text disables the commit button through textWatcher, and clearFocus
		// restores the default hint through focusChangeListener, before the request has returned.
		hideKeyboard(commentEdit, CommentActivity.this);
		commentEdit.clearFocus();
		commentEdit.setText("");
		HttpRequestUtil.requestAsyncPost(
				"comment",
				"&rid=" + rid,
				json,
				new HttpRequestUtil.ResultCallback() {
					@Override
					public void onSuccess(String responseCode) {
						Logger.log(TAG, "commitcomment success, res:"
								+ responseCode);
						PostResult res = parseResult(responseCode);
						// A "success" result makes every comment observer refresh; any other
						// result shows the server's msg, or the message from parseResult's
						// fallback.
						if (res.isSuccess()) {
							ToastUtil.show("发表成功");
							EventCenter
									.getInstance()
									.notifyObservers(
											ObserverType.OBSERVER_COMMENT,
											new EventCenter.ObserverCallback<CommentListener>() {

												@Override
												public void call() {
													listener.onCommentsRefresh();
												}
											});
						} else {
							ToastUtil.show("" + res.message);
						}
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
						Logger.log(TAG, "commitcomment error");
						ToastUtil.show("发表失败");
					}
				});
	}

	private PostResult parseResult(String response) {
		// Reads the first JSON value: an object yields its result and msg fields, with missing
		// fields becoming empty strings through optString, while a non-object or malformed text
		// yields result "failed". For example {"result":"success","msg":"ok"} succeeds and [1]
		// fails.
		JSONTokener jsonTokener = new JSONTokener(response);
		JSONObject jsonObj;
		try {
			Object value = jsonTokener.nextValue();
			if (value instanceof JSONObject) {
				jsonObj = (JSONObject) value;
				PostResult result = new PostResult();
				result.message = jsonObj.optString("msg");
				result.result = jsonObj.optString("result");
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new PostResult("failed", "发表失败!");
	}

	/**
	 * Both fields start empty, and isSuccess needs result to be exactly "success", so a response
	 * without a result field never counts as success.
	 */
	private class PostResult {
		String result = "";
		String message = "";

		public PostResult(){}

		public PostResult(String result, String message) {
			this.message = message;
			this.result = result;
		}

		public boolean isSuccess() {
			return "success".equals(result);
		}
	}

	/**
	 * 加载用户信息
	 * 
	 * @param tuid
	 */
	private void loadUserInfo(final String tuid, final boolean isMine) {
		// Fetches tuid's profile; a parse failure or a request error leaves userData null and is
		// reported as an analytics event.
		HttpRequestUtil.requestAsync("getuserinfo",
				"&tuid=" + tuid,
				new HttpRequestUtil.ResultCallback() {
					@Override
					public void onSuccess(String responseCode) {
						Logger.log(TAG, "userinfo:" + responseCode);
						UserData user = ListContentParser.parseUserData(responseCode);
						if (user != null) {
							userData = user;
							showUserInfo(user);
						} else {
							Logger.log(TAG, "user 解析失败");
							MobclickAgent.onEvent(CommentActivity.this,
									"comment_get_user_info",
									"data parse fail");
						}
						// The message-center reply setup waits for this callback: it follows any
						// successful response, even one that fails to parse, and an error response
						// never schedules it.
						if (replyMessage != null) {
							handler.sendEmptyMessageDelayed(MSG_SHOW_REPLY, 20);
						}
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
						Logger.log(TAG, "user 信息获取失败");
						MobclickAgent.onEvent(CommentActivity.this,
								"comment_get_user_info",
								(StringUtils.isEmpty(tuid) ? "null" : tuid));
					}
				}
		);
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo(UserData user) {
		followNum = user.followingNum;
		fansNum = user.followerNum;
		Logger.log(TAG, "fansNum:" + fansNum + ", followNum:" + followNum);
		userNameTv.setText(user.userName);
		// Negative counts leave the count views as they were.
		if (user.followerNum >= 0) {
			fansTv.setText("" + user.followerNum);
		}
		if (user.followingNum >= 0) {
			followTv.setText("" + user.followingNum);
		}
		if (!StringUtils.isEmpty(user.headUrl)) {
			ImageLoader.getInstance().displayImage(user.headUrl,
					headIv, ImageOptions.getInstance()
							.getDisplayOptions());
		}
		// Without a ddid the id view becomes INVISIBLE, so it keeps its space in the layout.
		if (!StringUtils.isEmpty(user.ddid)) {
			userIdTv.setText("多多ID: " + user.ddid);
		} else {
			userIdTv.setVisibility(View.INVISIBLE);
		}

		if (!StringUtils.isEmpty(user.sex)) {
			// Three known values pick an icon, any other non-empty value hides the icon, and an
			// empty value leaves the inflated icon as it is.
			switch (user.sex) {
				case "男":
					sexIv.setImageResource(R.drawable.icon_boy);
					break;
				case "女":
					sexIv.setImageResource(R.drawable.icon_girl);
					break;
				case "保密":
					sexIv.setImageResource(R.drawable.icon_sex_secket);
					break;
				default:
					sexIv.setVisibility(View.GONE);
			}
		}
		// On the owner's own page the follow label is left unchanged; otherwise it mirrors the
		// followed flag, which getSpeedX later reads back.
		if (!isSelf) {
			if (user.followed)
				followBtn.setText(followedText);
			else
				followBtn.setText(followText);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.back:
				hideKeyboard(commentEdit, CommentActivity.this);
				finish();
				break;
			case R.id.btn_commit:
				// A post must pass these checks in order, and the first failure stops it:
				// non-empty text, text different from lastComment, PhoneUtil.isCommentRepeated
				// false, and PhoneUtil.isCommentIntervalOk true for the current time.
				if (!canCommit)
					break;
				String msg = commentEdit.getText().toString();
				if (StringUtils.isEmpty(msg)) {
					ToastUtil.show("请留下您的评论再发表吧！");
					break;
				}

				// 相同内容不允许发布
				if (msg.equals(lastComment)) {
					Logger.log(TAG, "相同的评论不能多次提交");
					ToastUtil.show("相同的评论不能多次提交哈！");
					break;
				} else {
					// 计算这次评论和上次评论的字符偏移，避免使用同一内容进行发布
					if (PhoneUtil.isCommentRepeated(msg)) {
						Logger.log(TAG, "相同的评论，计算字符偏移返回true");
						ToastUtil.show("相同的评论不能多次提交哈！");
						break;
					}
				}
				if (!PhoneUtil.isCommentIntervalOk(System.currentTimeMillis())) {
					Logger.log(TAG, "两次评论间隔时间太短");
					ToastUtil.show("您提交评论太频繁了，请过一会儿再试试");
					break;
				}

				// The hint picks the target: DEFAULT_HINT posts a new comment with tuid as ruid; a
				// message-center reply uses that message's ruid, and a reply to a listed comment
				// uses tuid. If the hint differs but neither target is set, nothing is posted.
				if (commentEdit.getHint().equals(DEFAULT_HINT)) {
					Logger.log(TAG, "发表新评论, msg:" + msg);
					postComment(msg, "", "", "", tuid);
				} else if (replyMessage != null) {
					Logger.log(TAG, "回复评论, 来自我的关注， 回复：" + replyMessage.name
							+ ", msg:" + msg);
					postComment(msg, replyMessage.comment, replyMessage.cid, replyMessage.uid, replyMessage.ruid);
				} else if (replyComment != null) {
					Logger.log(TAG, "回复评论, 回复：" + replyComment.name + ", msg:" + msg);
					postComment(msg, replyComment.comment, replyComment.cid, replyComment.uid, tuid);
				}
				break;
			case R.id.btn_follow:
				// On the owner's own page the follow click is ignored.
				if (isSelf)
					return;
				getSpeedX();
				break;
			case R.id.tv_follow_hint:
			case R.id.user_follow:
				// Both counts are passed along with tuid; they are 0 until the profile has loaded.
				intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
				intent.putExtra("type", "follow");
				intent.putExtra("tuid", tuid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
				break;
			case R.id.tv_fans_hint:
			case R.id.user_fans:
				intent = new Intent(RingDDApp.getContext(),
						FollowAndFansActivity.class);
				intent.putExtra("type", "fans");
				intent.putExtra("tuid", tuid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
				break;
			case R.id.user_head:
			case R.id.userinfo_layout:
				intent = new Intent(RingDDApp.getContext(),
						UserMainPageActivity.class);
				intent.putExtra("tuid", tuid);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 是否正在请求关注/取消关注
	 */
	private boolean isRequesting;

	/**
	 * 关注和取消按钮事件
	 */
	private void getSpeedX() {
		// Follow and unfollow share one parameter string: tuid plus the viewer's URL-encoded user
		// name and head picture URL.
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		if (user.isLogin()) {
			String followState = followBtn.getText().toString();
			UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
			String username = userInfo.getUserName();
			String nurl = userInfo.getHeadPic();
			final String tuid = this.tuid;
			String param = "&tuid=" + tuid + "&username="
					+ HttpRequestUtil.urlEncode(username) + "&headurl="
					+ HttpRequestUtil.urlEncode(nurl);
			// isRequesting blocks a second follow or unfollow until the pending request calls
			// back, and the callbacks clear it.
			if (isRequesting) {
				Logger.log(TAG, "isRequesting, return");
				return;
			}
			isRequesting = true;
			// The current label picks the request: followText sends follow, and any other label
			// sends unfollow, whether it is unfollowText after a follow or followedText from the
			// profile.
			if (followText.equals(followState)) {
				HttpRequestUtil.requestAsync("follow",
						param,
						new HttpRequestUtil.ResultCallback() {
							@Override
							public void onSuccess(String responseCode) {
								try {
									Gson gson = new Gson();
									HttpJsonRes res = gson.fromJson(responseCode, HttpJsonRes.class);
									// A follow counts only when the Gson-parsed result is
									// "success": the label then becomes unfollowText and tuid
									// joins the local following set; otherwise the server's msg is
									// shown.
									if (res.getResult().equals("success")) {
										followBtn.setText(unfollowText);
										ToastUtil.show("关注成功");
										ModMgr.getUserInfoMgr().addFollowing(tuid);
									} else {
										ToastUtil.show(res.getMsg());
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								isRequesting = false;
							}

							@Override
							public void onError(String errorCode, String errorMsg) {
								ToastUtil.show("关注失败");
								isRequesting = false;
							}
						}
				);
			} else {
				HttpRequestUtil.requestAsync(
						"unfollow",
						param,
						new HttpRequestUtil.ResultCallback() {
							@Override
							public void onSuccess(String responseCode) {
								// Unfollow treats any successful response as done without parsing
								// it, and removes tuid from the local following set.
								followBtn.setText(followText);
								ToastUtil.show("取消关注成功");
								isRequesting = false;
								ModMgr.getUserInfoMgr().removeFollowing(tuid);
							}

							@Override
							public void onError(String errorCode, String errorMsg) {
								ToastUtil.show("取消失败");
								isRequesting = false;
							}
						}
				);
			}
		} else {
			// Logged-out viewers are sent to login and no request is made.
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}
}
