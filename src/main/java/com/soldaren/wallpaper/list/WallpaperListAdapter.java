/*
 * Binds a list of wallpapers to grid items, loading each thumbnail from its link and reporting
 * taps by position to one optional listener. The list is kept by reference, so the owner changes
 * it directly and then calls notifyDataSetChanged. Items alternate their side margins by even and
 * odd position to match the two-column grid they are shown in.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.incallhh.R;
import com.soldaren.util.PhoneUtil;

import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.WallpaperViewHolder> {
    private Context context;
    private List<WallpaperData> wallpapers;
    private OnItemClickListener itemClickListener;

    public WallpaperListAdapter(Context context, List<WallpaperData> data) {
        this.wallpapers = data;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }


    public WallpaperViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // without attaching it, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_list, parent, false);
        return new WallpaperViewHolder(view);
    }

    public void bindItemViewHolder(WallpaperViewHolder holder, int position) {
        // Uses the context given at construction, not the parent's.
        ImageLoader.loadImage(context, wallpapers.get(position).getThumbLink(), holder.thumbnailView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.thumbnailView.getLayoutParams();
        // Both margins are set on every bind because holders are recycled between even and odd
        // positions. For example, position 4 gets a 1dp end margin and position 5 gets a 1dp start
        // margin, which leaves a 2dp gap between the pair.
        if (position % 2 == 0) {
            params.setMarginEnd(PhoneUtil.dp2px(1.0f));
            params.setMarginStart(PhoneUtil.dp2px(0.0f));
        } else {
            params.setMarginStart(PhoneUtil.dp2px(1.0f));
            params.setMarginEnd(PhoneUtil.dp2px(0.0f));
        }
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        WallpaperViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.wallpaper_list_img);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到图片预览界面去完成大图预览的逻辑
                    if (itemClickListener != null) {
                        // The position is read at click time, so it is the item's current index in
                        // the list.
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the index of the tapped item in the adapter's wallpaper list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
