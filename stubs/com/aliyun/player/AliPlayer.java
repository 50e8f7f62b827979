// Stand-in for the Aliyun player engine (com.aliyun.player.AliPlayer, served only by Aliyun's own
// repository), backed by android.media.MediaPlayer so a video URL plays on the given surface.
// Looping is done here so that each restart reports InfoCode.LoopingStart as the engine does.
package com.aliyun.player;

import android.media.MediaPlayer;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private boolean loop;
    private IPlayer.OnPreparedListener preparedListener;
    private IPlayer.OnRenderingStartListener renderingStartListener;
    private IPlayer.OnInfoListener infoListener;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnCompletionListener completionListener;

    AliPlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && renderingStartListener != null) {
                    renderingStartListener.onRenderingStart();
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                reportError("MediaPlayer error " + what, String.valueOf(extra));
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (loop) {
                    if (infoListener != null) {
                        infoListener.onInfo(new InfoBean(InfoCode.LoopingStart));
                    }
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
    }

    private void reportError(String msg, String extra) {
        if (errorListener != null) {
            errorListener.onError(new ErrorInfo(ErrorCode.ERROR_UNKNOWN, msg, extra));
        }
    }

    public void setCacheConfig(CacheConfig config) {
    }

    public void enableHardwareDecoder(boolean enable) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDataSource(UrlSource source) {
        try {
            mediaPlayer.setDataSource(source.getUri());
        } catch (Exception e) {
            reportError("setDataSource failed: " + e.getMessage(), "");
        }
    }

    /** Prepares in the background; the prepared listener is called when done. */
    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            reportError("prepare failed: " + e.getMessage(), "");
        }
    }

    public void start() {
        if (prepared) {
            boolean first = mediaPlayer.getCurrentPosition() == 0 && !mediaPlayer.isPlaying();
            mediaPlayer.start();
            // the engine reports its first frame once playback starts from the beginning
            if (first && renderingStartListener != null) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared && renderingStartListener != null) {
                            renderingStartListener.onRenderingStart();
                        }
                    }
                });
            }
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void reset() {
        prepared = false;
        mediaPlayer.reset();
    }

    public void redraw() {
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
