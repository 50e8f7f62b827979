package com.melnodex.duonewslib.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide.
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, int placeholderResId) {
        Glide.with(context).load(url).apply(RequestOptions.placeholderOf(placeholderResId)).into(view);
    }

    /** Avatars are cropped to a circle. */
    public static void loadAvatar(Context context, String url, ImageView view) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }
}
