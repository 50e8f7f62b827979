/*
 * RecyclerView adapter that shows local videos as cover thumbnails with a duration label and
 * passes taps to a listener. Callers append batches through addVideos, which redraws the whole
 * list. onCreateViewHolder and onBindViewHolder delegate to the public create and bind helpers.
 * Each holder reads the shared videos list at bind time and again at click time.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.util.FormatUtil;
import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.FixedImageView;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter{
	private static final String TAG = "LocalVideoAdapter";
	/**
	 * Only ever grows: addVideos appends, and nothing in this adapter removes or replaces items.
	 */
	private List<LocalVideoBean> videos =new ArrayList<>();
	private Context context;
	private OnVideoClickListener itemClickListener;
	public LocalVideoAdapter(Context context) {
		this.context = context;
	}

	public void setItemClickListener(OnVideoClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Null input is ignored. Otherwise the batch goes after the existing items and the whole list
	 * is redrawn, so passing the same list twice shows it twice.
	 */
	public void addVideos(List<LocalVideoBean> data) {
		if(data == null) {
			return;
		}
		videos.addAll(data);
		notifyDataSetChanged();
	}
	public  VideoViewHolder createVideoHolder(ViewGroup parent ,int type) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_video, parent , false);
		return new VideoViewHolder(convertView);
	}

	public void bindViewHolder(VideoViewHolder holder, int position) {
		holder.bind(position);
	}

	class VideoViewHolder extends RecyclerView.ViewHolder{
		private FixedImageView coverView;
		private TextView durationView;
		VideoViewHolder(View view){
			super(view);
			coverView = (FixedImageView) view.findViewById(R.id.local_video_cover);
			durationView = (TextView) view.findViewById(R.id.local_video_duration);

		}

		/**
		 * Out-of-range positions leave the holder unchanged instead of throwing.
		 */
		void bind(int pos) {
			if(pos < 0 || pos >= videos.size()) {
				return;
			}
			final LocalVideoBean bean = videos.get(pos);
			Logger.log(TAG,bean.toString());
			ImageLoader.loadImage(context , bean.getThumbPath() , coverView , R.color.duoshow_colorPrimaryLight);
			durationView.setText(FormatUtil.formatDuration(bean.getDuration()/1000));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The position is read when the tap happens, not captured during bind. A
						// holder that has moved still reports the right item, and a detached
						// holder (position -1) reports none.
						int cur = getAdapterPosition();
						if (cur < 0 || cur >= videos.size()) {
							return;
						}
						LocalVideoBean origin = videos.get(cur);
						itemClickListener.onVideoClick(origin);
					}
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates VideoViewHolder.
		bindViewHolder((VideoViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createVideoHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	public interface OnVideoClickListener {
		void onVideoClick(LocalVideoBean videoBean);
	}
}
