package com.soldaren.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;
import com.soldaren.ui.video.local.LocalVideoActivity;
import com.soldaren.ui.video.local.LocalVideoPlayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.soldaren.ui.video.VideoTabTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** The mine tab's local videos: MediaStore's short videos, played in a loop, set as call show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLocalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void listsShortVideosPlaysOneAndSetsItAsCallShow() throws Exception {
        Activity main = enterMain();
        String shortVideo = deviceVideo("short.mp4"), longVideo = deviceVideo("long.mp4");
        String thumb = deviceVideo("short.png");
        // the device's media database: a two-minute video and a 15 s one with its thumbnail
        MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT});
        videos.addRow(new Object[]{1, longVideo, 120000, 720, 1280});
        videos.addRow(new Object[]{2, shortVideo, 15000, 720, 1280});
        MatrixCursor thumbs = new MatrixCursor(new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID});
        thumbs.addRow(new Object[]{thumb, 2});
        shadowOf(main.getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows(videos));
        shadowOf(main.getContentResolver()).setCursor(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, rows(thumbs));

        Activity local = openLocalVideos(main);
        AppStart.shot(local, "video-local-list");
        RecyclerView list = local.findViewById(R.id.local_video_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("00:15", ((TextView) list.getChildAt(0).findViewById(R.id.local_video_duration)).getText().toString());

        tap(list.getChildAt(0));
        Intent next = shadowOf(local).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(LocalVideoPlayActivity.class, next).setup().get();
        TextureView texture = player.findViewById(R.id.local_video_texture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        idle(1);
        assertTrue(playedSources.contains(DataSource.toDataSource(shortVideo)));
        AppStart.shot(player, "video-local-play");

        grantCallShowPermissions();
        tap(player.findViewById(R.id.local_video_set));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.set_call_show));
        idle(2);
        assertEquals(md5(shortVideo), md5(CallManager.getInstance().getVideoPath()));
    }

    @Test
    public void listWithoutStoragePermissionStopsLoading() throws Exception {
        Activity main = enterMain();
        Robolectric.setupContentProvider(NoStoragePermission.class, MediaStore.AUTHORITY);   // the media database refuses the app
        Activity local = openLocalVideos(main);
        assertEquals(android.view.View.GONE, local.findViewById(R.id.list_loading_view).getVisibility());
    }

    /** The mine tab's 本地视频 entry, and the list screen it starts. */
    private static Activity openLocalVideos(Activity main) throws Exception {
        tap(main.findViewById(R.id.buttonFour));
        idle(1);
        clickText(main.getWindow().getDecorView(), "本地视频");
        Activity local = Robolectric.buildActivity(LocalVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(2);
        return local;
    }

    /** The device's media database without the storage permission. */
    public static class NoStoragePermission extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial: reading external storage");
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Robolectric's resolver hands out its fake cursor type: these rows through it. */
    static BaseCursor rows(final MatrixCursor rows) {
        return new BaseCursor() {
            @Override public boolean moveToNext() { return rows.moveToNext(); }
            @Override public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
            @Override public int getInt(int column) { return rows.getInt(column); }
            @Override public String getString(int column) { return rows.getString(column); }
            @Override public int getCount() { return rows.getCount(); }
            @Override public void close() { }
        };
    }

    /** A file on the device's storage (the server's sample video, or its cover for a .png). */
    static String deviceVideo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        String from = name.endsWith(".png") ? "stubs/server-data/cdn/img/v2001.png" : "stubs/server-data/cdn/video/2001.mp4";
        Files.copy(new File(from).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }
}
