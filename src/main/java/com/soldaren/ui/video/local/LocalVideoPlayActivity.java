/*
 * Full-screen player for one local video that loops it on a TextureView and lets the user apply it
 * as call show (plus ringtone) or as live wallpaper. The video bean arrives through the intent
 * built by start. The player is created only once the texture surface is available, and the
 * prepared and isForeground flags decide whether onPrepared or onResume starts playback. The call
 * show path first requests runtime permissions and may detour through accessibility setup screens,
 * whose results return to onActivityResult.
 */
package com.soldaren.ui.video.local;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.dalvevik.accessibility.ui.FixFailActivity;
import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.permission.PermissionDialog;
import com.soldaren.ringtone.phonecall.incallui.widget.CallBounceButton;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.VivoPermissionUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.RomUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.ringtone.phonecall.incallui.widget.CustomTextureView;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.camera.WallpaperUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

public class LocalVideoPlayActivity extends SwipeBackActivity implements TextureView.SurfaceTextureListener{
	private static final String TAG = "LocalVideoPlayActivity";
	private static final String LOCAL_VIDEO = "local_video";
	/**
	 * Request codes for the accessibility setup screen and the fix-failure screen; their result
	 * codes are checked in onActivityResult.
	 */
	private static final int SET_CALL_SHOW_RESULT = 2;
	private static final int SET_CALL_COLOR_RESULT = 3;

	private CustomTextureView textureView;
	private CallBounceButton bounceButton;

	private MediaPlayer mediaPlayer;
	private ImageView adjustView;
	private LocalVideoBean videoBean;
	private LocalVideoMenu menu;
	private boolean isForeground = false; //是否已经进入前端显示
	/**
	 * Set only by onPrepared and cleared on each re-prepare, so onResume never starts a player
	 * that is still preparing.
	 */
	private boolean prepared;

	/**
	 * The bean is passed as a Parcelable extra under LOCAL_VIDEO and read back by initData.
	 */
	public static void start(Context context, LocalVideoBean bean) {
		Intent intent = new Intent(context , LocalVideoPlayActivity.class);
		intent.putExtra(LOCAL_VIDEO , bean);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimaryLight));
		}
		setContentView(R.layout.activity_local_video_play);
		// initData must run first, because initView calls calculateAspect, which reads the width
		// and height of videoBean.
		initData();
		initView();
	}

	/**
	 * Called from onSurfaceTextureAvailable, so the player always renders into the view's texture.
	 * Preparation is asynchronous: playback starts in onPrepared only if the activity is in the
	 * foreground, otherwise onResume starts it later.
	 */
	private void initPlayer(SurfaceTexture texture) {
		mediaPlayer = new MediaPlayer();
		Surface surface = new Surface(texture);
		mediaPlayer.setSurface(surface);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.log(TAG , "play prepared ");
				prepared = true;
				if (isForeground) {
					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.log(TAG,"play completion");
				sendPlayVideoLog(false);
				// Re-preparing from the start on completion makes the video loop; logSent limits
				// the play log to the first completion.
				preparePlayer();
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp , int what, int extra) {
				Logger.log(TAG,"play error what - " + what +" , extra - "+extra);
				// Returning true keeps MediaPlayer from also calling the completion listener after
				// an error, so an error is logged and playback stops instead of re-preparing.
				return true;
			}
		});
		preparePlayer();

	}

	private void preparePlayer() {
		// Skips re-preparing while the activity is closing, so a completion during finish does not
		// restart playback.
		if (isFinishing()) {
			return;
		}
		try {
			prepared = false;
			// reset returns the player to idle, which setDataSource needs before it can be called
			// again on each loop.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoBean.getPath());
			mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			mediaPlayer.prepareAsync();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initData() {
		videoBean = getIntent().getParcelableExtra(LOCAL_VIDEO);
		Logger.log(TAG , "local video : " + videoBean);
	}

	private void initView() {
		final RelativeLayout previewGroup = (RelativeLayout) findViewById(R.id.preview_group_contain);
		previewGroup.setPadding(0 ,AndroidUtils.getStatusBarHeight(this), 0, 0);
		bounceButton = (CallBounceButton) findViewById(R.id.call_bounce_button);
		textureView = (CustomTextureView) findViewById(R.id.local_video_texture);
		textureView.setSurfaceTextureListener(this);
		adjustView = (ImageView)findViewById(R.id.adjust_display);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.local_video_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu == null) {
					menu = new LocalVideoMenu(LocalVideoPlayActivity.this);
					menu.setMenuListener(new LocalVideoMenu.MenuListener() {
						@Override
						public void onSetCallShow() {
							checkPermissionsAndSetCallShow();
						}

						@Override
						public void onSetWallpaper() {
							setWallpaper();
						}
					});
				}
				menu.show(previewGroup);
			}
		});

		// Switches between the video's own height-to-width ratio and 0 and updates the icon to
		// match. After creation the view starts with the computed ratio and the second icon.
		adjustView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textureView.getAspect() == 0) {
					textureView.setAspect(calculateAspect());
					adjustView.setImageResource(R.drawable.local_video_adjust_2);
				}else {
					adjustView.setImageResource(R.drawable.local_video_adjust_1);
					textureView.setAspect(0);
				}

			}
		});
		float aspect = calculateAspect();
		textureView.setAspect(aspect);
		adjustView.setImageResource(R.drawable.local_video_adjust_2);

	}

	private void checkPermissionsAndSetCallShow() {
		// Runtime permissions are requested only above Lollipop; older versions apply the call
		// show directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			AndPermission.with(this)
					.runtime()
					.permission(getPermissions())
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							// On Vivo devices CALL_PHONE is checked again through
							// VivoPermissionUtil. A failed check shows the settings dialog instead
							// of applying the call show.
							if(RomUtil.isVivo() && VivoPermissionUtil.getInstance().
									checkPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								showPermissionDialog("[拨打电话]");
								return;
							}
							// The accessibility setup screen opens only when accessibility is off
							// and the fix tip has not been shown; its result arrives under
							// SET_CALL_SHOW_RESULT.
							if(!PermissionManager.getInstance().checkAccessibility()  && !PermissionManager.getInstance().isFixTipShown()) {
								Intent intent = new Intent(LocalVideoPlayActivity.this, OneKeyPermissionActivity.class);
								startActivityForResult(intent, SET_CALL_SHOW_RESULT);
							}else {
								setCallShow();
							}
						}
					}).onDenied(new Action<List<String>>() {
						@Override
						public void onAction(List<String> data) {
							// Denied permissions become bracketed names separated by spaces, e.g.
							// two denials give " [A]  [B] ".
							StringBuilder builder = new StringBuilder();
							for(String item : Permission.transformText(LocalVideoPlayActivity.this, data)) {
								builder.append(" ["+item +"] ");
							}
							showPermissionDialog(builder.toString());
						}
					}).start();

		}else {
			setCallShow();
		}
	}
	private void setCallShow() {
		String path = videoBean.getPath();
		if(!TextUtils.isEmpty(path)) {
			// The current texture aspect is saved with the path, so the adjust toggle's state
			// (ratio or 0) carries into the call show.
			CallShowManager.getInstance().updateVideo(path , (float) textureView.getAspect() , "usage_local_video");
			RingActionLogger.logVideoAction(videoBean.getId()+ "" , 4 ,  "&from=local");
			MobclickAgent.onEvent(this , "local_video_usage" , "CallShow");
			showSuccessToast();
			// The ringtone is set after the success toast, so a failure in audio extraction is
			// never shown to the user.
			setRingtone(path);
		}
	}

	private void setRingtone(String path) {
		String fileName = PhoneUtil.getFileNameForRing(path);
		String audioName = StoragePaths.getDirPath(2) + fileName + ".mp3";
		try {
			// The audio file is named after the video with an .mp3 extension. An existing file is
			// reused, otherwise the audio is extracted, and the ringtone is set only if one of the
			// two succeeds.
			if (FileUtils.isFileExists(audioName)|| FileUtils.extractAudio(path , audioName)) {
				RingtoneSetter.setRingToneFromFile(RingtoneManager.TYPE_RINGTONE, audioName, fileName,
						"来电嗨嗨" , String.valueOf(videoBean.getDuration()));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showPermissionDialog(String typeText) {
		// 显示权限设置窗口
		PermissionDialog.Builder builder = new PermissionDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("在设置-应用-" + getResources().getString(com.umeng.R.string.app_name) + "-权限中开启"+ typeText +"权限，以正常使用" + getResources().getString(com.umeng.R.string.app_name) + "功能");
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);

		builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens this app's system details page, where the user can
				// grant the listed permissions.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", PhoneUtil.getAppPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createAndShow();

	}

	private String[] getPermissions() {
			// From Android O the list adds ANSWER_PHONE_CALLS, which exists only from that level,
			// and leaves out READ_PHONE_STATE; older versions request READ_PHONE_STATE instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return new String[]{ Manifest.permission.CALL_PHONE, //拨打电话
						Manifest.permission.READ_CALL_LOG, //读取通话记录
						Manifest.permission.ANSWER_PHONE_CALLS, //接听电话
						Manifest.permission.PROCESS_OUTGOING_CALLS, //监听外拨电话
						Manifest.permission.RECORD_AUDIO, //录音
						Manifest.permission.WRITE_EXTERNAL_STORAGE, //写sd卡
						Manifest.permission.READ_EXTERNAL_STORAGE, //读sd卡
						Manifest.permission.WRITE_CONTACTS, //写联系人
						Manifest.permission.READ_CONTACTS
				};
			}
			else {
				return new String[]{Manifest.permission.CALL_PHONE, //拨打电话
						Manifest.permission.READ_PHONE_STATE, //读取电话状态
						Manifest.permission.READ_CALL_LOG, //读取通话记录
						Manifest.permission.PROCESS_OUTGOING_CALLS, //监听外拨电话
						Manifest.permission.WRITE_EXTERNAL_STORAGE, //写sd卡
						Manifest.permission.READ_EXTERNAL_STORAGE, //读sd卡
						Manifest.permission.RECORD_AUDIO, //录音
						Manifest.permission.WRITE_CONTACTS, //写联系人
						Manifest.permission.READ_CONTACTS
				};
			}

	}

	private void setWallpaper() {
		String path = videoBean.getPath();
		if (StringUtils.isEmpty(path)) {
			return;
		}
		// The path is stored first in both branches. If the live wallpaper is already active,
		// success is reported at once; otherwise the live wallpaper preview is opened and no
		// success is shown here.
		WallpaperUtil.setWallpaperSetting(this, "wp_data", path);
		if (!WallpaperUtil.isLiveWallpaperSet(this, LiveWallpaperService.class.getName())) {
			WallpaperUtil.openLiveWallpaperPreview(this, getPackageName(), LiveWallpaperService.class.getName());
		}else {
			RingActionLogger.logVideoAction(videoBean.getId() + "" , 5 ,  "&from=local");
			MobclickAgent.onEvent(this , "local_video_usage" , "Wallpaper");
			showSuccessToast();
		}
	}
	private void showSuccessToast() {
		Toast mToast = Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	/**
	 * Returns height divided by width, e.g. 1920 / 1080 ≈ 1.78 for a portrait video; a zero width
	 * returns 0 instead of an infinite ratio.
	 */
	private float calculateAspect() {
		float width = videoBean.getWidth();
		float height = videoBean.getHeight();
		if (width != 0) {
			float aspect = height / width;
			return aspect;
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The play log is sent before the player is released, because it reads the current
		// position and duration from the player.
		sendPlayVideoLog(true);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The bounce button is reset here as in onPause, then dropped so that later lifecycle
		// calls skip it.
		if (bounceButton != null) {
			bounceButton.reset();
			bounceButton = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Resumes only a prepared player; if preparation is still running, onPrepared starts it
		// because isForeground is now true.
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}

		if (bounceButton != null) {
			bounceButton.startBounce();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isForeground keeps a later onPrepared from starting playback while the activity
		// is in the background.
		isForeground = false;
		if(mediaPlayer != null) {
			mediaPlayer.pause();
		}

		if(bounceButton != null) {
			bounceButton.reset();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			// 壁纸设置界面返回，检查动态壁纸是否设置成功
			if (WallpaperUtil.isWallpaperServiceSet(this, LiveWallpaperService.class.getName())) {
				if(videoBean != null) {
					RingActionLogger.logVideoAction(videoBean.getId() + "" , 5 ,  "&from=local");
					MobclickAgent.onEvent(this , "local_video_usage" , "Wallpaper");
				}
				showSuccessToast();
			} else {
				MobclickAgent.onEvent(this, "set_wallpaper_service_fail");
			}
		}
		else if(requestCode == SET_CALL_SHOW_RESULT) {
			// Any result code other than 3 from the setup screen counts as failure. With 3,
			// accessibility is checked again, and if it is still off the fix-failure screen opens.
			if(resultCode == 3) {
				if (PermissionManager.getInstance().checkAccessibility()) {
					setCallShow();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (PermissionManager.getInstance().isFixTipShown()) {
							ToastUtil.showToast("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
						}
					}
				}else {
					// 无障碍没开启
					startFixFail();
				}
			}else {
				ToastUtil.showToast("设置失败");
			}
		}
		else if(requestCode == SET_CALL_COLOR_RESULT) {
			// The fix-failure screen counts as success only with result code 1, which applies the
			// call show without another accessibility check.
			if(resultCode == 1) {
				setCallShow();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (PermissionManager.getInstance().isFixTipShown()) {
						ToastUtil.showToast("如果来电秀没生效请在，“我的-设置-修复工具”中设置相应权限");
					}
				}
			}else {
				ToastUtil.showToast("设置失败");
			}
		}
	}

	private void startFixFail() {
		Intent intent = new Intent(this, FixFailActivity.class);
		startActivityForResult(intent, SET_CALL_COLOR_RESULT);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		initPlayer(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells the framework not to release the SurfaceTexture, which leaves its
		// release to this code.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Guards sendPlayVideoLog so that one log is sent per activity, on completion or on destroy,
	 * whichever comes first.
	 */
	private boolean logSent = false;
	/**
	 * Builds a query fragment such as "&rid=&curpos=5200&duration=15000&from=local&quitplay=1",
	 * where the quitplay part is added only on the call from onDestroy. Both values are read from
	 * the player, so nothing is sent once it is null.
	 */
	private void sendPlayVideoLog(boolean quitPlay) {
		if (mediaPlayer != null && !logSent) {
			logSent = true;
			StringBuilder sb = new StringBuilder();
			sb.append("&rid=");
			sb.append("&curpos=");
			sb.append(mediaPlayer.getCurrentPosition());
			sb.append("&duration=");
			sb.append(mediaPlayer.getDuration());
			sb.append("&from=local");
			if (quitPlay) {
				sb.append("&quitplay=1");
			}
			Logger.log(TAG, "sendPlayVideoLog: " + sb.toString());
			HttpRequestUtil.sendLogEvent("play_video", "success", sb.toString());
		}

	}
}
