/*
 * Adapts the platform MediaPlayer to PlayerBase, and registers itself as that player's completion,
 * error, prepared and buffering listener. play() and playAsset() prepare synchronously and run the
 * prepared and start steps inline. setDataSource() prepares asynchronously and leaves those steps
 * to onPrepared(); the asyncPrepare flag tells the two paths apart. Player errors pass through
 * onError(), which swallows several codes and forwards the rest to onErrorListener.
 */
package com.soldaren.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.soldaren.base.log.Logger;

/**
 **	视频播放模块，使用 Android 自带的 MediaPlayer 播放。
 */
public class MediaPlayerWrapper extends PlayerBase implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "h";
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True only after setDataSource(); play() and playAsset() clear it, so onPrepared() handles
     * only the asynchronous path.
     */
    private boolean asyncPrepare;

    public MediaPlayerWrapper() {
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
    }

	@Override
	public synchronized int play(String path) {
		Logger.info(TAG, "play "+path);
		reset();
		asyncPrepare = false;
		try {
	        mediaPlayer.setDataSource(path);		
	        mediaPlayer.prepare();
			setState(2);
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(this);
			}
			// 自动开始播放
			if (autoPlay) {
				mediaPlayer.start();
				setState(4);
				if (onPlayStartListener != null) {
					onPlayStartListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(3);
			}
			return 0;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return 1;
	}

	/**
	 * Same sequence as play(), but plays a byte range of an asset file through its descriptor,
	 * offset and length.
	 */
	public synchronized int playAsset(AssetFileDescriptor afd){
		reset();
		asyncPrepare = false;

		try{
			mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			mediaPlayer.prepare();
			setState(2);
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(this);
			}
			// 自动开始播放
			if (autoPlay) {
				mediaPlayer.start();
				setState(4);
				if (onPlayStartListener != null) {
					onPlayStartListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(3);
			}

			Logger.debug(TAG,"play ASSET aac success!");
		} catch (Exception e){
			Logger.debug(TAG,"play ASSET aac failed!");
			Logger.logException(e);
			return 1;
		}

		return 0;
	}

	@Override
	public synchronized void setDataSource(final String path) {
        mediaPlayer.reset();

        asyncPrepare = true;

		try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // 失败后重置并再试一次
            mediaPlayer.reset();
			try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (Exception e2) {
                Logger.warn(TAG,"play failed: "+path);
                Logger.logException(e2);

				// 通知外部：播放失败
				if (onErrorListener != null) {
					onErrorListener.onError(this, 1, 0);
				}
			}
        }
	}	

	@Override
	public synchronized void pause() {
		Logger.info(TAG,"pause");

		// isPlaying() here asks the wrapped player directly, so pausing is skipped unless it is
		// really playing.
		if(!isPlaying())
			return;
		
		try {
			mediaPlayer.pause();
			setState(3);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

	@Override
	public synchronized void resume() {
		Logger.info(TAG, "resume");

		if (!isPaused()) {
			return;
		}
		
		try {            
			mediaPlayer.start();
			setState(4);
		} catch (IllegalStateException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void reset() {
		try {
           mediaPlayer.reset();
			setState(0);
			setAutoPlay(true);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void release() {
		Logger.debug(TAG,"release");
        try {
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
		setState(0);
	}

	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
        if (mediaPlayer != null) {
			try {
                mediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
				Logger.logException(e);
            }
        }
	}

	@Override
	public int getDuration() {
		// Returns 0 unless the player is playing or isPaused() holds, so the underlying
		// getDuration is not called in other states.
		if (!isPlaying() && !isPaused())
			return 0;

		return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		int pos=0;
		try{
			pos = mediaPlayer.getCurrentPosition();
		}catch (Exception e){
			e.printStackTrace();
		}

		return pos;
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
	
	@Override
	public void setLooping(boolean enable) {
		mediaPlayer.setLooping(enable);
	}

	@Override
	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public void setMuted(boolean muted) {

	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getBitrate() {
		return 0;
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		mediaPlayer.setDisplay(sh);
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(5);
		if (onCompletionListener != null) {
			onCompletionListener.onPlayComplete(this);
		}
	}    

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info(TAG,"onError");
		Logger.info(TAG,"what:"+what+" extra:"+extra);

		// 以下错误不通知外部
		if( what == -38 ){
			return true;
		}

		if (what == 100) {
			return true;
		}

		if (what == Integer.MIN_VALUE) {
			return true;
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
				&& (extra == MediaPlayer.MEDIA_ERROR_IO || extra == Integer.MIN_VALUE)) {
			return true;
		} else if (what == -1 && extra == 0) {
			return true;
		}

		Logger.info(TAG,"tell another");

		if (onErrorListener != null) {
			onErrorListener.onError(this, what, extra);
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.info(TAG, "func:onBufferingUpdate  percent: " + percent + "  isPlaying:" + isPlaying());

		if (onBufferingListener != null) {
			onBufferingListener.onBufferingUpdate(this, percent);
		}
	}

    @Override
    public void onPrepared(final MediaPlayer mp) {
		Logger.info(TAG,"onPrepared");

        // play() and playAsset() already ran these steps after their synchronous prepare, so this
        // keeps them from running twice.
        if (!asyncPrepare) {
            // 只处理 setDataSource() 发起的异步准备
            return;
        }

		setState(2);
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(this);
		}
		// A failed start here reaches onErrorListener with code 1, the same code setDataSource
		// uses.
		try {
			// 自动开始播放
			if ( autoPlay ) {
                mediaPlayer.start();

                setState(4);
				if (onPlayStartListener != null) {
					onPlayStartListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(3);
			}

			if (onAsyncPreparedListener != null) {
				onAsyncPreparedListener.onAsyncPrepared(this);
			}
		} catch (Exception e) {
			Logger.warn(TAG,"play failed!");
			Logger.logException(e);
			if (onErrorListener != null) {
				onErrorListener.onError(this, 1, 0);
			}
		}
    }
}
