/*
 * Feeds a list view with comment rows and, when ads are enabled, places ad rows among them; until
 * the comment list reaches the content state it shows a single loading or failure row instead.
 * getCount, getItemViewType and toDataIndex all use adStartPosition and adInterval, so they agree
 * on where ad slots are. getView picks the row type, maps each comment row back to its comment
 * index, and binds either a comment or an ad. setData must supply a CommentList before rows are
 * drawn, and commentObserver receives refresh events from registerObserver until
 * unregisterObserver. Upvotes are stored locally in preferences and sent to the server without
 * waiting for the reply.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.CommentListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.data.AdItem;
import com.soldaren.mod.ad.FeedAdLoader.FeedAdItem;
import com.soldaren.mod.list.CommentList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.user.LyricActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.MarketInstaller;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UpdateDownloadTask;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseListAdapter {
	private static final String TAG = "CommentListAdapter";
	private Context context;
	private CommentList commentList;
	private boolean showAll;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * getView uses it to start the loading animation.
	 */
	private Handler handler;
	// 具有广告item时，广告的缓存，保证列表刷新时不需要重新计算广告item
	private Map<Integer, FeedAdItem> feedAdCache;
	// 是否有广告，默认false
	private boolean hasFeedAd = false;
	// 广告每一项的步长
	private int adInterval = 8;
	// 广告第一项的位置
	private int adStartPosition = 3;
    /**
     * Expansion state of the main comment text, keyed by list position; passed to
     * ExpandableTextView.setText together with the position of the row being bound.
     */
    private SparseBooleanArray commentExpanded;
    /**
     * Same as commentExpanded, but for the quoted text of the comment being replied to.
     */
    private SparseBooleanArray tcommentExpanded;
    /**
     * When set, binding a lyric comment resets key 0 of commentExpanded to collapsed.
     */
    private boolean showLyricTag;

    /**
     * Only the refresh callback does anything: it reloads the list and puts this adapter back into
     * the loading row. Added, deleted and updated comments are ignored here.
     */
    private CommentListener commentObserver = new CommentListener () {
		@Override
		public void onCommentsRefresh() {
			// A refresh can arrive before setData, when there is no list to reload.
			if (commentList != null) {
				commentList.reloadData();
				setListState(ListState.LIST_LOADING);
			}
		}

		@Override
		public void onCommentAdded(CommentData comment) {

		}

		@Override
		public void onCommentDeleted(CommentData comment) {

		}

		@Override
		public void onCommentUpdated(CommentData comment) {

		}
	};

	public CommentListAdapter(Context context) {
		this.context = context;
		this.handler = new Handler();
		showAll = false;
		feedAdCache = new HashMap<>();
        commentExpanded = new SparseBooleanArray();
        tcommentExpanded = new SparseBooleanArray();
    }

	/**
	 * @param showAll 是否是显示所有评论
	 */
	public CommentListAdapter(Context context, boolean showAll) {
		this.context = context;
		this.handler = new Handler();
		this.showAll = showAll;
		feedAdCache = new HashMap<>();
        commentExpanded = new SparseBooleanArray();
        tcommentExpanded = new SparseBooleanArray();
	}

	@Override
	public void setAdEnabled(boolean enabled) {
		// This also changes getViewTypeCount, from three row types to four.
		this.hasFeedAd = enabled;
	}

	public void setShowLyricTag(boolean showlyric) {
	    this.showLyricTag = showlyric;
    }

	@Override
	public void setData(DDList list) {
		// Because of the cast, any list passed here must be a CommentList; any other type throws
		// ClassCastException.
		commentList = (CommentList) list;
	}

	@Override
	public void registerObserver() {
		// After this call, refresh events reach commentObserver until unregisterObserver is
		// called.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
	}

	@Override
	public void unregisterObserver() {
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
	}

	@Override
	public int getCount() {
		if (null != commentList) {
			if (listState == ListState.LIST_CONTENT) {
				//开启广告模式
				if (hasFeedAd) {
					// With fewer than three comments, no ad is shown at all.
					if (commentList.size() >= adStartPosition) {
						// One ad goes at adStartPosition, then one more after every seven
						// comments, but an ad is counted only once a comment follows it. With 3
						// comments: 3 + 0/7 + 1 = 4 rows, with the ad at index 2. With 10: 10 +
						// 7/7 + 1 = 12 rows, with ads at 2 and 10. With 9: 9 + 6/7 + 1 = 10 rows,
						// so there is no ad at 10.
						return commentList.size() + (commentList.size() - adStartPosition) / (adInterval - 1) + 1;
					} else {
						return commentList.size();
					}
				} else {
					return commentList.size();
				}
			} else {
				return 1; // 加载中或加载失败
			}
		} else {
			// With no list yet, the list view shows no rows.
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (null != commentList) {
			return commentList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isUpvoted(CommentData data) {
		// Voted cids are stored as one "|"-separated string, and an empty string means no votes.
		// A cid counts only as a whole entry of that string.
		String votedlist = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
		// Example: with "12|34" stored, cid "3" searches "|12|34|" for "|3|" and finds nothing,
		// while cid "34" matches.
		return ("|" + votedlist + "|").contains("|" + data.cid + "|");
	}

	/**
	 * Appends the cid without checking for duplicates. The only caller, the vote click handler,
	 * saves only after isUpvoted has returned false.
	 */
	private void saveUpvote(CommentData data) {
		String votedlist = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
		if (votedlist.equals("")) {
			votedlist = data.cid;
		} else {
			votedlist = votedlist + "|" + data.cid;
		}
		PrefsUtils.putStringApply(RingDDApp.getContext(), "upvote_comment_list", votedlist);
	}

	/**
	 * getView时的pos，不是commentList中数据的实际pos，若有广告，则需要计算
	 */
	private int toDataIndex(int position) {
		int dataPos = -1;
		if (hasFeedAd) {
			// Rows before the first ad slot map to comments one to one.
			if (position+1 < adStartPosition) {
				dataPos = position;
			} else {
				// Counts the ad slots at or before this position. Example with start 3 and
				// interval 8: position 3 gives 1/8 + 1 = 1 ad, so comment 2; position 11 gives 9/8
				// + 1 = 2 ads, so comment 9. Only comment rows reach this method, never ad
				// positions.
				int adCount = (position + 1 - adStartPosition) / adInterval + 1;
				dataPos = position - adCount;
			}
		} else {
			dataPos = position;
		}
		return dataPos;
	}

	@Override
	public int getViewTypeCount() {
		// Type 3 (ad) exists only while ads are enabled. Types 0, 1 and 2 are comment, loading and
		// failure.
		return hasFeedAd?4:3;
	}

	@Override
	public int getItemViewType(int position) {
		switch (listState) {
			case LIST_CONTENT:
				// Ad slots are positions 2, 10, 18 and so on, where position + 1 equals
				// adStartPosition plus a multiple of adInterval. This must stay in step with
				// getCount and toDataIndex.
				if (hasFeedAd && position + 1 >= adStartPosition && (position + 1 - adStartPosition) % adInterval == 0) {
					return 3;
				} else {
					return 0;
				}
			case LIST_FAILED:
				return 2;
			default:
				return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		switch (viewtype) {
			case 3:	// 广告
				if (convertView == null) {
					convertView = LayoutInflater.from(context)
							.inflate(R.layout.listitem_feed_ad_comment, parent, false);
					// The tag marks the view as an ad row, so a recycled view of another kind can
					// be detected below.
					convertView.setTag(R.id.list_item_tag_key, "ad_tag");
				} else {
					// 如果不是频繁增删列表项，则ad_tag不会被清除，以下判断可以保证视图类型复用的正确性
					Object tag = convertView.getTag(R.id.list_item_tag_key);
					// A recycled view with no tag at all is reused as it is.
					if (tag != null && !tag.toString().equals("ad_tag")) {
						Logger.d(TAG, "View type is ad , but tag is not ad tag");
						convertView = LayoutInflater.from(context)
								.inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "ad_tag");
					}
				}
				bindAdView(position, convertView);
				break;
			case 2: // 网络连接失败
				// Failure and loading rows are always inflated afresh, and convertView is ignored.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_failed, parent, false);
				// Makes the placeholder a square as wide as the screen, but only when the screen
				// width is known.
				if (ScreenUtils.getScreenWidth() > 0) {
					AbsListView.LayoutParams params;
					params = (AbsListView.LayoutParams) convertView.getLayoutParams();
					params.width = ScreenUtils.getScreenWidth();
					params.height = ScreenUtils.getScreenWidth();
					convertView.setLayoutParams(params);
				}
				convertView.findViewById(R.id.network_fail_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching to loading first replaces the failure row with the spinner
						// before the request starts.
						setListState(ListState.LIST_LOADING);
						commentList.retrieveData();
					}
				});
				break;
			case 1:
				// 绑定视图
				convertView = LayoutInflater.from(context).inflate(R.layout.list_loading, parent, false);
				if (ScreenUtils.getScreenWidth() > 0) {
					AbsListView.LayoutParams params;
					params = (AbsListView.LayoutParams) convertView.getLayoutParams();
					params.width = ScreenUtils.getScreenWidth();
					params.height = ScreenUtils.getScreenWidth();
					convertView.setLayoutParams(params);
				}
				final ImageView loadImg = (ImageView) convertView.findViewById(R.id.loading);
				final AnimationDrawable animation = (AnimationDrawable) loadImg.getBackground();

				// The start is posted instead of called directly, so it runs on a later turn of
				// the message loop, after this row has been returned to the list.
				handler.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
				break;
			case 0: // normal
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_comment, parent, false);
				}

				final ImageView headImage = (ImageView) ViewFinder.findView(convertView, R.id.user_head);
				final TextView userName = (TextView) ViewFinder.findView(convertView, R.id.user_name);
				final TextView createTime = (TextView) ViewFinder.findView(convertView, R.id.create_time);
				final TextView voteNum = (TextView) ViewFinder.findView(convertView, R.id.vote_num);
				final TextView zanText = (TextView) ViewFinder.findView(convertView, R.id.tv_zan);
				final TextView artist = (TextView) ViewFinder.findView(convertView, R.id.artist);
				final TextView ringName = (TextView) ViewFinder.findView(convertView, R.id.ring_name);
				final Button btnUploadLyric = (Button) ViewFinder.findView(convertView, R.id.btn_upload_lyric);
                final Button btnUploadLyric2 = (Button) ViewFinder.findView(convertView, R.id.btn_upload_lyric2);
				final TextView tvMoreLyric = (TextView) ViewFinder.findView(convertView, R.id.tv_more_lyric);
				final RelativeLayout layoutUserInfo = (RelativeLayout) ViewFinder.findView(convertView, R.id.user_info_layout);
				final LinearLayout layoutComment = (LinearLayout) ViewFinder.findView(convertView, R.id.comment_layout);
				final RelativeLayout layoutTitle = (RelativeLayout) ViewFinder.findView(convertView, R.id.title_layout);
				final View bottomdivider = ViewFinder.findView(convertView, R.id.bottom_divider);
                final ExpandableTextView tcommentExpandTextView = (ExpandableTextView) ViewFinder.findView(convertView, R.id.tcomment_expand_text_view);
                final ExpandableTextView commentExpandTextView = (ExpandableTextView) ViewFinder.findView(convertView, R.id.comment_expand_text_view);
				TextViewFixTouchConsume expandText = (TextViewFixTouchConsume) tcommentExpandTextView.findViewById(R.id.expandable_text);
				TextViewFixTouchConsume expandText2 = (TextViewFixTouchConsume) commentExpandTextView.findViewById(R.id.expandable_text);
				final TextView categoryText = (TextView) ViewFinder.findView(convertView, R.id.comment_catetory);
				final ImageView upvoteImage = (ImageView) ViewFinder.findView(convertView, R.id.tv_upvote);

				// 获得将要显示的评论数据
				final CommentData data = (CommentData) commentList.get(toDataIndex(position));

                // head image
                if (!StringUtils.isEmpty(data.head_url)) {
                    ImageLoader.getInstance().displayImage(data.head_url, headImage, ImageOptions.getInstance().getAvatarOptions());
                }

                // header
				if (data.islyric == 1) {
					// 歌词可上传状态
					if (data.lyricok == -1) {
						// For a lyric entry with lyricok -1, the whole row shrinks to the upload
						// button. Every other branch restores the views hidden here, which matters
						// because rows are recycled.
						headImage.setVisibility(View.GONE);
						layoutUserInfo.setVisibility(View.GONE);
						layoutComment.setVisibility(View.GONE);
						bottomdivider.setVisibility(View.GONE);
                        btnUploadLyric2.setVisibility(View.VISIBLE);
						layoutTitle.setVisibility(View.GONE);
						btnUploadLyric2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Logger.d(TAG, "upload lyric ");
                                // The resource id is taken from the list. The comment reaches the
                                // upload screen through an app-wide extra, not through the intent.
                                data.rid = commentList.getResourceId();
                                RingDDApp.getInstance().putExtra("upload_lyric_commentdata", data);
								Intent intent = new Intent(RingDDApp.getContext(), LyricUploadActivity.class);
								context.startActivity(intent);
							}
						});
					} else {
					    if (showLyricTag) {
                            // Resets key 0 of commentExpanded, the expansion state of the row at
                            // position 0, to collapsed on every bind of such a row.
                            commentExpanded.put(0, false);
                        }
						headImage.setVisibility(View.VISIBLE);
						layoutUserInfo.setVisibility(View.VISIBLE);
						layoutComment.setVisibility(View.VISIBLE);
						bottomdivider.setVisibility(View.VISIBLE);
                        btnUploadLyric2.setVisibility(View.GONE);
						layoutTitle.setVisibility(View.VISIBLE);
						artist.setText("歌手：" + data.artist);
						artist.setVisibility(View.VISIBLE);
						ringName.setText("歌名：" + data.songname);
						ringName.setVisibility(View.VISIBLE);
					}
				} else {
					// Non-lyric rows hide the singer and song name lines that a recycled lyric row
					// may have shown.
					headImage.setVisibility(View.VISIBLE);
					layoutUserInfo.setVisibility(View.VISIBLE);
					layoutComment.setVisibility(View.VISIBLE);
					bottomdivider.setVisibility(View.VISIBLE);
                    btnUploadLyric2.setVisibility(View.GONE);
					layoutTitle.setVisibility(View.VISIBLE);
					artist.setVisibility(View.GONE);
					ringName.setVisibility(View.GONE);
				}
                // Tapping the avatar opens that user's page, passing the comment's uid as "tuid".
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                        intent.putExtra("tuid", data.uid);
                        context.startActivity(intent);
                    }
                });

                userName.setText(data.name);

				// A new formatter is made for each bind. When the text does not match the pattern,
				// the raw string is shown instead of the formatted time.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d = format.parse(data.createtime);
					createTime.setText(PhoneUtil.formatTime(d));
				} catch (ParseException e) {
					e.printStackTrace();
					createTime.setText(data.createtime);
				}

				// A positive count replaces the placeholder label; zero or less shows the label
				// with an empty count.
				if (data.upvote > 0) {
					voteNum.setText("" + data.upvote);
					zanText.setVisibility(View.GONE);
				} else {
					voteNum.setText("");
					zanText.setVisibility(View.VISIBLE);
				}

				// The icon and count colour reflect the locally stored vote, not any server state.
				if (isUpvoted(data)) {
					upvoteImage.setImageResource(R.drawable.icon_upvote_pressed);
					voteNum.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.duoshow_comment_zan_text_color));
				} else {
					upvoteImage.setImageResource(R.drawable.icon_upvote_normal);
					voteNum.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_gray));
				}
				ViewFinder.findView(convertView, R.id.vote_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A cid can be voted only while it is absent from the saved list. The
						// count is raised and saved locally and the list is redrawn, and only then
						// is the request sent. Its reply is only logged, so after a failed request
						// the local count and the stored vote stay as they are.
						if (!isUpvoted(data)) {
							Logger.d(TAG, "顶评论， comment：" + data.comment + ", cid:" + data.cid);
							data.upvote++;
							saveUpvote(data);
							notifyDataSetChanged();
							HttpRequestUtil.requestAsync("upvote", "&rid=" + data.rid + "&cid=" + data.cid
                                    + (data.islyric == 1?"&from=lyric":""), new HttpRequestUtil.ResultCallback() {
								@Override
								public void onSuccess(String content) {
									Logger.d(TAG, "vote comment success:" + content);
								}

								@Override
								public void onError(String code, String msg) {
									Logger.d(TAG, "vote comment error");
								}
							});
						}
					}
				});

				// A non-empty tcid marks a reply: the quoted comment appears above it, and both
				// texts show the replied-to name as a clickable link.
				if (!StringUtils.isEmpty(data.tcid)) {
                    // The touch-consuming movement method lets the spans below receive taps.
                    expandText.setMovementMethod(TextViewFixTouchConsume.TouchConsumeMovementMethod.getInstance());
					expandText.setFocusable(false);
					expandText2.setMovementMethod(TextViewFixTouchConsume.TouchConsumeMovementMethod.getInstance());
					expandText2.setFocusable(false);

					SpannableString ss = new SpannableString("回复@" + data.tname + ":" + data.comment);
					SpannableString tss = new SpannableString("@" + data.tname + ":" + data.tcomment);
					final int textColor = context.getResources().getColor(R.color.text_blue);

					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(textColor);
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
							intent.putExtra("tuid", data.tuid);
							context.startActivity(intent);
						}
					};
					// In "回复@name:…" the name follows the two-character prefix, so the span covers
					// [2, 2 + length of "@name"). Example: tname "Ann" gives "@Ann" of length 4,
					// so the span is [2, 6). In the quoted text the name starts at 0, giving [0,
					// 4).
					ss.setSpan(clickableSpan, 2, ("@" + data.tname).length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tss.setSpan(clickableSpan, 0, ("@" + data.tname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // Both texts use this row's position as the key in their own expansion maps.
                    tcommentExpandTextView.setText(tss, tcommentExpanded, position);
                    tcommentExpandTextView.setVisibility(View.VISIBLE);

                    commentExpandTextView.setText(ss, commentExpanded, position);
                } else {
                    // Plain comments show only their own text and hide the quoted block.
                    commentExpandTextView.setText(data.comment, commentExpanded, position);
                    tcommentExpandTextView.setVisibility(View.GONE);
                }

				// The category line and its lyric buttons appear only when the hint is non-empty.
				// The upload button also needs lyricok 0, and the more-lyric link needs
				// hasmoreLyric 1.
				if (!StringUtils.isEmpty(data.catetoryHint)) {
					categoryText.setText(data.catetoryHint);
					categoryText.setVisibility(View.VISIBLE);
					if (data.islyric == 1) {
						if (data.lyricok == 0) {
							btnUploadLyric.setVisibility(View.VISIBLE);
							btnUploadLyric.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Logger.d(TAG, "upload lyric ");
									RingDDApp.getInstance().putExtra("upload_lyric_commentdata", data);
									Intent intent = new Intent(RingDDApp.getContext(), LyricUploadActivity.class);
									context.startActivity(intent);
								}
							});
						} else {
							btnUploadLyric.setVisibility(View.GONE);
						}

						if (data.hasmoreLyric == 1) {
							tvMoreLyric.setVisibility(View.VISIBLE);
							tvMoreLyric.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Logger.d(TAG, "more lyric");
									RingDDApp.getInstance().putExtra("upload_lyric_commentdata", data);
									Intent intent = new Intent(RingDDApp.getContext(), LyricActivity.class);
									context.startActivity(intent);
								}
							});
						} else {
							tvMoreLyric.setVisibility(View.GONE);
						}
					} else {
						btnUploadLyric.setVisibility(View.GONE);
						tvMoreLyric.setVisibility(View.GONE);
					}
				} else {
					categoryText.setVisibility(View.GONE);
					btnUploadLyric.setVisibility(View.GONE);
					tvMoreLyric.setVisibility(View.GONE);
				}
				break;
		}

		return convertView;
	}

	/**
	 * 绑定广告视图
	 * @param pos 广告在列表中的位置
	 * @param view 广告视图
	 */
	private void bindAdView(final int pos, View view) {
		final TextView userName = (TextView) view.findViewById(R.id.user_name);
		ImageView headImage = (ImageView) view.findViewById(R.id.user_head);
		TextView desc = (TextView) view.findViewById(R.id.ad_des);
		View seeDetail = view.findViewById(R.id.see_detail);
		View adHint = view.findViewById(R.id.ad_hint);
		FrameLayout adgroup = (FrameLayout) view.findViewById(R.id.comment_layout);
		RelativeLayout adcontainer = (RelativeLayout) view.findViewById(R.id.cotent_layout);
		// A cached ad is reused at this position until its show limit is reached; null means no
		// feed ad is available.
		FeedAdItem ad = getFeedAd(pos);
		if (ad != null) {
			userName.setText(ad.getTitle2());
			desc.setText(ad.getDesc2());
			adHint.setVisibility(View.GONE);
			seeDetail.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ad.getIconUrl2(), headImage, ImageOptions.getInstance().getAvatarOptions());
			Logger.d(TAG, "big pic:"+ad.getImageUrl2());

            final FeedAdItem adItem = ad;
			// Records the impression for this row, passing the container that receives clicks.
			ad.recordShow((ViewGroup)view, adcontainer);

			// Type 5 ads get no click listener on the container here; other types report clicks
			// through recordClick.
			if (ad.getAdType() != 5) {
				adcontainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adItem.recordClick(view);
					}
				});
			}

			// The content area is filled according to the ad type and, for type 5, its image mode.
			// Each helper reuses the layout adgroup already holds when its tag names a matching
			// one.
			if (ad.getAdType() == 4) {
				bindSingleImageAd(ad, adgroup);
			} else if (ad.getAdType() == 5) {
				int type = ad.getImageMode2();
				switch (type) {
					case 2:
					case 3:
						bindSingleImageAd(ad, adgroup);
						break;
					case 4:
						bindImageGroupAd(ad, adgroup);
						break;
					case 5:
						bindVideoAd(ad, adgroup);
						break;
					default:
						bindSingleImageAd(ad, adgroup);
						break;
				}
			}
		} else {
		    Logger.e(TAG, "can not get valid feed ad, pos:" + (pos + 1));
			// Clearing the children and the tag makes the next bind helper inflate its layout
			// again. The click handler and the hint are reset for the fallback content.
			adgroup.removeAllViews();
			adgroup.setTag(null);
			adcontainer.setOnClickListener(null);
			adcontainer.setClickable(false);
			adHint.setVisibility(View.VISIBLE);
			seeDetail.setVisibility(View.GONE);
			// Falls back to an app ad from the ad manager, with the click handler set on the whole
			// row.
			if (ModMgr.getAdMgr().isAdAvailable()) {
				final AdItem appAd = ModMgr.getAdMgr().getAdItem();
				if (appAd != null) {
					userName.setText(appAd.appName);
					desc.setText(appAd.description);
					ImageLoader.getInstance().displayImage(appAd.iconUrl, headImage, ImageOptions.getInstance().getAppIconOptions());

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("package", appAd.packageName);
							map.put("app", appAd.appName);
							MarketInstaller.prepareAdCacheDir(appAd.packageName, MarketInstaller.AdLocation.feedad);
							// The config value chooses between installing through a market and
							// downloading directly. The click is then reported as an analytics
							// event with the package and app name.
							if (AppConfig.getInstance().getString("app_install_mode").equals("market")) {
								MarketInstaller.installOrDownloadDefault(appAd.packageName, appAd.downloadUrl, appAd.appName);
							} else {
								MarketInstaller.downloadAd(appAd.downloadUrl, appAd.appName);
							}
							MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
						}
					});
				}
			} else {
				Logger.d(TAG, "检索广告数据尚未获取");
				userName.setText("童谣乐园");
				desc.setText("乐园团队出品，最好的童谣故事类应用");
				headImage.setImageResource(R.drawable.child_story_logo);
				// With no ad data, a built-in promotion with a local icon is shown. Its click
				// downloads from an online-config URL only when the URL is set and the package is
				// not installed yet.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String downloadUrl = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "erge_down_url");
						if (!StringUtils.isEmpty(downloadUrl) && !PhoneUtil.isAppInstalled("com.melnodex.child.story")) {
							ToastUtil.show("开始下载童谣乐园...");
							UpdateDownloadTask mUdTask = new UpdateDownloadTask(context, downloadUrl);
							mUdTask.execute();
						}
					}
				});
			}
		}
	}

	/**
	 * 绑定视频广告
	 */
	private void bindVideoAd(FeedAdItem adItem, FrameLayout adContainer) {
		// The tag records which layout adgroup holds. A video always replaces the children, so
		// here the tag is only updated.
		if (adContainer.getTag() == null || (int)adContainer.getTag() != 5) {
			adContainer.setTag(adItem.getImageMode2());
		}
		adContainer.removeAllViews();
		View adView = adItem.getAdView2();
		if (adView != null) {
			ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
			int adWidth = adContainer.getWidth();
			// Width is 0 before the container has been laid out. In that case a posted task
			// recomputes the height after layout, but only if the ad view is still inside this
			// container, because the row may have been rebound in the meantime.
			if (adWidth == 0) {
				final View postedView = adView;
				final FrameLayout postedContainer = adContainer;
				adContainer.post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams lp = postedView.getLayoutParams();
						if (lp != null && postedView.getParent() == postedContainer) {
							lp.height = postedContainer.getWidth() * 9 / 16;
							postedView.setLayoutParams(lp);
						}
					}
				});
			}
			// 保持宽高比为 16：9
			int adHeight = adWidth * 9 / 16;
			// Example: width 1080 gives 1080 * 9 / 16 = 607 after integer division. Before layout
			// the height is 0 until the posted task runs.
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
			} else {
				layoutParams.height = adHeight;
			}
			adView.setLayoutParams(layoutParams);
			adContainer.addView(adView);
		}
	}

	private void bindImageGroupAd(FeedAdItem adItem, FrameLayout adContainer) {
		// Inflates the three-image layout only when the tag is not already 4. The tag then stores
		// the image mode, which is 4 on the path from bindAdView.
		if (adContainer.getTag() == null || (int)adContainer.getTag() != 4) {
			adContainer.removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.layout_ad_img_group, adContainer, true);
			adContainer.setTag(adItem.getImageMode2());
		}
		ImageView[] imageViews = new ImageView[3];
		imageViews[0] = (ImageView) adContainer.findViewById(R.id.group_img1);
		imageViews[1] = (ImageView) adContainer.findViewById(R.id.group_img2);
		imageViews[2] = (ImageView) adContainer.findViewById(R.id.group_img3);
		List<String> images = adItem.getImageUrls();
		int imgNum = images.size();
		// At most three URLs are shown; empty URLs and image slots beyond the list size are left
		// as they are.
		imgNum = imgNum > 3 ? 3 : imgNum;
		for (int i = 0; i < imgNum; i++) {
			ImageView imageView = imageViews[i];
			String imgUrl = images.get(i);
			if (!StringUtils.isEmpty(imgUrl)) {
				ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageOptions.getInstance().getAdImageOptions());
			}
		}
	}

	private void bindSingleImageAd(FeedAdItem adItem, FrameLayout adContainer) {
		// Tag 2 or 3 means the single-image layout is already present. Type 4 ads store 3 and
		// others store their image mode, so a type 5 ad whose mode is not 2 or 3 causes the layout
		// to be inflated again on the next bind.
		if (adContainer.getTag() == null || ((int)adContainer.getTag() != 2
				&& (int)adContainer.getTag() != 3) ) {
			adContainer.removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.layout_ad_single_img, adContainer, true);
			if (adItem.getAdType() == 4) {
				adContainer.setTag(3);
			} else {
				adContainer.setTag(adItem.getImageMode2());
			}
		}
		ImageView img = (ImageView) adContainer.findViewById(R.id.ad_img);
		img.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(adItem.getImageUrl2(), img, ImageOptions.getInstance().getAdImageOptions());
	}

	/**
	 * 获取广告，未被点击过的广告会放入缓存
	 * @param position 广告在整体item中的pos
	 */
	private FeedAdItem getFeedAd(int position) {
		FeedAdItem ad;
		// Each call counts one show. A cached ad is still returned on the call that reaches its
		// limit and is then dropped, so the next bind at this position fetches another ad.
		if (feedAdCache.containsKey(position)) {
			ad = feedAdCache.get(position);
			ad.incrementShowCount();
			if (ad.isShowLimitReached()) {
				feedAdCache.remove(position);
			}
		} else {
			// A new ad is cached under this position only if this first show has not already
			// reached its limit. A null result caches nothing, so the next bind asks again.
			ad = ModMgr.getAdMgr().getFeedAdItem(3);
			if (ad != null) {
				ad.incrementShowCount();
				// 未被点击过的广告放入缓存
				if (!ad.isShowLimitReached()) {
					feedAdCache.put(position, ad);
				}
			}
		}
		return ad;
	}
}
