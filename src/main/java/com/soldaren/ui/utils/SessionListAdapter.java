/*
 * Adapts a SessionList into list rows. While the inherited list state is LIST_CONTENT, each
 * session gets a row; in any other state the list shows one full-width placeholder row. getView
 * picks the layout from getItemViewType: type 0 binds a session's avatar, name, last message, time
 * and unread dot. Type 1 shows an animated loading view, and type 2 shows a failure view whose tap
 * switches to the loading state and asks the SessionList to fetch again. getCount reports zero
 * until setData has supplied a list.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.SessionData;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.SessionList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionListAdapter extends BaseListAdapter {
	private SessionList sessions;
	/**
	 * Created in the constructor, so its posts run on the looper of the thread that built the
	 * adapter.
	 */
	private Handler handler;
	private Context context;
	
	public SessionListAdapter(Context context) {
		super();
		handler = new Handler();
		this.context = context;
	}

	@Override
	public void setData(DDList list) {
		// The argument must be a SessionList or the cast throws. This method does not call
		// notifyDataSetChanged itself.
		sessions = (SessionList)list;
	}
	
	@Override
	public int getCount() {
		if (sessions == null)
			return 0;
		// With 5 sessions loaded, this gives 5 rows in LIST_CONTENT and a single placeholder row
		// in any other state.
		return listState == ListState.LIST_CONTENT ? sessions.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		if (sessions != null)
			return sessions.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		int itemType = getItemViewType(arg0);
		switch (itemType) {
			case 0:
				// Only content rows reuse the recycled view. ViewFinder caches its children in the
				// tag, so repeated binds skip findViewById.
				if (arg1 == null) {
					arg1 = LayoutInflater.from(context).inflate(
							R.layout.listitem_session, arg2, false);
				}
				ImageView iconImage = (ImageView) ViewFinder.findView(arg1, R.id.user_head);
				TextView title = (TextView) ViewFinder.findView(arg1, R.id.user_name);
				TextView date = (TextView) ViewFinder.findView(arg1, R.id.create_time);
				TextView tip = (TextView) ViewFinder.findView(arg1, R.id.last_msg);
				ImageView redPoint = (ImageView) ViewFinder.findView(arg1, R.id.red_point);
				final SessionData session = (SessionData)sessions.get(arg0);
				// The listener is set again on every bind so it captures the session now at this
				// position. A tap opens that user's page with the session's uid as "tuid", and
				// does nothing if the session or its info is null.
				iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (session == null || session.getInfo() == null)
                            return;
                        Intent i  = new Intent(RingDDApp.getContext(),
                                UserMainPageActivity.class);
                        i.putExtra("tuid", session.getInfo().uid);
                        context.startActivity(i);
                    }
                });

				if (session !=null) {
                    SessionData.Info info = session.getInfo();
                    if (info != null) {
                        title.setText(info.name);
                        ImageLoader.getInstance().displayImage(info.headurl, iconImage,
                                ImageOptions.getInstance().getUserHeadOptions());
                        tip.setText(session.lastmsg);

                        // modifytime is parsed with this pattern and shown through
                        // PhoneUtil.formatTime; if it does not parse, the raw string is shown
                        // instead.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = f.parse(session.modifytime);
                            date.setText(PhoneUtil.formatTime(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date.setText(session.modifytime);
                        }

                        if (session.hasNewLetters()) {
                            redPoint.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the space the dot takes in the
                            // row's layout.
                            redPoint.setVisibility(View.INVISIBLE);
                        }
                    }
                }
				break;
			case 1: {
				// Placeholder rows are inflated fresh each time and ignore arg1.
				arg1 = LayoutInflater.from(context).inflate(R.layout.list_loading, arg2, false);
				// Makes the placeholder a square as wide as the screen; when the width is not yet
				// known (≤ 0), the layout's own size is kept.
				if (ScreenUtils.getWidth() > 0) {
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
					layoutParams.width = ScreenUtils.getWidth();
					layoutParams.height = ScreenUtils.getWidth();
					arg1.setLayoutParams(layoutParams);
				}
				ImageView imageView = (ImageView) arg1.findViewById(R.id.loading);
				final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
				// The start is posted to the handler, so it runs after getView has returned the
				// view instead of during inflation.
				handler.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
				break;
			}
			case 2: {
				arg1 = LayoutInflater.from(context).inflate(R.layout.list_failed, arg2, false);
				if (ScreenUtils.getWidth() > 0) {
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
					layoutParams.width = ScreenUtils.getWidth();
					layoutParams.height = ScreenUtils.getWidth();
					arg1.setLayoutParams(layoutParams);
				}
				arg1.findViewById(R.id.network_fail_layout)
						.setOnClickListener(new View.OnClickListener() { // 刷新
							@Override
							public void onClick(View v) {
								// The loading state is set before retrieveData, so the list shows
								// the spinner while the fetch runs.
								setListState(ListState.LIST_LOADING);
								sessions.retrieveData();
							}
						});
				break;
			}
		}
		return arg1;
	}
	/**
	 * refresh, setLoading and clear are no-ops here; rows change only through setData and the
	 * inherited list state.
	 */
	@Override
	public void refresh() {
		
	}

	@Override
	public void setLoading(boolean hasmore) {
		
	}

	@Override
	public void clear() {
		
	}
	
	
}
