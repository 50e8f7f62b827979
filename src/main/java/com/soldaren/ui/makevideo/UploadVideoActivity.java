/*
 * Lets a logged-in user publish a video with a caption. onCreate reads the video, cover, audio and
 * album details from the launching Intent and previews the cover; onClickShare checks the caption,
 * then runs the upload on a background thread. That thread gets a new rid from the server, uploads
 * the video, an audio track and a cover to cloud storage, and reports their URLs to the server. It
 * reaches the UI only through the handler, whose messages close the progress dialog that
 * showProgress opened; audioPath and coverPath may be filled in on that thread.
 */
package com.soldaren.ui.makevideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.SwitchListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makevideo.media.AudioExtractor;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.CloudUploader;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UploadVideoActivity extends BaseFragmentActivity {
	private static final String TAG = "UploadVideoActivity";
	private static final int MAX_TEXT_LENGTH = 30;

	/**
	 * Path of the video to upload; it is also the source for the preview frame, the audio track
	 * and the thumbnail when no cover or audio path was passed in.
	 */
	private String videoPath;

	// 封面地址
	private String coverPath;

	/**
	 * Video file name without extension, set in onCreate. It is the key checked against, and
	 * appended to, the saved upload list, so repeat uploads of the same file are refused.
	 */
	private String videoName;
	/**
	 * "local" selects timestamp-based naming and the long duration extra; any other value uses the
	 * file's own name.
	 */
	private String videoSource;
	// 从素材库bgm里面视频，选取的背景音乐的rid
	private String bgmRid;
	private String audioPath;
	private long duration;
	private String videoAlbum;

	private ImageView coverImage;
	private EditText shareEditText;
	private TextView textCounter;


	/**
	 * Message codes sent from the upload thread. The handler is built on the thread that creates
	 * the activity, so handleMessage runs on the UI thread.
	 */
	private final int MSG_SUCCESS = 1;
	private final int MSG_FAILURE = 2;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_SUCCESS:
					dismissProgress();
					hideKeyboard();
					if (isFinishing()) {
						break;   // the screen was closed during the upload: no window for the dialog
					}
					// Tapping OK closes the screen and then tells OBSERVER_VIDEO_UPLOAD observers,
					// via onToggle(true), that an upload finished.
					new CustomDialog.AlertDialogBuilder(UploadVideoActivity.this)
							.setMessage("上传成功，可以到个人主页查看。")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
									// 发送通知
									EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIDEO_UPLOAD, new EventCenter.ObserverCallback<SwitchListener>() {
										@Override
										public void call() {
											observer.onToggle(true);
										}
									});
								}
							})
							.create().show();
					break;

				case MSG_FAILURE:
					dismissProgress();
					hideKeyboard();
					// msg.obj always carries the text to show for a failure.
					ToastUtil.show((String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.bkg_green), 0);

		coverImage = (ImageView) findViewById(R.id.video_cover);

		shareEditText = (EditText) findViewById(R.id.share_text);
		textCounter = (TextView) findViewById(R.id.text_num_counter);
		textCounter.setText("0/" + MAX_TEXT_LENGTH);
		// The counter shows the current length against MAX_TEXT_LENGTH but does not cap input; the
		// 6 to 30 character limits are enforced in onClickShare.
		shareEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int num = s.length();

				textCounter.setText(num + "/" + MAX_TEXT_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			videoSource = intent.getStringExtra("video_source");
			if ("local".equals(videoSource)) {
				videoPath = intent.getStringExtra("video_path");
				// Local sources pass duration as a long extra and the others as an int extra; a
				// missing extra gives 0.
				duration = intent.getLongExtra("duration", 0);
				videoAlbum = intent.getStringExtra("video_album");
				// With no cover image, Glide loads a frame from the video file itself as the
				// preview.
				Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(coverImage);
			} else {
				videoPath = intent.getStringExtra("video_path");
				duration = intent.getIntExtra("duration", 0);
				videoAlbum = intent.getStringExtra("video_album");
				coverPath = intent.getStringExtra("video_cover");
				audioPath = intent.getStringExtra("audio_path");
				bgmRid = intent.getStringExtra("bgm_rid");

				if (StringUtils.isEmpty(coverPath)) {
					Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(coverImage);
				} else {
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					// Decodes the cover at half its width and height, a quarter of the pixels,
					// which is enough for the preview.
					bfo.inSampleSize = 2;
					Bitmap mVideoImage = null;
					mVideoImage = BitmapFactory.decodeFile(coverPath, bfo);
					coverImage.setImageBitmap(mVideoImage);
				}
			}

			Logger.d(TAG, "cover:" + coverPath);
			Logger.d(TAG, "videopath:" + videoPath);

			videoName = FileUtils.getFileNameWithoutExt(videoPath);

			Logger.d(TAG, "video name: " + videoName);

			Logger.d(TAG, "audiopath:" + audioPath);
			Logger.d(TAG, "bgmRid:" + bgmRid);
			Logger.d(TAG, "duration:" + duration);
			Logger.d(TAG, "album:" + videoAlbum);
		}
	}

	public void onClickClose(View view) {
		hideKeyboard();
		finish();
	}

	/**
	 * Uses the application's InputMethodManager with the caption field's window token, so it works
	 * whichever view has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) RingDDApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Order of checks: login first (opens the login screen), then the saved upload list, then
	 * caption length of 6 to 30 characters; only when all pass are the progress dialog and
	 * background upload started.
	 */
	public void onClickShare(View view) {
		if (!ModMgr.getUserInfoMgr().isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}

		String uploadList = PrefsUtils.getString(RingDDApp.getContext(), "user_upload_video_list", "");
		if (!StringUtils.isEmpty(uploadList) && uploadList.contains(videoName)) {
			Logger.d(TAG, "该视频已经上传过啦！");
			ToastUtil.show("该视频已经上传过啦！审核通过后会出现在个人主页。");
			return;
		}

		final String shareText = shareEditText.getText().toString();
		if (StringUtils.isEmpty(shareText)) {
			ToastUtil.show("请给视频配上你想说的话吧！可以增加关注度哦！");
			return;
		}

		if (shareText.length() > 30) {
			ToastUtil.show("字数太多了，不能超过30个字");
			return;
		}

		if (shareText.length() < 6) {
			ToastUtil.show("字数太少了，不能少于6个字");
			return;
		}

		Logger.d(TAG, "start to upload");
		showProgress("正在上传,请稍候...");
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				// 限制每天上传量
				String today = PhoneUtil.getDateString("yyyyMMdd");
				// Today's uploads are counted under a key built from the date as yyyyMMdd, and the
				// count is raised only after the server accepts an upload.
				int count = PrefsUtils.getInt(RingDDApp.getContext(), today, 0);
				if (count > 20) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_FAILURE;
					msg.obj = "上传失败，每天最多上传20个哦，您已经超过限制！";
					handler.sendMessage(msg);
					return;
				}

				Date date = new Date();
				String timestampe = new SimpleDateFormat("yyyyMMddHHmmSS").format(date);

				// 为上传生成一个通用id
				HashMap<String, String> map = new HashMap<String, String>();
				// A rid that is empty or "0" counts as failure, and nothing is uploaded.
				String genRid = HttpRequestUtil.genRid(true);
				if (!TextUtils.isEmpty(genRid) && !genRid.equals("0")) {
					Logger.d(TAG, "gen video rid,success. rid:" + genRid);
				} else {
					Logger.e(TAG, "gen video rid error");
					Message msg = handler.obtainMessage();
					msg.what = MSG_FAILURE;
					msg.obj = "上传失败，gen video rid error";
					handler.sendMessage(msg);
					map.put("ret", "genrid error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					return;
				}

				Logger.d(TAG, "开始BCS 上传");

				FileUtils.Dimensions dimension = FileUtils.getVideoSize(videoPath);
				// Width and height go into the stored file name, e.g. a 720x1280 local video
				// becomes <timestamp>_720_1280.mp4, stored under genRid + "_" + that name.
				String pair = dimension.width + "_" + dimension.height;

				// 上传video
				String videoUrl = null;
				String videoName;
				if (videoSource.equals("local")) {
					videoName = timestampe + "_" + pair + ".mp4";
				} else {
					videoName = FileUtils.getFileNameWithoutExt(videoPath) + "_" + pair + ".mp4";
				}

				videoUrl = CloudUploader.getUrl(genRid + "_" + videoName, CloudUploader.CloudFileType.video);
				Logger.d(TAG, "video url:" + videoUrl);

				// Only a failed video upload ends the flow; failed audio or cover uploads are only
				// logged and sent as analytics events, and the URLs computed before them are still
				// reported.
				if (CloudUploader.upload(videoPath, genRid + "_" + videoName, CloudUploader.CloudFileType.video)) {
					Logger.d(TAG, "bcs video 上传成功");
				} else {
					Logger.e(TAG, "bcs video 上传失败");
					map.put("ret", "bcs upload video error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					Message msg = handler.obtainMessage();
					msg.what = MSG_FAILURE;
					msg.obj = "上传失败，bcs video 上传失败";
					handler.sendMessage(msg);
					return;
				}

				// 上传audio
				String audioUrl = "";
				// A background track chosen from the library already has a rid on the server, so
				// no audio is uploaded and audio_url stays empty.
				if (StringUtils.isEmpty(bgmRid)) {
					if (StringUtils.isEmpty(audioPath)) {
						// 从视频里面提取audio
						audioPath = StoragePaths.getDirPath(2) + timestampe + ".aac";
						try {
							if (AudioExtractor.extractAudio(videoPath, audioPath)) {
								Logger.d(TAG, "本地视频，提取音轨成功!， path:" + audioPath);
							} else {
								audioPath = "";
								Logger.d(TAG, "本地视频，提取音轨失败!");
							}
						} catch (IOException e) {
							audioPath = "";
							e.printStackTrace();
						}
					}

					if (!StringUtils.isEmpty(audioPath)) {
						String audioName = FileUtils.getFileName(audioPath);
						audioUrl = CloudUploader.getUrl(genRid + "_" + audioName, CloudUploader.CloudFileType.audio);
						Logger.d(TAG, "audio url:" + audioUrl);

						if (CloudUploader.upload(audioPath, genRid + "_" + audioName, CloudUploader.CloudFileType.audio)) {
							Logger.d(TAG, "bcs audio 上传成功");
						} else {
							Logger.e(TAG, "bcs audio 上传失败");
							map.put("ret", "bcs upload audio error");
							MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
						}
					} else {
						Logger.d(TAG, "获取音轨失败，这次就不上传音轨文件了那就！");
					}
				} else {
					Logger.d(TAG, "伴奏为收藏的铃声，不需要上传audio");
				}

				// 上传cover
				if (StringUtils.isEmpty(coverPath)) {
					// With no cover, a thumbnail is saved next to the extracted audio; the upload
					// below is tried even if saving failed.
					coverPath = StoragePaths.getDirPath(2) + timestampe + ".jpg";
					boolean ret = FileUtils.saveVideoThumbnail(videoPath, coverPath);
					if (ret) {
						Logger.d(TAG, "本地视频，获取缩略图成功");
					} else {
						Logger.d(TAG, "本地视频，获取缩略图失败");
					}
				}
				String coverName = FileUtils.getFileName(coverPath);
				String coverUrl = CloudUploader.getUrl(genRid + "_" + coverName, CloudUploader.CloudFileType.cover);
				Logger.d(TAG, "cover url:" + coverUrl);
				if (CloudUploader.upload(coverPath, genRid + "_" + coverName, CloudUploader.CloudFileType.cover)) {
					Logger.d(TAG, "bcs cover 上传成功");
				} else {
					Logger.e(TAG, "bcs cover 上传失败");
					map.put("ret", "bcs upload cover error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
				}

				// 通知服务器，业务流程
				String rid;
				// rid names the track: the library track's rid if one was chosen, otherwise the
				// new rid, which is always sent as vrid.
				if (!StringUtils.isEmpty(bgmRid)) {
					rid = bgmRid;
				} else {
					rid = genRid;
				}

				String aspectRatio = "";
				// Height over width to three places, e.g. 1080 wide by 1920 high gives 1.778; a
				// width of 0 leaves it empty.
				if (dimension.width > 0) {
					DecimalFormat df = new DecimalFormat("0.000");
					aspectRatio = df.format((float) dimension.height / (float) dimension.width);
				}

				// Text fields and URLs are URL-encoded; rid, vrid, duration, videosrc and aspect
				// are numbers or fixed words and go in as they are, and date is sent empty.
				String extraInfo = "&action=video" + "&rid=" + rid + "&vrid=" + genRid +
						"&video_url=" + StringUtils.urlEncode(videoUrl) + "&audio_url=" + StringUtils.urlEncode(audioUrl) +
						"&cover_url=" + StringUtils.urlEncode(coverUrl) +
						"&des=" + StringUtils.urlEncode(shareText) + "&duration=" + duration + "&album=" + StringUtils.urlEncode(videoAlbum) +
						"&videosrc=" + videoSource + "&username=" + StringUtils.urlEncode(ModMgr.getUserInfoMgr().getUserInfo().getUserName()) +
						"&artist=" + StringUtils.urlEncode(ModMgr.getUserInfoMgr().getUserInfo().getUserName()) + "&aspect=" + aspectRatio + "&date=";

				String msg = HttpRequestUtil.userRequest("uploadsucc", extraInfo);
				// The server replies "0" on success; any other reply is shown to the user after
				// "上传失败, ".
				if ("0".equals(msg)) {
					Logger.d(TAG, "上传后的铃声数据通知服务器。 成功");
					map.put("ret", "success");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					String text = PrefsUtils.getString(RingDDApp.getContext(), "user_upload_video_list", "");
					// The field videoName, not the local timestamped name, is appended after a "|"
					// so the check in onClickShare finds it on the next try.
					text = text + "|" + UploadVideoActivity.this.videoName;
					PrefsUtils.putStringApply(RingDDApp.getContext(), "user_upload_video_list", text);
				} else {
					Logger.d(TAG, "上传后的铃声数据通知服务器。 失败, msg:" + msg);
					map.put("ret", "upload inform error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					Message message = handler.obtainMessage();
					message.what = MSG_FAILURE;
					message.obj = "上传失败, " + msg;
					handler.sendMessage(message);
					return;
				}

				Message message = handler.obtainMessage();
				message.what = MSG_SUCCESS;
				message.obj = "上传成功!";
				handler.sendMessage(message);

				count = PrefsUtils.getInt(RingDDApp.getContext(), today, 0);
				PrefsUtils.putInt(RingDDApp.getContext(), today, count + 1);

				Logger.d(TAG, "upload end");
			}
		});
	}

	void showLoading() {
		showProgress("正在处理...");
	}


	private LoadingDialog progressDialog = null;

	/**
	 * Does nothing while a dialog is already showing, so its message is not replaced; back can
	 * cancel it but a touch outside cannot.
	 */
	void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessageText(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setBackCancelable(true);
			progressDialog.setTouchOutsideCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showProgress build a fresh dialog.
	 */
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
