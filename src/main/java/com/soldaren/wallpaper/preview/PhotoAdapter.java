/*
 * Shows each WallpaperData of a list as one page of a RecyclerView, with an image loaded through
 * Glide, a loading view, and set, save and collect buttons. The adapter keeps the list object it
 * was given and reads it on every bind and click, so later changes to that list are seen here.
 * Each button click goes to the one ItemActionListener set through setItemActionListener, along
 * with the holder's current adapter position. With no listener set, clicks do nothing. The collect
 * icon is refreshed from the collected state right after the listener handles a collect click.
 */
package com.soldaren.wallpaper.preview;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * The caller's list itself, not a copy. getItemCount treats null as empty, so no holder is
     * bound while it is null.
     */
    private List<WallpaperData> wallpapers;
    /**
     * Optional; every click handler checks it for null before forwarding.
     */
    private ItemActionListener listener;

    public PhotoAdapter(List<WallpaperData> wallpapers) {
        this.wallpapers = wallpapers;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout's own params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_view, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }


    /**
     * A non-static inner class, so it reads the adapter's wallpapers and listener directly. Click
     * listeners are attached once per holder here, not on every bind.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private TextView setButton;
        private ImageView downloadButton;
        private ImageView collectButton;
        private ImageView photoView;
        private View loadingView;



        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView)itemView.findViewById(R.id.photo);
            setButton = (TextView) itemView.findViewById(R.id.set_wallpaper);
            downloadButton = (ImageView) itemView.findViewById(R.id.download_btn);
            collectButton = (ImageView) itemView.findViewById(R.id.collect_btn);
            loadingView = itemView.findViewById(R.id.list_loading_view);
            // Each click passes getAdapterPosition() as read at click time, not a value stored at bind time.
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSetWallpaperClick(getAdapterPosition());
                    }
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSaveClick(getAdapterPosition());
                    }
                }
            });
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCollectClick(getAdapterPosition());
                        // Runs after onCollectClick so the icon reflects whatever the listener has
                        // changed by the time it returns. If the listener defers the change, for
                        // example behind a permission request, the icon shows the state as it
                        // stands now.
                        updateCollectIcon(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * The range check also covers -1, the value getAdapterPosition returns when the holder has
         * no current position, and indexes left past the end after the list shrinks.
         */
        void updateCollectIcon(int position) {
            if (position < 0 || position >= wallpapers.size()) {
                return;
            }
            WallpaperData data = wallpapers.get(position);
            if (data == null) {
                return;
            }
            // Picks ic_pic_collected when ModMgr's user list reports this wallpaper id, and
            // ic_pic_collect otherwise.
            collectButton.setImageResource(ModMgr.getUserListMgr().isWallpaperAt(data.getId()) ?
                    R.drawable.ic_pic_collected : R.drawable.ic_pic_collect);
        }

        void bind(int position) {
            if (position < 0 || position >= wallpapers.size()) {
                return;
            }
            WallpaperData data = wallpapers.get(position);
            if (data == null) {
                return;
            }
            updateCollectIcon(position);
            // The image is reset and the loading view shown before the request. This keeps a
            // recycled holder from showing the previous page's picture while the new one loads.
            photoView.setImageResource(R.color.duoshow_colorPrimary);
            loadingView.setVisibility(View.VISIBLE);
            // The placeholder is the same color that was just set, so nothing visibly changes
            // until the image arrives. centerCrop fills the page.
            RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH)
                    .centerCrop()
                    .placeholder(R.color.duoshow_colorPrimary);
            // The options are applied as defaults on the RequestManager for this context, and then
            // the wallpaper's link is loaded into a custom target.
            Glide.with(itemView.getContext()).
                    applyDefaultRequestOptions(requestOptions).
                    load(data.getLink()).
                    into(new SimpleTarget<Drawable>() {
                        // getAdapterPosition() is captured when the request is made and compared again when the
                        // image arrives. A late result for a holder that has since been rebound is
                        // dropped.
                        private final int boundPosition = PhotoViewHolder.this.getAdapterPosition() ;
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            if (boundPosition == PhotoViewHolder.this.getAdapterPosition()) {
                                // The loading view is hidden only here, when an image for the
                                // still-matching position arrives.
                                loadingView.setVisibility(View.GONE);
                                photoView.setImageDrawable(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Each position is the adapter position read at click time and may be -1, so receivers must
     * check bounds before indexing.
     */
    public interface ItemActionListener {
        void onSetWallpaperClick(int position);
        void onSaveClick(int position);
        void onCollectClick(int position);
    }
}
