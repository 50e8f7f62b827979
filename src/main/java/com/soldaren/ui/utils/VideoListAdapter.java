/*
 * Lays out a DDList of RingData videos as a grid with three cover cells per list row, plus loading
 * and failure placeholder rows. getCount turns the item count into a row count. getView maps row r
 * to items 3r, 3r+1 and 3r+2, fills the cells whose items exist and blanks the rest. Each cell
 * gets a VideoClickListener that holds its absolute item index. Tapping a filled cell stores the
 * whole list on the application object and starts VideoPlayActivity at that index, marking the
 * source for the two user-page list types.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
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
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ScreenUtils;

public class VideoListAdapter extends BaseListAdapter {
    private static final String TAG = "VideoListAdapter";
    /**
     * Held as a plain DDList; its items are cast to RingData when cells are filled.
     */
    private DDList list;
    private Context context;
    private Handler handler;
    /**
     * Built once from the constructor's context and used for the placeholder rows.
     */
    private LayoutInflater inflater;

    public VideoListAdapter(Context context) {
        super();
        this.context = context;
        handler = new Handler();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setData(DDList list) {
        // The check compares references: passing the same list object again does nothing, so
        // changes made inside it need a separate notifyDataSetChanged.
        if (this.list != list) {
            this.list = null;
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;

        // three videos per row
        return (int)Math.ceil(list.size() / 3.0);
    }

    @Override
    public Object getItem(int arg0) {
        if (list != null)
            return list.get(arg0);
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
            case 0: {
                if (arg1 == null) {
                    arg1 = LayoutInflater.from(context).inflate(
                            R.layout.listitem_video_list, arg2, false);
                }

                int width = ScreenUtils.getWidth();

                // Absolute index of the row's first cell: row 2 shows items 6, 7 and 8.
                int index = arg0 * 3;
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
                // Each cell is a third of the screen width less 4 * density pixels, made 4:3 tall.
                // With width 1080 and density 3.0: (1080 - 12) / 3 = 356, and 356 * 4/3 = 474.67,
                // truncated to 474.
                layoutParams.height = (int)(((width - 4 * ScreenUtils.density) / 3.0) * (4 / 3.0));
                arg1.setLayoutParams(layoutParams);

                // 第一张图片/视频
                ImageView pic = (ImageView) ViewFinder.findView(arg1, R.id.pic_left);
                TextView score = (TextView) ViewFinder.findView(arg1, R.id.score);
                ImageView heart = (ImageView) ViewFinder.findView(arg1, R.id.heart);
                View shadow = ViewFinder.findView(arg1, R.id.shadow_left);
                // Listeners are made again on every bind because a recycled row can land on a
                // different row index.
                pic.setOnClickListener(new VideoClickListener(index));
                // 第二张图片/视频
                ImageView pic2 = (ImageView) ViewFinder.findView(arg1, R.id.pic_middle);
                TextView score2 = (TextView) ViewFinder.findView(arg1, R.id.score2);
                ImageView heart2 = (ImageView) ViewFinder.findView(arg1, R.id.heart2);
                View shadow2 = ViewFinder.findView(arg1, R.id.shadow_middle);
                pic2.setOnClickListener(new VideoClickListener(index + 1));
                // 第三张图片/视频
                ImageView pic3 = (ImageView) ViewFinder.findView(arg1, R.id.pic_right);
                TextView score3 = (TextView) ViewFinder.findView(arg1, R.id.score3);
                ImageView heart3 = (ImageView) ViewFinder.findView(arg1, R.id.heart3);
                View shadow3 = ViewFinder.findView(arg1, R.id.shadow_right);
                pic3.setOnClickListener(new VideoClickListener(index + 2));

                // Each cell is either filled or fully cleared, because a recycled row can still
                // hold another row's cover, score and icons. With 7 items, row 2 fills index 6 and
                // clears the cells for 7 and 8.
                if (index < list.size()) {
                    RingData ringData = (RingData) list.get(index);

                    score.setText(PhoneUtil.formatCount(ringData.score));

                    heart.setVisibility(View.VISIBLE);
                    shadow.setVisibility(View.VISIBLE);

                    String url = ringData.getVideoCoverUrl();
                    ImageLoader.getInstance().displayImage(url,
                            pic, ImageOptions.getInstance().getVideoCoverOptions());
                } else {
                    pic.setImageDrawable(null);
                    score.setText("");
                    heart.setVisibility(View.INVISIBLE);
                    shadow.setVisibility(View.INVISIBLE);
                }

                if (index + 1 < list.size()) {
                    RingData ringData = (RingData) list.get(index + 1);

                    heart2.setVisibility(View.VISIBLE);
                    shadow2.setVisibility(View.VISIBLE);

                    score2.setText(PhoneUtil.formatCount(ringData.score));

                    ImageLoader.getInstance().displayImage(ringData.getVideoCoverUrl(), pic2,
                            ImageOptions.getInstance().getVideoCoverOptions());
                } else {
                    pic2.setImageDrawable(null);
                    score2.setText("");
                    heart2.setVisibility(View.INVISIBLE);
                    shadow2.setVisibility(View.INVISIBLE);
                }

                if (index + 2 < list.size()) {
                    RingData ringData = (RingData) list.get(index + 2);

                    heart3.setVisibility(View.VISIBLE);
                    shadow3.setVisibility(View.VISIBLE);

                    score3.setText(PhoneUtil.formatCount(ringData.score));

                    ImageLoader.getInstance().displayImage(ringData.getVideoCoverUrl(), pic3,
                            ImageOptions.getInstance().getVideoCoverOptions());
                } else {
                    pic3.setImageDrawable(null);
                    score3.setText("");
                    heart3.setVisibility(View.INVISIBLE);
                    shadow3.setVisibility(View.INVISIBLE);
                }

                break;
            }
            case 1: {
                arg1 = inflater.inflate(R.layout.list_loading, arg2, false);
                // Marks the view as the loading placeholder under a keyed tag, which is kept apart
                // from the unkeyed tag ViewFinder uses for its cache.
                arg1.setTag(R.id.list_item_tag_key, "loading_tag");

                if (ScreenUtils.getWidth() > 0) {
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
                    layoutParams.width = ScreenUtils.getWidth();
                    layoutParams.height = ScreenUtils.getWidth();
                    arg1.setLayoutParams(layoutParams);
                }
                ImageView imageView = (ImageView) arg1.findViewById(R.id.loading);
                final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
                break;
            }
            case 2: {
                arg1 = inflater.inflate(R.layout.list_failed, arg2, false);
                // Same keyed marker as the loading row, with a different value for the failure
                // placeholder.
                arg1.setTag(R.id.list_item_tag_key, "failed_tag");

                if (ScreenUtils.getWidth() > 0) {
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
                    layoutParams.width = ScreenUtils.getWidth();
                    layoutParams.height = ScreenUtils.getWidth();
                    arg1.setLayoutParams(layoutParams);
                }
                arg1.findViewById(R.id.network_fail_layout)
                        .setOnClickListener(new View.OnClickListener() { // 网络不给力界面的点击监听
                            @Override
                            public void onClick(View v) {
                                // The loading state is set before retrieveData so the spinner
                                // shows while the fetch runs.
                                setListState(ListState.LIST_LOADING);
                                list.retrieveData();
                            }
                        });
                break;
            }
        }
        return arg1;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setLoading(boolean hasmore) {
    }

    @Override
    public void clear() {
    }

    /**
     * Holds one cell's absolute item index and opens the player at that index; it reads the
     * adapter's current list when tapped.
     */
    private class VideoClickListener implements View.OnClickListener {
        private int position;

        public VideoClickListener(int position){
            super();
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            // Blank cells carry indices at or beyond size, so taps on them do nothing; a null list
            // is ignored too.
            if (list != null && position < list.size()) {
                Intent i = new Intent(RingDDApp.getContext(),
                        VideoPlayActivity.class);
                // The whole list goes to the player through the application object under
                // "video_list"; only the selected index travels in the intent.
                RingDDApp.getInstance().putExtra("video_list", list);
                i.putExtra("select_pos", position);
                // Only user-upload and user-favourite lists add the source extras; any other list
                // type sends neither.
                if (list.getListType() == ListType.LIST_TYPE.list_video_user_upload) {
                    i.putExtra("from_userpage", true);
                    i.putExtra("from", "user_page");
                } else if (list.getListType() == ListType.LIST_TYPE.list_user_video_fav) {
                    i.putExtra("from_userpage", false);
                    i.putExtra("from", "fav_video");
                }
                // From an Activity, the player is started for a result with request code 10 so
                // that activity gets the result back. Any other context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (context instanceof Activity) {
                    ((Activity)context).startActivityForResult(i, 10);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }
}
