package com.soldaren.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.soldaren.wallpaper.camera.WallpaperLog;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.soldaren.wallpaper.engine.BaseWallpaperEngine;

/**
 * The video wallpaper: plays the video saved as "wp_data" in a loop, muted unless set otherwise.
 * In the auto mode the surface takes the video's size, so it keeps its aspect; in the full mode it
 * fills the screen.
 */
public class LiveWallpaperService extends WallpaperService {

    private static final String TAG = "LiveWallpaperService";

    // While the wallpaper runs, it asks the app for its daily notice (see NotifierScheduler).
    private NotifierScheduler notifierScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        notifierScheduler = new NotifierScheduler(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        notifierScheduler.stop();
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine(this);
    }

    private static class VideoEngine extends BaseWallpaperEngine {

        private MediaPlayer player;
        private boolean prepared;
        private String videoPath;

        VideoEngine(WallpaperService service) {
            super(service);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            startVideo(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // A video set while hidden replaces the one playing.
                String path = WallpaperUtil.getWallpaperSetting(service, "wp_data");
                if (player == null || !TextUtils.equals(path, videoPath)) {
                    startVideo(getSurfaceHolder());
                } else if (prepared && !player.isPlaying()) {
                    player.start();
                }
            } else if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            releasePlayer();
        }

        private void startVideo(SurfaceHolder holder) {
            releasePlayer();
            videoPath = WallpaperUtil.getWallpaperSetting(service, "wp_data");
            if (holder == null || TextUtils.isEmpty(videoPath)) {
                return;
            }
            final MediaPlayer mediaPlayer = new MediaPlayer();
            player = mediaPlayer;
            try {
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setLooping(true);
                float volume = WallpaperUtil.isMuted(service) ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if ("wp_video_mode_auto".equals(WallpaperUtil.getVideoMode(service))
                                && mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                            setFixedSize2(mp.getVideoWidth(), mp.getVideoHeight());
                        }
                        if (isVisible()) {
                            mp.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                WallpaperLog.error(TAG, "startVideo: " + e.getMessage());
                releasePlayer();
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
                prepared = false;
            }
        }
    }
}
