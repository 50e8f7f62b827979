/*
 * Queries the device's external video store on a background thread, newest first. It keeps only
 * videos that last more than zero and at most one minute, have a file path and can get a
 * thumbnail, then hands the list to a callback on the main thread. A volatile cancelled flag is
 * shared by the worker and the main-thread notifiers. The worker checks it before the query and
 * before each thumbnail lookup, and each notifier checks it again on delivery, so a cancel turns a
 * pending result into onFailed. release drops the callback, clears queued posts and sets the flag.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoLoader {
	private Handler mainHandler;
	private ListCallback<LocalVideoBean> callback;
	/**
	 * Upper duration bound in milliseconds: 60 * 1000 = 60000, so a 59000 ms clip is kept and a
	 * 61000 ms clip is skipped.
	 */
	private final long maxDurationMs = 60 * 1000;

	public LocalVideoLoader(ListCallback<LocalVideoBean> callback) {
		mainHandler = new Handler(Looper.getMainLooper());
		this.callback = callback;
	}

	/**
	 * 查询手机里面的视频文件
	 */
	public void loadLocalVideos(final Context context) {
		// Resets the flag so a loader cancelled earlier can run again; a cancel made after this
		// line but before the worker starts is still caught by the check below.
		cancelled = false;
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				Cursor videoCusor = null;
				Cursor thumbnailCusor = null;
				String[] thumbColumns = {Video.Thumbnails.DATA, Video.Thumbnails.VIDEO_ID};
				String[] mediaColumns = {Video.Media._ID, Video.Media.DATA, Video.Media.DURATION, Video.Media.WIDTH, Video.Media.HEIGHT};
				// 如果已经被取消，则直接回调
				if (cancelled) {
					notifyCancelled();
					return;
				}
				try {
					videoCusor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
							"date_added DESC");
					if (videoCusor != null) {
						List<LocalVideoBean> videoList = new ArrayList<>();
						while (videoCusor.moveToNext()) {
							LocalVideoBean localVideo = new LocalVideoBean();
							// Durations of zero or below, or above 60000 ms, are skipped before
							// any other column is read.
							long time = videoCusor.getInt(videoCusor.getColumnIndex(Video.Media.DURATION));
							if (time > maxDurationMs || time <= 0) {
								continue;
							}
							localVideo.setDuration((int) time);
							int id = videoCusor.getInt(videoCusor.getColumnIndex(Video.Media._ID));
							localVideo.setId(id);
							String path = videoCusor.getString(videoCusor.getColumnIndex(Video.Media.DATA));
							if (TextUtils.isEmpty(path)) {
								continue;
							}
							localVideo.setPath(path);
							// Checked on each row before the per-video thumbnail query; returning
							// here skips notifySuccess, while finally still closes both cursors.
							if (cancelled) {
								notifyCancelled();
								return;
							}
							// 关闭上一条视频的缩略图游标
							if (thumbnailCusor != null) {
								thumbnailCusor.close();
							}
							// One thumbnail query per video, filtered by its id; only the first
							// matching row is read, and the previous row's cursor was closed just
							// above.
							thumbnailCusor = context.getContentResolver().query(Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
									Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
							if (thumbnailCusor != null && thumbnailCusor.moveToNext()) {
								localVideo.setThumbPath(thumbnailCusor.getString(thumbnailCusor.getColumnIndex(Video.Thumbnails.DATA)));
							}
							// 如果Thumbnails没有缩略图，尝试从文件获取缩略图
							if (TextUtils.isEmpty(localVideo.getThumbPath())) {
								localVideo.setThumbPath(PhoneUtil.getVideoThumbnail(path));
							}
							// 缩略图仍然为空，则抛弃
							if (TextUtils.isEmpty(localVideo.getThumbPath())) {
								continue;
							}
							localVideo.setWidth(videoCusor.getInt(videoCusor.getColumnIndex(Video.Media.WIDTH)));
							localVideo.setHeight(videoCusor.getInt(videoCusor.getColumnIndex(Video.Media.HEIGHT)));
							videoList.add(localVideo);
						}
						// Also called when no row passes the filters, delivering an empty list.
						notifySuccess(videoList);
					} else {
						notifyFailure();
					}
				} catch (Exception e) {
					// Any exception while querying or reading rows ends the scan and reports
					// failure; rows gathered so far are discarded.
					notifyFailure();
				} finally {
					if (videoCusor != null) {
						videoCusor.close();
					}
					if (thumbnailCusor != null) {
						thumbnailCusor.close();
					}
				}
			}
		});
	}

	private void notifySuccess(final List<LocalVideoBean> videos) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				// The flag is read again on the main thread, because cancel may arrive while this
				// post is still queued.
				if (cancelled) {
					callback.onFailed();
				} else {
					callback.onLoaded(videos);
				}
			}
		});
	}


	private void notifyFailure() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (cancelled) {
					callback.onFailed();
				} else {
					callback.onFinished();
				}
			}
		});
	}


	private void notifyCancelled() {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				callback.onFailed();
			}
		});
	}


	/**
	 * After release the handler is null, so later results are dropped instead of posted.
	 */
	private void postToMain(Runnable r) {
		if (mainHandler != null) {
			mainHandler.post(r);
		}
	}

	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public void release() {
		if (callback != null) {
			callback = null;
		}
		if (mainHandler != null) {
			// Removes any queued notification so no callback runs after release.
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		cancel();
	}
}
