/*
 * Shows comments in a RecyclerView, one row per comment, all built from the item_video_comment
 * layout. setCommentList swaps in a new list and redraws every row. Until then the list is null
 * and getItemCount reports no rows. Each CommentViewHolder finds its own comment by adapter
 * position and fills in avatar, name, text, time and upvote count. The upvote icon and the count
 * colour depend on the comment ids kept in preferences.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.CommentList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtil;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setCommentList runs; the holder reads it directly, so rows are only bound after
     * getItemCount has counted them from a non-null list.
     */
    private CommentList commentList;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CommentViewHolder.
        bindCommentViewHolder(((CommentViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setCommentList(CommentList commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public void bindCommentViewHolder(CommentViewHolder holder, int position) {
        // position is unused; bindData reads getAdapterPosition itself, which matches it during a
        // normal bind.
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return commentList != null ? commentList.size() : 0;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView favIcon;
        private TextView userName;
        private TextView commentText;
        private TextView timeText;
        private TextView favCountText;
        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_video_comm_icon);
            favIcon = itemView.findViewById(R.id.item_video_comm_fav_btn);
            userName = itemView.findViewById(R.id.item_video_comm_user_name);
            commentText = itemView.findViewById(R.id.item_video_comm_comment_text);
            timeText = itemView.findViewById(R.id.item_video_comm_time);
            favCountText = itemView.findViewById(R.id.item_video_comm_fav_text);
        }

        public void bindData() {
            // getAdapterPosition returns -1 while an update is pending, so the check below returns
            // early for that and for any index past the end.
            final int position = getAdapterPosition();
            if (position < 0 || position >= commentList.size()) {
                return;
            }
            Object obj = commentList.get(position);
            // Items that are not CommentData return without touching the row's views.
            if (obj == null || !(obj instanceof CommentData)) {
                return;
            }
            CommentData commentData = (CommentData) obj;
            ImageLoader.getInstance().displayImage(commentData.head_url, avatar, ImageOptions.getInstance().getDefaultOptions());
            timeText.setText(commentData.createtime);
            userName.setText(commentData.name);
            commentText.setText(commentData.comment);
            // A count of zero or below shows as "0", so -1 shows "0" and 12 shows "12".
            if (commentData.upvote > 0) {
                favCountText.setText(commentData.upvote + "");
            } else {
                favCountText.setText("0");
            }
            // Both branches set icon and colour, so a recycled row never keeps the previous
            // comment's upvote look.
            if (isUpvoted(commentData)) {
                favIcon.setImageResource(R.drawable.icon_upvote_pressed);
                favCountText.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_green));
            } else {
                favIcon.setImageResource(R.drawable.icon_upvote_normal);
                favCountText.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_gray));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the position captured at bind time, not the position at click time.
                    ToastUtil.show(position + "");
                }
            });
        }

        /**
         * 当前的评论是否被当前用户点赞过
         * @param data: 评论数据
         * @return: 已点赞为 true， 未点赞为 false
         */
        private boolean isUpvoted(CommentData data) {
            // Upvoted comment ids are kept together in one "|"-joined preference string (written by
            // CommentListAdapter), and a comment counts as upvoted only when its cid is a whole
            // entry of it; the empty default means none is upvoted.
            String listStr = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
            // Bars on both sides let the first and last entries match too: with "12|34", cid 34
            // finds "|34|" in "|12|34|", while cid 3 finds no "|3|".
            return ("|" + listStr + "|").contains("|" + data.cid + "|");
        }
    }
}
