/*
 * Shows a banner that rotates through the ads held in an AdDataStore. Construction loads the store
 * and registers this view as its listener. When onDDListLoaded reports status 0 or 2, the handler
 * starts loading each ad picture. Every finished picture comes back as msgImageLoaded and is
 * stored in the slot matching its URL. The first stored picture is shown, onReady fires and a
 * Timer starts posting msgSwitchAd, which advances the banner. A click starts a download of the
 * shown ad's software.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.DDListListener;
import com.soldaren.listener.StartListener;
import com.soldaren.mod.ad.AdDataStore;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.util.AppConfig;
import com.soldaren.util.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

public class MelnodexAdView extends ImageView implements DDListListener {
	private final static String TAG = MelnodexAdView.class.getSimpleName();
	private StartListener adListener = null;
	private int screenWidth = 0;
	private Context context = null;
	private AdDataStore adData = new AdDataStore("melnodex_ad.tmp");
	private Timer timer = new Timer();
	/**
	 * One slot per ad, in adData order; a slot stays null until its picture arrives, and
	 * showNextImage skips null slots.
	 */
	Drawable[] images = null;
	/**
	 * Pairs a drawable with its URL so the handler can find the right slot through indexOfPicUrl.
	 */
	class LoadedImage {
		public Drawable drawable;
		public String url;
		LoadedImage(Drawable dr, String u) {
			drawable = dr;
			url = u;
		}
	}
	
	private final int msgImageLoaded = 331;
	private final int msgAdLoaded = 332;
	private final int msgSwitchAd = 333;
	/**
	 * Runs on the Timer thread and only posts a message, so the image switch itself happens inside
	 * handleMessage.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(msgSwitchAd));
		}
	};
	/**
	 * -1 means nothing has been shown yet; the first image message uses this to trigger the first
	 * display and the timer start.
	 */
	private int currentIndex = -1;
	private boolean loaded = false;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgImageLoaded:
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_IMAGE got!");

				LoadedImage img = (LoadedImage)msg.obj;
				try {
					// A URL no longer in adData, or an index past the end of images, ends this
					// message without storing or showing anything.
					int index = indexOfPicUrl(img.url);
					images[index] = img.drawable;
				} catch (Exception e) {
					break;
				}
				
				// Only the first picture to arrive starts the display; later arrivals just fill
				// their slots.
				if (currentIndex < 0) {                     // 第一次启动
					showNextImage();
					// 标志已装载
					loaded = true;
					// adListener is used without a null check here, so setAdListener must be
					// called before the first picture arrives.
					adListener.onReady();
					
					String switchTimeText = AppConfig.getInstance().getString("ad_switch_time");
					if (switchTimeText == null) {		// 默认10秒切换
						switchTimeText = "10000";
					}
					// For example, "5000" switches every 5 s, while "abc", "0" or a missing value
					// fall back to 10000 ms.
					int switchTime = 10000;
					
					try {
						switchTime = Integer.valueOf(switchTimeText);
						if (switchTime <= 0 ) {
							switchTime = 10000;
						}
					} catch (NumberFormatException e) {
						switchTime = 10000;
					}
					
					try {
						// schedule throws IllegalStateException once stopTimer has cancelled the
						// timer, so a stopped view never restarts rotation.
						timer.schedule(timerTask, switchTime, switchTime);
					} catch (IllegalStateException e) {
						// Timer has been cancelled; ignore.
					}
				}
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_IMAGE handler finishes!");
				break;
			case msgAdLoaded:
				Logger.info(TAG, "MelnodexAdView: get MESSAGE_FINISH_LOAD_AD");
				// A fresh array sized to the current list; any pictures stored by an earlier load
				// are dropped.
				images = new Drawable[adData.getCount()];
				
				for (int i = 0; i < adData.getCount(); i ++) {
					Drawable d;
					// A non-null return is treated as already available and posted below;
					// otherwise the callback posts the picture when it finishes.
					d = AsyncImageLoader.load(adData.get(i).mPicURL, new 
							AsyncImageLoader.ImageLoadCallback() {

								@Override
								public void onImageLoaded(Drawable bitmap,
										String url) {
									if (bitmap != null) {
										Message msg = handler.obtainMessage(msgImageLoaded, new LoadedImage(bitmap,url));
										Logger.info(TAG, "AsyncImageLoader in MelnodexAdView: finish load image: " + url);		
										handler.sendMessage(msg);
									}
								}
					});

					if (d != null) {
						Message loadedMsg = handler.obtainMessage(msgImageLoaded, new LoadedImage(d, adData.get(i).mPicURL));
						Logger.info(TAG, "AsyncImageLoader in MelnodexAdView: finish load image: " + adData.get(i).mPicURL);		
						Logger.debug(TAG, "ready to sendMessage.");
						handler.sendMessage(loadedMsg);
						Logger.debug(TAG, "sendMessage returns!");
					}
				}
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_AD handler finishes!");
				break;
			case msgSwitchAd:
				showNextImage();
				break;
			default:
				break;
			}
		}
	};

	public MelnodexAdView(Context context) {
		super(context);
		init(context);
	}
	
	public MelnodexAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setAdListener(StartListener l) {
		adListener = l;
	}
	
	boolean isReady() {
		return loaded;
	}
	
	public void stopTimer() {
		timer.cancel();
	}
	
	private void showNextImage() {
		int adCount = adData.getCount();
		if (adCount == 0) {
			return ;
		}
		// For example, with 3 ads and currentIndex 2 the search starts at 0; if slot 0 is empty
		// and slot 1 is filled, slot 1 is shown.
		int index = (currentIndex + 1) % adCount; 		// 开始位置
		// 跳过尚未装载的图片，回到当前位置时停止
		while (images[index] == null && index != currentIndex) {
			index = (index + 1) % adCount;
		}
		currentIndex = index;
		setImageDrawable(images[currentIndex]);		// 显示广告

		if (getVisibility() == View.VISIBLE) {
			getWidth();
			int h = getHeight();
			
			AnimationSet set = new AnimationSet(true);
			// Slides the new picture up from h pixels below into place over 500 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, h, 0);
			animation.setDuration(500);
			set.addAnimation(animation);
			startAnimation(set);
		}
	}
	
	private void init(Context context) {
		this.context = context;
		
		// The cast requires the view to be created with an Activity context.
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		
		adData.addListener(this);
		adData.load();

		setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// currentIndex is an adData index, so a click before any picture is shown does
					// nothing.
					if ( currentIndex >= 0 ) {
						MelnodexSoftData data = adData.get(currentIndex);
						if ( data != null ) {
							String softName = data.mSoftName;
							UpdateManager.getInstance(MelnodexAdView.this.context).startDownload(data.mSoftURL, data.mSoftName);
						}
					}
				}
			}
		);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		// For example, a 480 px wide screen gives 480 * 50 / 320 = 75 px of height.
		int h = screenWidth * 50 / 320;				// ImageSize为320x50，保持尺寸一致
		setMeasuredDimension(screenWidth, h);
	}
	// 根据url查找当前广告表中的位置，找不到时抛出异常
	private int indexOfPicUrl(String url) throws Exception {
		for (int i = 0 ; i < adData.getCount(); i ++) {
			if (adData.get(i).mPicURL.equals(url)) {
				return i;
			}
		}
		throw new Exception();
	}
	
	@Override
	public void onDDListLoaded(DDList l, int status) {
		Logger.info(TAG, "MelnodexAdView: onDataUpdate called by MelnodexFamilyData!");
		switch (status) {
		case 0:
			handler.sendMessage(handler.obtainMessage(msgAdLoaded));
			break;
		case 2:
			handler.sendMessage(handler.obtainMessage(msgAdLoaded));
			break;
		default:
			break;
		}
	} 
}
