/*
 * Saves a video into the phone's camera folder. It downloads the file with FileDownloader only
 * while a per-day quota allows, or after the user watches a reward ad. saveVideo first skips files
 * already on disk. checkRewardGate then compares a day-scoped download count, kept in preferences,
 * against initialCount; when the gate is closed it shows a tip dialog, fetches and shows a reward
 * ad, and a verified reward lowers the stored count. startDownload reports start, progress,
 * failure and completion to the DownloadListener, and each completed download adds one to the
 * count. detach drops the listener and activity and pauses the current task.
 */
package com.soldaren.ui.video;

import android.app.Activity;
import android.os.Environment;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.mod.ad.AdCallback;
import com.soldaren.mod.ad.reward.RewardAd;
import com.soldaren.mod.ad.reward.RewardListener;
import com.soldaren.ui.utils.RewardTipDialog;
import com.soldaren.util.AdUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

public class VideoDownloader {
	private final String tag = "VideoDownloader";

	/**
	 * Files go to <external storage>/DCIM/Camera as <id>.mp4, so the same id always maps to the
	 * same path, which lets saveVideo detect an earlier download.
	 */
	private final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final String cameraDir = "DCIM/Camera";
	private final String savedToastText = "视频已保存至手机相册";

	private final String dayKey = "download_reward_day"; // 记录日期的key
	private final String countKey = "download_reward_daily_down_count"; // 记录每天下载次数的key

	/**
	 * initialCount is the number of free downloads per day before an ad is required, and skipCount
	 * is how many downloads a verified reward restores; both come from remote config with a
	 * default of 2.
	 */
	private final int initialCount;
	private final int skipCount;

	public interface DownloadListener {
		void onStart();
		void onProgress(float percent);
		void onFail();
		void onFinish();
	}

	private DownloadListener listener;
	private BaseDownloadTask downloadTask;
	private Activity activity;

	public VideoDownloader(Activity activity, DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;

		initialCount = AppConfig.getInstance().getInt("reward_ad_down_initial", 2);
		skipCount = AppConfig.getInstance().getInt("reward_ad_down_skip", 2);
	}

	public void saveVideo(int id, String url) {
		String path = storageDir + File.separator + cameraDir + File.separator + id + ".mp4";
		// An existing file counts as already saved: only the toast is shown, and neither the quota
		// nor a download is touched.
		if (FileUtils.isFileExists(path)) {
			// 文件已下载好
			ToastUtil.showToast(savedToastText);
			return;
		}

		// When the gate is closed nothing is downloaded now; after a reward the user has to call
		// saveVideo again, and it then passes the gate.
		if (!checkRewardGate()) {
			return;
		}

		startDownload(url, path);
	}

	/**
	 * 检查接下来要不要发奖励广告
	 *
	 * @return true-可以立即下载；false-需要展示广告之后再下载
	 */
	private boolean checkRewardGate() {
		if (!AdUtils.isRewardAdEnabled()) {
			// 没有开广告，不需要弹激励
			return true;
		}

		if (activity == null) {
			return true;
		}

		// Reading the count first resets it to 0 when the stored day is not today, so the quota is
		// per calendar day. With initialCount 2, counts 0 and 1 pass, and at 2 the ad dialog
		// appears.
		int downCount = getDailyDownCount();

		if (downCount < initialCount) {
			// 未超过下载阈值，不需要看广告
			return true;
		}

		Logger.d(tag, "show reward ad : down count : " + downCount);

		// For a finishing activity no dialog is shown, but false is still returned, so no download
		// starts.
		if (!activity.isFinishing()) {
			RewardTipDialog dialog = new RewardTipDialog(activity, new RewardTipDialog.RewardListener() {
				@Override
				public void onConfirm() {
					final LoadingDialog loadingDialog = new LoadingDialog(activity);
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setCancelable(false);

					// onWait shows a non-cancelable loading dialog while the ad is fetched
					// remotely; onAd and onNoAd close it, and only onAd goes on to show the ad.
					ModMgr.getAdMgr().requestRewardAd(new AdCallback<RewardAd>() {
						@Override
						public void onNoAd() {
							Logger.d(tag, "fetch reward ad error");
							loadingDialog.cancel();
						}

						@Override
						public void onAd(RewardAd ad) {
							Logger.d(tag, "onAdFetched");
							loadingDialog.cancel();
							showRewardAd(ad);
						}

						@Override
						public void onWait() {
							Logger.d(tag, "fetch reward ad from remote");
							loadingDialog.show();
						}
					});
				}
			});

			dialog.show();
		}

		return false;
	}

	private void showRewardAd(RewardAd ad) {
		if (ad == null || activity == null || activity.isFinishing()) {
			return;
		}
		ad.setListener(new RewardListener() {
			@Override
			public void onRewarded(boolean rewardVerify, int rewardAmount, String rewardName) {
				Logger.d(tag, "onRewardVerify : "
						+ ", rewardVerify - " + rewardVerify
						+ ", rewardAmount - " + rewardAmount
						+ ", rewardName - " + rewardName
				);
				// Only a verified reward grants credits; closing the ad without one just records
				// the close event.
				if (rewardVerify) {
					MobclickAgent.onEvent(activity, "down_video_reward_ad", "verify");
					// grantDownloadCredits overwrites the count with initialCount minus skipCount.
					// With the defaults 2 and 2 it becomes 0, leaving two downloads before the
					// gate closes again; if skipCount exceeds initialCount, the count goes
					// negative and allows more.
					grantDownloadCredits();
					ToastUtil.showToast("恭喜您已经获取" + skipCount + "次下载机会。");
				}
			}

			@Override
			public void onClosed() {
				Logger.d(tag, "onAdClose");
				MobclickAgent.onEvent(activity, "down_video_reward_ad", "close");
			}
		});
		ad.show(activity);
		MobclickAgent.onEvent(activity, "down_video_reward_ad", "show");
		Logger.d(tag, "展示了一次激励，预取一条新广告");
	}

	private void startDownload(String url, final String path) {
		// Only one task is tracked, so a still-running earlier download is paused before the field
		// is replaced by the new task.
		if (downloadTask != null && downloadTask.isRunning()) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}

		// setPath with false treats path as the target file rather than a directory; progress is
		// called back at most 300 times, and speed is updated at most every 400 ms.
		downloadTask = FileDownloader.getImpl().create(url)
				.setPath(path,false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(new FileDownloadSampleListener() {
					@Override
					protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.pending(task, soFarBytes, totalBytes);
					}

					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.progress(task, soFarBytes, totalBytes);
						if (totalBytes == 0) {
							// 避免除数为0
							return;
						}
						if (listener != null) {
							// Progress is a 0–1 fraction: 512 of 2048 bytes gives 0.25, and the
							// float multiply avoids integer division.
							listener.onProgress(soFarBytes / (totalBytes * 1.0f));
						}
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						super.error(task, e);
						if (listener != null) {
							listener.onFail();
						}
					}

					@Override
					protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
						super.connected(task, etag, isContinue, soFarBytes, totalBytes);
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						super.completed(task);

						if (listener != null) {
							listener.onFinish();
						}

						// The quota counts only completed downloads, so failed or paused ones do
						// not use up a free download.
						countCompletedDownload();

						ToastUtil.showToast(savedToastText);
						// The media scan makes the new file visible to the gallery.
						scanFile(path);
					}

					@Override
					protected void warn(BaseDownloadTask task) {
						super.warn(task);
					}
				});

		//开始下载
		downloadTask.start();

		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * Call this when the owning activity goes away. Clearing the listener stops UI callbacks, and
	 * the task is paused, not cancelled.
	 */
	public void detach() {
		listener = null;
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}
		activity = null;
	}

	private void scanFile(String path) {
		PhoneUtil.scanMediaFile(path);
	}

	private void countCompletedDownload() {
		addDailyDownCount(1);
	}

	/**
	 * The count is read through getDailyDownCount, so a day change is applied before the
	 * increment.
	 */
	private void addDailyDownCount(int addCount) {
		int downCount = getDailyDownCount();
		int newCount = downCount + addCount;
		Logger.d(tag, "addDailyDownCount : " + newCount);
		PrefsUtils.putInt(activity, countKey, newCount);
	}

	/**
	 * 给予用户下载次数
	 */
	public void grantDownloadCredits() {
		// 重置为初始次数减去赠送次数
		PrefsUtils.putInt(activity, countKey, initialCount - skipCount);
	}

	/**
	 * 在新的一天重新计算下载次数
	 */
	private void resetIfNewDay() {
		long previousTime = PrefsUtils.getLong(activity, dayKey, 0L);
		long currentTime = System.currentTimeMillis();
		// A stored time of 0 means no day has been recorded yet and is treated like a new day; in
		// both cases the current time is stored and the count goes back to 0.
		if ((previousTime == 0L) || !PhoneUtil.isSameDay(new Date(currentTime), new Date(previousTime))) {
			PrefsUtils.putLong(activity, dayKey, currentTime);

			resetDailyCount();
		}
	}

	private void resetDailyCount() {
		PrefsUtils.putInt(activity, countKey, 0);
	}

	/**
	 * 获取每日下载次数
	 */
	private int getDailyDownCount() {
		resetIfNewDay();
		int allCount = PrefsUtils.getInt(activity, countKey, 0);
		return allCount;
	}
}
