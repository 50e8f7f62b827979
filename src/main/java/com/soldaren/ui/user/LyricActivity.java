/*
 * Shows the comment list for the item whose `rid` comes from the app-wide extra
 * `upload_lyric_commentdata`, using a `DDListFragment` backed by a `CommentList`. While the
 * activity exists it listens for comment events, and each `onCommentAdded` that arrives in the
 * foreground opens a choice dialog. That dialog offers copy, delete (comment owner or super user),
 * blacklist and delete-all (super user only), and each of those fires an asynchronous request
 * keyed by the same `rid`. The upload button opens `LyricUploadActivity`, which reads the same
 * extra.
 */
package com.soldaren.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.CommentListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.CommentList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;

public class LyricActivity extends SlidingActivity implements View.OnClickListener {
	private static final String TAG = "LyricActivity";
	/**
	 * Read once in `onCreate` from the shared app extra; its `rid` scopes both the list and every
	 * moderation request below.
	 */
	private CommentData commentData;
	/**
	 * Set in `onResume` and cleared in `onPause`, so the comment observer can drop events that
	 * arrive while the screen is not in front.
	 */
	private boolean isResumed;
	/**
	 * Holds the most recently built choice dialog; every action inside it dismisses it before
	 * doing its work, and each new `onCommentAdded` replaces it.
	 */
	private CustomDialog commentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lyric);

		// `LyricUploadActivity` reads the same key, so both screens work on the same `rid`.
		commentData = (CommentData) RingDDApp.getInstance().getExtra("upload_lyric_commentdata");

		DDListFragment listFrag = new DDListFragment();
		Bundle args = new Bundle();
		// The adapter choice is passed as the fragment argument `adapter_type` with value
		// `comment_list_adapter`.
		args.putString("adapter_type", "comment_list_adapter");
		listFrag.setArguments(args);
		CommentList list = new CommentList(commentData.rid, true);
		listFrag.setDataList(list);

		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.lyric_layout, listFrag);
		ft.commit();

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload_lyric).setOnClickListener(this);

		// Registered here and removed in `onDestroy`, so the listener is added and removed exactly
		// once per activity instance.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public void finish() {
		super.finish();
		// No enter animation (0) and a slide-out-to-the-right exit; both `onSwipeRight` and the
		// back button go through this.
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	public void onSwipeLeft() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.upload_lyric:
				Intent intent = new Intent(RingDDApp.getContext(), LyricUploadActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Only `onCommentAdded` does anything; refresh, delete and update events are ignored by this
	 * screen.
	 */
	private CommentListener commentObserver = new CommentListener() {
		@Override
		public void onCommentsRefresh() {
		}

		@Override
		public void onCommentAdded(final CommentData comment) {
			// Events that arrive while paused are dropped, so no dialog is created on a background
			// activity.
			if (!isResumed) {
				return;
			}
			final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
			View root = LayoutInflater.from(LyricActivity.this).inflate(R.layout.comment_click_choice, null, false);

			// The shared `comment_click_choice` layout is reused; answer, share and complain are
			// hidden here and copy is always shown.
			root.findViewById(R.id.answer_comment).setVisibility(View.GONE);
			root.findViewById(R.id.share_comment).setVisibility(View.GONE);
			root.findViewById(R.id.copy_comment).setVisibility(View.VISIBLE);
			root.findViewById(R.id.copy_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentDialog != null) {
						commentDialog.dismiss();
					}
					// API 11+ uses `android.content.ClipboardManager`; older devices use the
					// `android.text` variant, and both just receive the comment text.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager clipboard =
								(android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(comment.comment);
					} else {
						android.text.ClipboardManager clipboard =
								(android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(comment.comment);
					}
					ToastUtil.show("已复制到剪贴板");
				}
			});

			root.findViewById(R.id.complain).setVisibility(View.GONE);

			final View delComment = root.findViewById(R.id.del_comment);
			// For a lyric entry (`islyric == 1`) the delete label is changed; visibility is
			// decided separately below.
			if (comment.islyric == 1) {
				((TextView) delComment).setText("删除歌词");
			}
			// Delete is offered only when the logged-in uid equals the comment's uid, or the user
			// is a super user.
			if (info.getUid().equals(comment.uid) || info.isSuperUser()) {
				delComment.setVisibility(View.VISIBLE);
				delComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commentDialog != null) {
							commentDialog.dismiss();
						}

						// Without a login the user is sent to the login screen and no request is
						// sent.
						if (!info.isLogin()) {
							Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
							startActivity(intent);
							return;
						}
						String extraParam = "";
						if (info.isSuperUser()) {
							extraParam = "&superuser=1";
						}
						// The query is assembled from parts, e.g. rid R, cid C, super user, lyric
						// → `&rid=R&cid=C&superuser=1&from=lyric`. Success and error only log and
						// toast; the list is not updated here.
						HttpRequestUtil.requestAsync("delcomment", "&rid=" + commentData.rid + "&cid=" + comment.cid
								+ extraParam + (comment.islyric == 1 ? "&from=lyric" : ""), new HttpRequestUtil.ResultCallback() {
							@Override
							public void onSuccess(String response) {
								Logger.d(TAG, "del comment:" + response);
								ToastUtil.show("删除成功");
							}

							@Override
							public void onError(String code, String errMsg) {
								Logger.d(TAG, "del comment error");
								ToastUtil.show("删除失败");
							}
						});
					}
				});
			} else {
				delComment.setVisibility(View.GONE);
			}

			final View blacklist = root.findViewById(R.id.blacklist);
			// The blacklist entry stays visible only for super users.
			if (!info.isSuperUser()) {
				blacklist.setVisibility(View.GONE);
			}
			root.findViewById(R.id.blacklist).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentDialog != null) {
						commentDialog.dismiss();
					}

					if (!info.isLogin()) {
						Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
						startActivity(intent);
						return;
					}

					//构造一个alert dialog
					new AlertDialog.Builder(LyricActivity.this)
							.setMessage("确定屏蔽该用户发言？")
							.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Targets the comment's author through `tuid`, adding
									// `&from=lyric` for lyric entries.
									HttpRequestUtil.requestAsync("blacklist", "&rid=" + commentData.rid
											+ "&tuid=" + comment.uid + (comment.islyric == 1 ? "&from=lyric" : ""), new HttpRequestUtil.ResultCallback() {
										@Override
										public void onSuccess(String response) {
											Logger.d(TAG, "blacklist user:" + response);
											ToastUtil.show("操作成功");
										}

										@Override
										public void onError(String code, String errMsg) {
											Logger.d(TAG, "blacklist user error");
											ToastUtil.show("操作失败");
										}
									});
								}
							}).show();
				}
			});

			// The label is set first; the super-user check below decides whether the entry is
			// shown at all.
			if (comment.islyric == 1) {
				((TextView) root.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
			}
			View del_all_comment = root.findViewById(R.id.del_all_comment);
			if (!info.isSuperUser()) {
				del_all_comment.setVisibility(View.GONE);
			}
			root.findViewById(R.id.del_all_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentDialog != null) {
						commentDialog.dismiss();
					}

					if (!info.isLogin()) {
						Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
						startActivity(intent);
						return;
					}
					//构造一个alert dialog
					new AlertDialog.Builder(LyricActivity.this)
							.setMessage("确定删除该用户所有" + (comment.islyric == 1 ? "歌词？" : "评论？"))
							.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Same shape as the blacklist request but sent to
									// `admindelcomment`, removing every entry from that `tuid`
									// under this `rid`.
									HttpRequestUtil.requestAsync("admindelcomment", "&rid=" + commentData.rid
											+ "&tuid=" + comment.uid + (comment.islyric == 1 ? "&from=lyric" : ""), new HttpRequestUtil.ResultCallback() {
										@Override
										public void onSuccess(String response) {
											Logger.d(TAG, "del user all comment:" + response);
											ToastUtil.show("删除成功");
										}

										@Override
										public void onError(String code, String errMsg) {
											Logger.d(TAG, "del user all comment error");
											ToastUtil.show("删除失败");
										}
									});
								}
							}).show();
				}
			});

			// A new dialog is built for each added comment, and the field now points at it so the
			// handlers above can dismiss it.
			commentDialog = new CustomDialog.AlertDialogBuilder(LyricActivity.this)
					.setView(root)
					.create();
			commentDialog.show();
		}

		@Override
		public void onCommentDeleted(CommentData comment) {
		}

		@Override
		public void onCommentUpdated(CommentData comment) {
		}
	};
}
