/*
 * Builds a quit-confirmation dialog that can also show a native feed ad above its OK and Cancel
 * buttons. The constructor picks the ad source from config and starts a first request when both
 * the config switch and AdUtils allow it. It also registers a network observer that requests again
 * on each connectivity change. Load callbacks append results to a shared list and stamp the load
 * time. Each onStart either reloads when that data is older than thirty minutes or shows the next
 * ad in rotation, and each onStop requests more.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.PlaybackListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdUtils;
import com.soldaren.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 显示退出提示和广告
 */
public class QuitAdDialog extends Dialog {
	private static final String TAG = "QuitDialog";

	private Context context;

	private static final String AD_TYPE_BAIDU = "baidu";
	private static final String AD_TYPE_GDT = "gdt";

	private TextView tipsView;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Set to true only when the config switch is on and AdUtils allows native ads at construction.
	 * It is assigned nowhere else, so once false, neither the network listener nor onStop will
	 * load anything.
	 */
	private boolean adEnabled;

	private RelativeLayout adContainer;
	private ImageView adIconView;
	private ImageView adImageView;
	private TextView adHintView;

	/**
	 * After the constructor this holds either "baidu" or "gdt"; AdItem and showQuitAd branch on it
	 * at call time.
	 */
	private String adType;
	/**
	 * Rotation cursor that starts at 0 and is incremented before use, so with two or more ads the
	 * first one shown is index 1.
	 */
	private int adIndex;
	/**
	 * Only the load callbacks write to this list, and each one appends; nothing here clears it, so
	 * repeated loads keep growing it.
	 */
	private List<AdItem> adList = new ArrayList<AdItem>();
	/**
	 * Wall-clock milliseconds of the last non-empty load. It stays 0 until then, which makes
	 * showQuitAd treat the data as expired.
	 */
	private long adLoadTime;


	/**
	 * Wraps a raw ad object from a load callback, and each method casts it according to the outer
	 * adType. The wrapped object must therefore match the current adType, or the cast throws
	 * ClassCastException.
	 */
	private class AdItem {
		private Object adData;
		public AdItem(Object object) {
			adData = object;
		}

		public String getTitle() {
			if (adType.equals(AD_TYPE_BAIDU)) {
				return ((NativeResponse)adData).getTitle();
			} else if (adType.equals(AD_TYPE_GDT)) {
				return ((NativeADDataRef)adData).getTitle();
			} else {
				return "";
			}
		}

		public String getImageUrl() {
			if (adType.equals(AD_TYPE_BAIDU)) {
				return ((NativeResponse)adData).getImageUrl();
			} else if (adType.equals(AD_TYPE_GDT)) {
				return ((NativeADDataRef)adData).getImgUrl();
			} else {
				return "";
			}
		}

		public void recordImpression(final View view) {
			if (adType.equals(AD_TYPE_BAIDU)) {
				((NativeResponse)adData).recordImpression(view);
			} else if (adType.equals(AD_TYPE_GDT)) {
				((NativeADDataRef) adData).onExposured(view);
			}
		}

		public void handleClick(final View view) {
			if (adType.equals(AD_TYPE_BAIDU)) {
				((NativeResponse)adData).handleClick(view);
			} else if (adType.equals(AD_TYPE_GDT)) {
				((NativeADDataRef) adData).onClicked(view);
			}
		}
	}

	/**
	 * Fires loadQuitAd on every state change, whether the network came up or went down, as long as
	 * ads stay enabled.
	 */
	private PlaybackListener networkListener = new PlaybackListener() {
		@Override
		public void onStateChanged(boolean state, boolean isWifi) {
			Logger.debug(TAG, "network state change, state:" + state + ", isWifi:" + isWifi);
			if (adEnabled && AdUtils.isNativeAdEnabled()) {
				loadQuitAd();
			}
		}

		@Override
		public void onPrepared() {

		}

		@Override
		public void onError() {

		}
	};


	/**
	 *
	 * @param context
	 * @param theme 传递的主题资源
	 */
	public QuitAdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		// Values other than "gdt", including null or unknown strings, fall back to "baidu".
		// Calling equals on the constant keeps a null config value from throwing.
		adType = AppConfig.getInstance().getString("quit_ad_type");
		if(AD_TYPE_BAIDU.equals(adType)) {
			adType = AD_TYPE_BAIDU;
		} else if (AD_TYPE_GDT.equals(adType)) {
			adType = AD_TYPE_GDT;
		} else {
			adType = AD_TYPE_BAIDU;
		}
		Logger.debug(TAG, "quit ad type:" + adType);

		//判断广告是否应该显示
		adEnabled = AppConfig.getInstance().getBoolean("quit_ad_enable");
		Logger.debug(TAG, "quit ad switch:" + adEnabled);
		// The first load starts here, before onCreate has run, so data can already be in adList by
		// the time the dialog is shown.
		if (adEnabled && AdUtils.isNativeAdEnabled()) {
			loadQuitAd();
		} else {
			adEnabled = false;
		}

		// Registered whether or not ads are enabled. It stays registered until the owner calls
		// unregisterNetworkListener.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_APP, networkListener);
	}

	public void unregisterNetworkListener() {
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_APP, networkListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "onCreate");
		// The views are looked up here, and showQuitAd dereferences them. That works because
		// Dialog runs onCreate before onStart on the first show.
		setContentView(R.layout.dialog_quit_app);

		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);
		tipsView = (TextView) findViewById(R.id.tips);
		adContainer = (RelativeLayout) findViewById(R.id.ad_view);
		adIconView = (ImageView) findViewById(R.id.ad_icon);
		adImageView = (ImageView) findViewById(R.id.ad_image);
		adHintView = (TextView) findViewById(R.id.ad_hint);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug(TAG, "quit dialog click cancel");
				QuitAdDialog.this.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the application to exit first, then closes this dialog.
				RingDDApp.exitApp();
				QuitAdDialog.this.dismiss();
			}
		});
	}

	/**
	 * Dispatches on adType; each loader works asynchronously and only fills adList through its
	 * callback.
	 */
	private void loadQuitAd() {
		if (adType.equals(AD_TYPE_BAIDU)) {
			loadBaiduFeed();
		} else if (adType.equals(AD_TYPE_GDT)) {
			loadGdtFeed();
		} else {
			Logger.e(TAG, "not support");
		}
	}

	private void loadBaiduFeed() {
		Logger.debug(TAG, "initBaiduFeed");
		BaiduNative baiduAd = new BaiduNative(context, "BAIDU_AD_PLACE_ID", new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(NativeErrorCode reason) {
				Logger.e(TAG, "baidu feed, onNativeFail reason:" + reason.name());
			}

			@Override
			public void onNativeLoad(List<NativeResponse> ads) {
				// An empty result leaves both adList and adLoadTime unchanged, so an earlier
				// expiry decision still holds.
				if (ads.size() > 0) {
					Logger.debug(TAG, "baidu feed, onNativeLoad, ad size:" + ads.size());
					adLoadTime = System.currentTimeMillis();
					for (NativeResponse ad:ads) {
						adList.add(new AdItem(ad));
					}
				} else {
					Logger.debug(TAG, "baidu feed, onNativeLoad, ad size is 0");
				}
			}
		});

		RequestParameters requestParameters = new RequestParameters.Builder()
				.downloadAppConfirmPolicy(1)
				.build();
		baiduAd.makeRequest(requestParameters);
	}

	private void loadDuomobBaiduFeed() {
		Logger.debug(TAG, "fetchDuomobBaiduFeed");
		// The same append-and-timestamp pattern as loadBaiduFeed, but the ad instance comes from a
		// factory.
		IBaiduNative baiduAd = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(context, "BAIDU_APP_ID", "BAIDU_DUOMOB_PLACE_ID", new IBaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(INativeErrorCode reason) {
				Logger.e(TAG, "fetchDuomobBaiduFeed feed, onNativeFail reason:" + reason.getErrorCode());
			}

			@Override
			public void onNativeLoad(List<INativeResponse> ads) {
				if (ads.size() > 0) {
					Logger.debug(TAG, "fetchDuomobBaiduFeed feed, onNativeLoad, ad size:" + ads.size());
					adLoadTime = System.currentTimeMillis();
					for (INativeResponse ad:ads) {
						adList.add(new AdItem(ad));
					}
				} else {
					Logger.debug(TAG, "fetchDuomobBaiduFeed feed, onNativeLoad, ad size is 0");
				}
			}
		});
		// The request is made only when the factory returned an instance.
		if (baiduAd != null) {
			baiduAd.makeRequest();
		}
	}

	private void loadGdtFeed() {
		Logger.debug(TAG, "fetchGdtFeed");

		// On a non-empty onADLoaded, results are appended and timestamped just as in the other
		// loaders. The other three callbacks do nothing.
		NativeAD gdtNativeAd = new NativeAD(context, "GDT_APP_ID", "GDT_PLACEMENT_ID", new NativeAD.NativeAdListener() {
			@Override
			public void onADLoaded(List<NativeADDataRef> ads) {
				if (ads.size() > 0) {
					Logger.debug(TAG, "fetchGdtFeed feed, onNativeLoad, ad size:" + ads.size());
					adLoadTime = System.currentTimeMillis();
					for (NativeADDataRef ad:ads) {
						adList.add(new AdItem(ad));
					}
				} else {
					Logger.debug(TAG, "fetchGdtFeed feed, onNativeLoad, ad size is 0");
				}
			}

			@Override
			public void onNoAD(AdError error) {

			}

			@Override
			public void onADStatusChanged(NativeADDataRef ad) {

			}

			@Override
			public void onADError(NativeADDataRef ad, AdError error) {

			}
		});
		gdtNativeAd.loadAD(10);
	}

	private void loadDuomobGdtFeed() {
		Logger.debug(TAG, "fetchDuomobGdtFeed");
		// The context is cast to Activity here, so this path needs the dialog to have been built
		// with an Activity context.
		IGdtNativeAd gdtNativeAd = DuoMobAdUtils.Ins.GdtIns.getNativeAd((Activity) context, "GDT_APP_ID", "GDT_PLACEMENT_ID", new IGdtNativeAdListener() {
			@Override
			public void onADLoaded(List<IGdtNativeAdDataRef> ads) {
				if (ads.size() > 0) {
					Logger.debug(TAG, "fetchDuomobGdtFeed feed, onNativeLoad, ad size:" + ads.size());
					adLoadTime = System.currentTimeMillis();
					for (IGdtNativeAdDataRef ad:ads) {
						adList.add(new AdItem(ad));
					}
				} else {
					Logger.debug(TAG, "fetchDuomobGdtFeed feed, onNativeLoad, ad size is 0");
				}
			}

			@Override
			public void onNoAD(IGdtAdError error) {

			}

			@Override
			public void onADStatusChanged(IGdtNativeAdDataRef ad) {

			}

			@Override
			public void onADError(IGdtNativeAdDataRef ad, IGdtAdError error) {

			}
		});
		if (gdtNativeAd != null) {
			gdtNativeAd.loadAD(10);
		}
	}


	private void showQuitAd() {
		if (adEnabled && AdUtils.isNativeAdEnabled()) {
			Logger.debug(TAG, "showQuitAD");

			// The limit is 30*60*1000 = 1,800,000 ms. With adLoadTime still 0, the elapsed time is
			// huge, so this branch reloads and returns without showing anything this time.
			if (System.currentTimeMillis() - adLoadTime > 30*60*1000) {
				Logger.debug(TAG, "ad is out of time, fetch new ad data");
				loadQuitAd();
				return;
			}

			if (adList != null && adList.size() > 0) {
				// Advance, then wrap. For example, with three ads and adIndex 0, the shown index
				// goes 1, 2, 0, 1 over successive shows; with one ad it stays 0.
				adIndex++;
				adIndex = adIndex % adList.size();
				if (adIndex < adList.size()) {
					final AdItem adItem = adList.get(adIndex);
					Logger.debug(TAG, "current ad index:" + adIndex);
					Logger.debug(TAG, "ad title:" + adItem.getTitle());
					Logger.debug(TAG, "ad image:" + adItem.getImageUrl());
					adContainer.setVisibility(View.VISIBLE);
					// The icon view is shown only for the gdt type. It is hidden with INVISIBLE,
					// so it still keeps its space in the layout.
					if (adType.equals(AD_TYPE_GDT)) {
						adIconView.setVisibility(View.VISIBLE);
					} else {
						adIconView.setVisibility(View.INVISIBLE);
					}
					// The image loads asynchronously into adImageView, while the title replaces
					// the dialog's tip text.
					ImageLoader.getInstance().displayImage(adItem.getImageUrl(), adImageView, ImageOptions.getInstance().getDisplayOptions());
					tipsView.setText(adItem.getTitle());
					tipsView.setVisibility(View.VISIBLE);
					adHintView.setVisibility(View.VISIBLE);
					// The impression and clicks are tied to adImageView, and each show replaces
					// the previous click listener with one bound to the current item.
					adItem.recordImpression(adImageView);
					adImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adItem.handleClick(v);
						}
					});
				}
			}
		} else {
			Logger.debug(TAG, "can not showQuitAD");
		}
	}



	@Override
	protected void onStart() {
		Logger.debug(TAG, "onStart");
		// Showing runs before super.onStart, each time the dialog is shown.
		showQuitAd();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug(TAG, "onStop");
		// Reloads on every stop while enabled. The new results are appended and the timestamp is
		// refreshed, ready for the next show.
		if (adEnabled && AdUtils.isNativeAdEnabled()) {
			loadQuitAd();
		}
		super.onStop();
	}
}
