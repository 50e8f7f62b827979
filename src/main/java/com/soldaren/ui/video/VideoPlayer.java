/*
 * Plays one list item's video at a time with a single reusable AliPlayer and TextureView. play
 * moves the TextureView into the given holder's layout. When its surface becomes available, the
 * player is pointed at it and the item's URL is prepared; playback starts on prepare unless
 * paused, and the holder's cover image is hidden once frames render. Removing the view destroys
 * the surface, which stops and resets the player and sends the play report for the video it
 * showed. Play-end and error events go to a log endpoint and analytics, and to the
 * PlaybackListener with the holder's adapter position; a hardware decoding error rebuilds the
 * player with software decoding.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.ui.video.adapter.VideoPlayAdapter.VideoViewHolder;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.ringtone.phonecall.incallui.widget.CustomTextureView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayer implements TextureView.SurfaceTextureListener {
	private final String tag = "VideoCenter";

	private RingData ringData;
	private CustomTextureView textureView;
	private AliPlayer player;
	/**
	 * Set by the first onPrepared and cleared when the surface is destroyed; pause, resume,
	 * replay, hideCover and stopPlayback act only while it is set.
	 */
	private boolean prepared;
	private Surface surface;
	private VideoViewHolder holder;
	private Context context;
	private PlaybackListener listener;
	/**
	 * Handles an error once per surface; onSurfaceTextureDestroyed clears it for the next item.
	 */
	private boolean errored; // 是否已经出错
	private boolean logSent = false; // 该视频的日志是否已经发送过，只发送一次
	private String from = "";
	/**
	 * Remembered so that a prepare finishing while paused does not start playback.
	 */
	private boolean paused = false;
	/**
	 * Records the decoder mode of the current player. Since nothing sets it back to true after the
	 * fallback, the software rebuild happens at most once per VideoPlayer.
	 */
	private boolean hardwareDecoder;

	public interface PlaybackListener {
		void onPlayError(int pos);

		void onPlayEnd(int pos);
	}

	public VideoPlayer(Context context) {
		this.context = context;

		initPlayer(context, true);
		initTextureView();
	}

	/**
	 * Also called from the error handler to replace the player, so the listeners work on the
	 * shared fields, and the new player gets the same listeners.
	 */
	private void initPlayer(Context context, boolean hardwareDecoder) {
		this.hardwareDecoder = hardwareDecoder;
		player = AliPlayerFactory.createAliPlayer(context);
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.mEnable = true;
		// The cache is enabled in the StoragePaths directory with limits of 100 seconds and 800
		// MB.
		cacheConfig.mMaxDurationS = 100;
		cacheConfig.mDir = StoragePaths.getDirPath(11);
		cacheConfig.mMaxSizeMB = 800;
		player.setCacheConfig(cacheConfig);
		player.enableHardwareDecoder(hardwareDecoder);
		// Because the player loops, the end of each pass arrives as LoopingStart info; this and
		// onCompletion both report only once per video through logSent, but notify the listener
		// every time.
		player.setLoop(true);

		player.setOnInfoListener(new IPlayer.OnInfoListener() {
			@Override
			public void onInfo(InfoBean infoBean) {
				if (infoBean.getCode() == InfoCode.LoopingStart) {
					if (!logSent) {
						reportPlayEnd();
						logSent = true;
					}

					if (listener != null && holder != null) {
						listener.onPlayEnd(holder.getAdapterPosition());
					}
				}
			}
		});

		player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
			@Override
			public void onRenderingStart() {
				hideCover();
			}
		});

		player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				if (!paused) {
					player.start();
				}

				// The success analytics event is sent only on the first prepare per surface.
				if (!prepared) {
					Logger.d(tag, "onPrepared: ");
					prepared = true;
					Map<String, String> map = new HashMap<>();
					map.put("result", "success");
					MobclickAgent.onEvent(context, "ali_player_video_v2", map);
				}
			}
		});

		player.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				Logger.d(tag, "onError: " + errorInfo.getMsg() + ", code : " + errorInfo.getExtra());
				if (!errored) {
					// Fallback path: the hardware player is released and replaced by a software
					// one. If a surface exists it is attached and the source re-prepared;
					// otherwise the next surface callback prepares it. errored stays false, so a
					// later failure is still handled.
					if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode() && VideoPlayer.this.hardwareDecoder) {
						// 硬解出错时改用软解重新播放
						releasePlayer();
						initPlayer(context, false);
						if (surface != null) {
							player.setSurface(surface);
							prepareSource();
						}

						Map<String, String> map = new HashMap<>();
						map.put("errorModel", Build.MODEL);
						map.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
						MobclickAgent.onEvent(context, "aliplayer_hw_decoder_error", map);

						return;
					}

					// Any other error, or a decode error already on software decoding, goes to
					// analytics and the log endpoint; errored then blocks repeats until the
					// surface is destroyed.
					HashMap<String, String> map = new HashMap<>();
					map.put("result", "error");
					map.put("error", "code " + errorInfo.getCode() + " , msg " + errorInfo.getMsg());
					map.put("errorId", ringData == null ? "" : ringData.rid);
					if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode()) {
						map.put("errorModel", Build.MODEL);
						map.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
					}
					MobclickAgent.onEvent(context, "ali_player_video_v2", map);
					reportError();
					errored = true;

					if (listener != null && holder != null) {
						listener.onPlayError(holder.getAdapterPosition());
					}
				}
			}
		});

		player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				if (!logSent) {
					Logger.d(tag, "onCompletion: ");
					reportPlayEnd();
					logSent = true;
				}

				if (listener != null && holder != null) {
					listener.onPlayEnd(holder.getAdapterPosition());
				}
			}
		});
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	private void initTextureView() {
		textureView = new CustomTextureView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		textureView.setLayoutParams(params);
		textureView.setSurfaceTextureListener(this);
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		attachSurface(surface);
	}

	/**
	 * Runs for every new surface, that is each time play adds the view to a holder, so every item
	 * switch prepares the source from scratch.
	 */
	private void attachSurface(SurfaceTexture surface) {
		this.surface = new Surface(surface);
		player.setSurface(this.surface);
		prepareSource();
	}

	private void prepareSource() {
		UrlSource source = new UrlSource();
		// Requires ringData to be set; play assigns it before adding the view, which brings the
		// surface.
		source.setUri(ringData.getVideoUrl());
		player.setDataSource(source);
		player.prepare();
	}

	private void hideCover() {
		// The cover stays until the player is prepared and is hidden only when the item has a
		// video URL; isVideoUrlEmpty treats a null ringData as not empty.
		if (!prepared) {
			return;
		}

		if (isVideoUrlEmpty(ringData)) {
			return;
		}

		if (holder != null) {
			holder.mCoverImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Logger.d(tag, "onSurfaceTextureSizeChanged: ");
		player.redraw();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger.d(tag, "onSurfaceTextureDestroyed: ");
		// Clearing prepared and errored readies the shared player for the next item; the play-end
		// report uses whichever ringData is still set.
		prepared = false;
		errored = false;
		if (!logSent) {
			reportPlayEnd();
		}
		if (player != null) {
			player.stop();
			player.reset();
			player.setSurface(null);
		}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public void play(RingData ringData, VideoViewHolder holder) {
		if (ringData == null || holder == null) {
			return;
		}

		if (this.ringData != null && this.ringData.rid.equals(ringData.rid)) {
			// 同一个视频，无需重新设置
			return;
		}

		if (this.holder != null) {
			// 上一个正在播的视频需要展示封面
			this.holder.mCoverImage.setVisibility(View.VISIBLE);
		}

		// Taking the view off its old parent destroys its surface, which stops and resets the
		// player and reports the old video's play end. Adding it to the new holder brings a fresh
		// surface and triggers prepare.
		detachView();
		// logSent, ringData and holder change only after detachView, so a report sent during the
		// teardown still names the previous video.
		logSent = false;
		this.ringData = ringData;
		this.holder = holder;
		this.holder.mPraiseLayout.addView(textureView);
		textureView.setAspect(ringData.getAspect());
	}

	private void detachView() {
		ViewGroup parent = (ViewGroup) textureView.getParent();
		if (parent != null) {
			parent.removeView(textureView);
		}
	}

	public void pause() {
		// Set even before prepare, so onPrepared will not start playback.
		paused = true;
		if (player != null && prepared) {
			player.pause();
		}
	}

	public void resume() {
		paused = false;
		if (player != null && prepared) {
			hideCover();
			player.start();
		}
	}

	public void replay() {
		// Does nothing while paused or not prepared.
		if (!paused && player != null && prepared) {
			hideCover();
			// 从头播放
			player.seekTo(0L);
			player.start();
		}
	}

	/**
	 * 释放player并清除监听
	 */
	public void release() {
		releasePlayer();
		listener = null;
	}

	/**
	 * Pause and stop run only for a prepared player, while reset, surface detach and release run
	 * in every case; the field keeps the released player.
	 */
	private void releasePlayer() {
		if (null != player) {
			if (prepared) {
				player.pause();
				player.stop();
			}
			player.reset();
			player.setSurface(null);
			player.release();
		}
	}

	public void stopPlayback() {
		// Sends the report with quitplay=1 for a prepared video whose end has not been logged;
		// logSent is left as it is.
		if (prepared) {
			if (!logSent) {
				reportPlay(true);
			}
		}
	}

	private boolean isVideoUrlEmpty(RingData ringData) {
		if (ringData == null) {
			return false;
		}
		return StringUtils.isEmpty(ringData.vurl);
	}

	private void reportPlayEnd() {
		reportPlay(false);
	}

	private void reportPlay(boolean quit) {
		if (ringData == null || player == null) {
			return;
		}
		// Duration comes from the player and curpos is sent empty. Besides logging, the rid is
		// added to the user's watched list, so any play-end or quit report also marks the video as
		// watched.
		String params = "&rid=" + ringData.rid + "&curpos=&duration=" + player.getDuration() + "&from=" + from;
		if (quit) {
			params += "&quitplay=1";
		}
		Logger.d(tag, "sendPlayVideoLog: " + params);
		HttpRequestUtil.sendLogEvent("play_video", "success", params);
		ModMgr.getUserInfoMgr().getUserInfo().addVideoWatched(ringData.rid);
	}

	private void reportError() {
		if (ringData == null || player == null) {
			return;
		}
		String params = "&rid=" + ringData.rid + "&from=" + from;
		Logger.d(tag, "sendErrorLog: " + params);
		HttpRequestUtil.sendLogEvent("ali_play_error", ringData.rid, params);
	}

	public void clearRing() {
		if (holder != null) {
			holder.mCoverImage.setVisibility(View.VISIBLE);
		}
		// ringData is cleared before detaching, so a play-end report run from the surface teardown
		// returns early without sending.
		ringData = null;
		detachView();
	}

	void updateAspect(boolean showVideoAspect) {
		if (textureView == null) {
			return;
		}

		if (ringData == null) {
			return;
		}

		if (showVideoAspect) {
			textureView.setAspect(ringData.aspect);
		} else {
			// Without the video's aspect, the view uses the screen's height-to-width ratio, for
			// example 2340 / 1080 ≈ 2.17.
			textureView.setAspect(ScreenUtils.getScreenHeight() / (ScreenUtils.getScreenWidth() * 1.0));
		}
	}
}
