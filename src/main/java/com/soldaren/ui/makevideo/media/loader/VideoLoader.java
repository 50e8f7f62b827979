package com.soldaren.ui.makevideo.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.soldaren.ui.makevideo.media.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's videos from the media store.
 */
public class VideoLoader {
    public static final int TYPE_ALBUM = 0; // 相册视频 (camera folder)
    public static final int TYPE_LOCAL = 1; // 全部本地视频

    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Newest first; files that no longer exist are skipped. Never returns null.
     */
    public List<VideoItem> loadVideos(int type) {
        List<VideoItem> videos = new ArrayList<VideoItem>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                if (type == TYPE_ALBUM && !path.contains("/DCIM/")) {
                    continue;
                }
                videos.add(new VideoItem(path, cursor.getString(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }
}
