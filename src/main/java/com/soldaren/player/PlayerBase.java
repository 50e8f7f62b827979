package com.soldaren.player;

import android.view.SurfaceHolder;

/**
 * 播放器基类。状态：0 停止，1 准备中，2 已准备，3 暂停，4 播放中，5 播放完成。
 */
public abstract class PlayerBase {

	/**
	 * 播放完成的通知，由setEventListener设置
	 */
	public interface PlayerEventListener {
		void onPlayComplete(PlayerBase player);
	}

	public interface OnErrorListener {
		void onError(PlayerBase player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(PlayerBase player);
	}

	public interface OnAsyncPreparedListener {
		void onAsyncPrepared(PlayerBase player);
	}

	public interface OnPlayStartListener {
		void onPlayStart(PlayerBase player, int what, int extra);
	}

	public interface OnBufferingListener {
		void onBufferingUpdate(PlayerBase player, int percent);
	}

	protected PlayerEventListener onCompletionListener;
	protected OnErrorListener onErrorListener;
	protected OnPreparedListener onPreparedListener;
	protected OnAsyncPreparedListener onAsyncPreparedListener;
	protected OnPlayStartListener onPlayStartListener;
	protected OnBufferingListener onBufferingListener;

	// 准备好后是否自动开始播放
	protected boolean autoPlay = true;
	private volatile int state = 0;

	public abstract int play(String path);

	public abstract void setDataSource(String path);

	public abstract void pause();

	public abstract void resume();

	public abstract void reset();

	public abstract void release();

	public abstract void seekTo(int pos);

	public abstract int getDuration();

	public abstract int getBitrate();

	public abstract void setDisplay(SurfaceHolder sh);

	public abstract void setLooping(boolean looping);

	public abstract void setVolume(float left, float right);

	public void setEventListener(PlayerEventListener listener) {
		onCompletionListener = listener;
	}

	public void stop() {
		reset();
	}

	// 子类实现getCurrentPosition或getPosition之一
	public int getCurrentPosition() {
		return getPosition();
	}

	public int getPosition() {
		return getCurrentPosition();
	}

	protected void setState(int state) {
		this.state = state;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isPlaying() {
		return state == 4;
	}

	public boolean isPaused() {
		return state == 3;
	}

	public boolean isStopped() {
		return state == 0;
	}

	// 以下为播放器可不支持的功能
	public void setMuted(boolean muted) {
	}

	public void setMute(boolean mute) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setPreload(boolean preload) {
	}

	public int getAudioSessionId() {
		return 0;
	}

	public int getSessionId() {
		return 0;
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public int getFlags() {
		return 0;
	}

	public int getStreamType() {
		return 0;
	}
}
