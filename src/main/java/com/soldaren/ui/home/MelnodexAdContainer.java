/*
 * Rotates a banner slot among the ad sources in AppConfig's ad list, keeping one ad child visible
 * at a time and sizing the container to it. init builds a hidden child view for each enabled
 * source, picks the first enabled entry, and registers for config and scene events. Each source
 * reports readiness or failure by posting a message to the handler. The handler shows the
 * waited-for source once it is ready, or moves on if it fails before anything has shown. After an
 * ad shows, a Timer fires when that entry's duration ends and the handler advances to the next
 * ready source, or hides every ad and retries after 10 seconds. The close button tears the ads
 * down through closeAds, and release cancels the timers and undoes init's registrations.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.AutoRefreshListener;
import com.soldaren.listener.CountListener;
import com.soldaren.listener.StartListener;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.VipDialog;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.AppConfig;
import com.soldaren.util.AppConfig.AdItem;
import com.soldaren.util.AppConfig.AdType;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MelnodexAdContainer extends RelativeLayout implements StartListener{
	private static String TAG="MelnodexAdContainer";
	private View tencentBanner = null;
	private View baiduAdView = null;
	private RelativeLayout taobaoView = null;

	/**
	 * Set on the first BAIDU load failure, so the analytics event is sent at most once per
	 * container, while each failure is still posted to the handler.
	 */
	private boolean baiduFailReported;

	private MelnodexAdView melnodexAdView = null;
	/**
	 * Readiness flags are set by MSG_AD_READY and never cleared in this class; getNextAdSource
	 * consults them for BAIDU and TENCENT, while it asks the MELNODEX view itself whether it is
	 * ready.
	 */
	private boolean baiduReady=false;
	private boolean tencentReady=false;
	private boolean taobaoReady=false;
	/**
	 * adShown turns true in showAd and is reset only by init; once true, failures no longer
	 * trigger failover. adClosed is set by closeAds and stops onMeasure from overriding the
	 * height.
	 */
	private boolean adShown;
	private boolean adClosed;
	private boolean initialized;
	private boolean adTurboMode;
	private Context context;
	
	private ImageButton closeButton=null;
	
	/**
	 * Recreated whenever a switch is scheduled, because a cancelled Timer cannot schedule again;
	 * its tasks run on the Timer thread and only post MSG_AD_NEXT, so view work happens on the
	 * handler's thread.
	 */
	private Timer timer=new Timer();
	
	private static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID", TENCENT_POS_ID = "YOUR_TENCENT_POS_ID";
	private static final String AD_SLOT_CODE = "YOUR_AD_SLOT_ID";

	private static final int MSG_AD_NEXT = 1104; // nextAd消息
	/**
	 * MSG_AD_READY and MSG_AD_FAILED carry the reporting AdType in msg.obj.
	 */
	private static final int MSG_AD_READY = 1105;
	private static final int MSG_AD_FAILED = 1106;

	/**
	 * currentOrder indexes the entry being shown or waited for, and currentAdSource is that
	 * entry's type, or null when no source qualifies.
	 */
	private ArrayList<AdItem> adOrders;
	private int currentOrder;
	private AppConfig.AdType currentAdSource;
	private int sceneId;
	
	/**
	 * Only refreshes adOrders when config changes; it builds no views and does not restart
	 * rotation, but getNextAdSource reads the new list on its next pass.
	 */
	private AutoRefreshListener configListener=new AutoRefreshListener() {
		
		@Override
		public void onAutoRefreshChanged(boolean autoRefresh) {
			Logger.i(TAG, "ad config is update, init ad then");

			adOrders = AppConfig.getInstance().getAdList();

			for (AdItem adItem : adOrders) {
				Logger.i(TAG, "order:" + adItem.order + " duration:" + adItem.duration + " source:" + adItem.type);
			}
		}
	};

	/**
	 * Keeps the latest scene count from the event center in sceneId.
	 */
	private CountListener sceneListener = new CountListener() {
		@Override
		public void onCountChanged(int count) {
			sceneId = count;
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, so
	 * every state change below runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_AD_NEXT:
					currentAdSource = getNextAdSource();
					Logger.i(TAG, "next ad source = " + currentAdSource);
					// Null means no entry has a source that is both enabled and ready, for example
					// while all of them are still loading.
					if (currentAdSource == null) {
						// 所有ad都没能加载出来，每10s继续尝试显示广告
						if (baiduAdView != null) {
							baiduAdView.setVisibility(View.GONE);
						}
						if (melnodexAdView != null) {
							melnodexAdView.setVisibility(View.GONE);
						}
						if (tencentBanner != null) {
							tencentBanner.setVisibility(View.GONE);
						}
						if (closeButton != null) {
							closeButton.setVisibility(View.GONE);
						}
						if (taobaoView != null) {
							taobaoView.setVisibility(View.GONE);
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						// Retry after 10 s; each retry goes back through getNextAdSource, which
						// also builds views for enabled sources that have none.
						timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								if (handler != null) {
									handler.sendEmptyMessage(MSG_AD_NEXT);
								}
							}

						}, 10 * 1000);
						break;
					} else {
						showAd();
					}
					break;
				case MSG_AD_READY:
					AdType readyAdType = (AdType) msg.obj;
					Logger.i(TAG, "" + readyAdType + " ad ready.");
					if (readyAdType == AdType.BAIDU) {
						baiduReady = true;
					} else if (readyAdType == AdType.TENCENT) {
						tencentReady = true;
					} else if (readyAdType == AdType.TAOBAO) {
						taobaoReady = true;
					}

					// A ready event from any other source only sets its flag; rotation shows that
					// source later when it reaches it.
					if (currentAdSource != null && readyAdType == currentAdSource) {
						/* 当前等待的广告源已就绪，显示广告 */
						currentAdSource = readyAdType;
						showAd();
					}
					break;
				case MSG_AD_FAILED:
					/* 尚未显示过广告且失败的是当前广告源时，尝试下一个广告源 */
					AdType failedAdType = (AdType) msg.obj;
					// After the first ad has shown, failures are ignored here and the duration
					// timer drives rotation instead.
					if (!adShown && failedAdType == currentAdSource) {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_AD_NEXT);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	public MelnodexAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MelnodexAdContainer(Context context) {
		super(context);
		this.context = context;
	}

	public MelnodexAdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void initMelnodexAd() {
		Logger.i(TAG, "initialize melnodex Ad");
		// The container is this view's StartListener, so the view's readiness reaches onReady
		// below and becomes MSG_AD_READY for MELNODEX; the view stays GONE until chosen.
		melnodexAdView = new MelnodexAdView(context);
		melnodexAdView.setVisibility(View.GONE);
		melnodexAdView.setAdListener(this);
		addView(melnodexAdView);
	}

	

	private void initTencentAd() {
		Logger.i(TAG, "initialize tencent Ad");
		// The cast requires the context to be an Activity; any other context fails here with
		// ClassCastException.
		BannerView banner = new BannerView((Activity)context, ADSize.BANNER, TENCENT_APP_ID, TENCENT_POS_ID);

		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tencentBanner = banner;

		tencentBanner.setVisibility(GONE);
		((BannerView) tencentBanner).setRefresh(30);
		((BannerView) tencentBanner).setADListener(new AbstractBannerADListener() {

			// Only the first received ad is reported, so later banner refreshes do not post READY
			// again; that first receipt also moves the banner from GONE to INVISIBLE, which keeps
			// it in measurement for onMeasure.
			boolean first = true;
			@Override
			public void onNoAD(AdError arg0) {
				Logger.i(TAG, "onNoAd tencent");
				// Every no-ad callback is posted, but the handler acts on it only while nothing
				// has shown and TENCENT is the current source.
				Message msg = handler.obtainMessage(MSG_AD_FAILED, AdType.TENCENT);
				handler.sendMessage(msg);
			}

			@Override
			public void onADReceiv() {
				if (first) {
					tencentBanner.setVisibility(INVISIBLE);
					first = false;
					Message msg = handler.obtainMessage(MSG_AD_READY, AdType.TENCENT);
					handler.sendMessage(msg);
				}
			}
		});

		//调用banner的loadAD函数即可拉取广告
		((BannerView) tencentBanner).loadAD();
	}

	

	/**
	 * Replaces the BAIDU view with a new one created visible. The new view gets its own listener,
	 * so its first onAdReady is reported again, while baiduReady and baiduFailReported keep their
	 * values.
	 */
	public void removeBaiduAd() {
		if (AdUtils.isFeedAdEnabled() && baiduAdView != null) {
			removeView(baiduAdView);
			initBaiduAd(true);
		}
	}
	
	private void initBaiduAd(boolean show) {
		Logger.i(TAG, "initialize baidu Ad");
		BaiduManager.init(context);
		baiduAdView=new com.baidu.mobads.AdView(context, "YOUR_BAIDU_AD_PLACE_ID");

		AdSettings.setKey(new String[] { "baidu", "中 国 "});

		// Milliseconds from this call to the first failure become the analytics event value; for
		// example, a failure 1500 ms later sends 1500.
		final long startTime = System.currentTimeMillis();
		((com.baidu.mobads.AdView) baiduAdView).setListener(new AdViewListener() {
			boolean first = true;
			@Override
			public void onAdSwitch() {
				Logger.i(TAG, "onAdSwitch baidu");
			}

			@Override
			public void onAdShow(JSONObject arg0) {
				Logger.i(TAG, "onAdShow baidu," + arg0.toString());
			}

			@Override
			public void onAdReady(AdView arg0) {
				Logger.i(TAG, "onAdReady baidu");

				if (first) {
					first = false;
					Message msg = handler.obtainMessage(MSG_AD_READY, AdType.BAIDU);
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onAdFailed(String arg0) {
				Logger.i(TAG, "onAdFailed baidu, resson:" + arg0);
				if (!baiduFailReported) {
					baiduFailReported = true;
					Map<String, String> map = new HashMap<String, String>();
					map.put("reason", arg0);
					MobclickAgent.onEventValue(RingDDApp.getContext(), "BAIDU_BANNER_FAILED", map, (int) (System.currentTimeMillis() - startTime));
				}
				Message msg = handler.obtainMessage(MSG_AD_FAILED, AdType.BAIDU);
				handler.sendMessage(msg);
			}

			@Override
			public void onAdClick(JSONObject arg0) {
				Logger.e("", "onAdClick " + arg0.toString());
			}

			@Override
			public void onAdClose(JSONObject arg0) {

			}
		});

		addView(baiduAdView);
		// With show false the view is added GONE and becomes INVISIBLE or VISIBLE only through
		// updateAdVisibility.
		if (!show) {
			baiduAdView.setVisibility(GONE);
		}
	}

	/**
	 * Call after the layout's children are inflated, since the close button is looked up among
	 * them. The container stays GONE until showAd. If AppConfig has no ad list yet, no ad views
	 * are built and currentAdSource stays unset.
	 */
	public void init() {
		setVisibility(GONE);

		ImageButton closeButton = (ImageButton)this.findViewById(R.id.close_ad_button);
		this.closeButton = closeButton;
		
		closeButton.setOnClickListener(new CloseClickListener());
		
		// Carrier ct gets its own close icon here and the VIP prompt in CloseClickListener.
		if(PhoneUtil.getCarrier().equals(PhoneUtil.Carrier.ct)){
			closeButton.setImageResource(R.drawable.ad_close);
		}
		
		adShown=false;
		if (AppConfig.getInstance().isLoaded() == true) {
			Logger.i(TAG, "ad config is updated");
		} else {
			Logger.i(TAG, "ad config is not updated");
		}

		adOrders = AppConfig.getInstance().getAdList();
		if(adOrders != null) {
			initAds();
			chooseFirstAdSource();
		}

		// These registrations are undone in release.
		EventCenter.getInstance().register(ObserverType.OBSERVER_CONFIG, configListener);
		EventCenter.getInstance().register(ObserverType.OBSERVER_SCENE, sceneListener);
		initialized = true;
	}

	/**
	 * The first list entry whose source is enabled wins. Nothing here checks readiness; the ad
	 * appears when that source sends MSG_AD_READY. The enable checks pair MELNODEX with banner,
	 * BAIDU with feed and TENCENT with splash, the same as in initAds and getNextAdSource.
	 */
	private void chooseFirstAdSource() {
		boolean findOne = false;
		Logger.i(TAG, "original banner ad size:" + adOrders.size());
		// findOne lets the loop finish but stops later matches from overwriting the choice. For
		// example, with entries TENCENT then BAIDU and only feed ads enabled, currentOrder becomes
		// 1 and the source BAIDU.
		for (int i = 0; i < adOrders.size(); i++) {
			AdItem adItem = adOrders.get(i);
			AdType adType = adItem.type;
			switch (adType) {
				case MELNODEX:
					if (AdUtils.isBannerAdEnabled() && !findOne) {
						findOne = true;
						currentOrder = i;
						currentAdSource = AdType.MELNODEX;
						Logger.i(TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
				case BAIDU:
					if (AdUtils.isFeedAdEnabled() && !findOne) {
						findOne = true;
						currentOrder = i;
						currentAdSource = AdType.BAIDU;
						Logger.i(TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
				case TENCENT:
					if (AdUtils.isSplashAdEnabled() && !findOne) {
						findOne = true;
						currentOrder = i;
						currentAdSource = AdType.TENCENT;
						Logger.i(TAG, "first show AD : " + currentAdSource + " order:" + currentOrder);
					}
					break;
				default:
					break;
			}
		}
		Logger.i(TAG, "finally banner ad size:" + adOrders.size());

		if (!findOne) {
			Logger.i(TAG, "no ad when adview first initialized");
			currentAdSource = null;
		}
	}

	/**
	 * Every enabled source's view is built up front, hidden, so each starts loading before
	 * rotation reaches it.
	 */
	private void initAds() {
		if(AdUtils.isBannerAdEnabled()) {
			initMelnodexAd();
		}

		if(AdUtils.isFeedAdEnabled()) {
			initBaiduAd(false);
		}

		if(AdUtils.isSplashAdEnabled()) {
			initTencentAd();
		}
		Logger.i(TAG, "finish initialize AD");
	}
	
	/**
	 * Tears down rather than hides: the ad views and the inflated close button are removed and
	 * their references cleared, and adClosed stops onMeasure from sizing to a removed child.
	 */
	private void closeAds() {
		Logger.i(TAG, "ad close thread id: "+Thread.currentThread().getId());
		
		if(timer!=null) {
			timer.cancel();
			timer=null;
		}
		
		if(melnodexAdView!=null) {
			melnodexAdView.stopTimer();
		}
		
		if(closeButton!=null) {
			closeButton.setVisibility(GONE);
		}
		if(melnodexAdView!=null) {
			melnodexAdView.setVisibility(GONE);
		}
		if(baiduAdView!=null) {
			baiduAdView.setVisibility(GONE);
		}
		if (tencentBanner != null) {
			tencentBanner.setVisibility(GONE);
		}

		if (taobaoView != null) {
			taobaoView.setVisibility(GONE);
		}

		removeAllViews();
		closeButton=null;
		
		melnodexAdView=null;
		baiduAdView=null;
		tencentBanner=null;
		taobaoView = null;
		adClosed=true;
	}

	/**
	 * Stops the rotation timer and the MELNODEX view's timer and unregisters init's listeners;
	 * unlike closeAds it leaves the views attached.
	 */
	public void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (melnodexAdView != null) {
			melnodexAdView.stopTimer();
		}
		
		EventCenter.getInstance().unregister(ObserverType.OBSERVER_CONFIG, configListener);
		EventCenter.getInstance().unregister(ObserverType.OBSERVER_SCENE, sceneListener);
	}

	/**
	 * Duration is whole seconds held as text: "15" schedules MSG_AD_NEXT after 15000 ms. A
	 * non-numeric duration throws NumberFormatException, which is swallowed, so no timer is set
	 * and the current ad stays until something else posts MSG_AD_NEXT.
	 */
	private void scheduleNextAd() {
		/*
		 * 根据当前广告的duration设置下次切换广告的timer
		 */
		try {
			String durationStr = null;
			// currentOrder can point past a list shortened by a config refresh; in that case no
			// timer is set.
			if (currentOrder < adOrders.size()) {
				durationStr = adOrders.get(currentOrder).duration;
				Logger.i(TAG, "show ad:" + adOrders.get(currentOrder).type + " duration:" + durationStr);
			}
			if (durationStr != null) {
				// The pending switch is cancelled before a new one is armed, so at most one switch
				// is pending.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_AD_NEXT);
						}
					}

				}, Integer.valueOf(durationStr) * 1000);
			}
		}catch(IllegalStateException e) {
		}catch(NumberFormatException e) {
		}
	}

	/**
	 * Walks the list once, starting after currentOrder and wrapping, and leaves currentOrder on
	 * the returned entry. For example, with 3 entries and currentOrder 1 it tries 2, 0, then 1.
	 * adOrders must be non-null.
	 */
	private AdType getNextAdSource() {
		/* 首先尝试显示后台配置的广告 */
		int sizeAd = adOrders.size();
		if (sizeAd > 0) {
			for (int i = 0; i < sizeAd; i++) {
				currentOrder = ++currentOrder % sizeAd;
				Logger.i(TAG, "morder:" + currentOrder);
				AdType type = adOrders.get(currentOrder).type;
				switch (type) {
					case MELNODEX:
						if(AdUtils.isBannerAdEnabled()) {
							// An enabled source without a view gets one built, but it is not
							// returned on this pass because it has not loaded yet; it becomes
							// eligible once its ready event arrives.
							if (melnodexAdView==null) {
								Logger.i(TAG, "initializeMelnodexAd");
								initMelnodexAd();
							} else if (melnodexAdView.isReady()) {
								return type;
							}
						}
						break;
					case BAIDU:
						if(AdUtils.isFeedAdEnabled()) {
							if (baiduAdView==null) {
								Logger.i(TAG, "initializeBaiduAd");
								initBaiduAd(false);
							} else if (baiduReady) {
								return type;
							}
						}
						break;
					case TENCENT:
						if(AdUtils.isSplashAdEnabled()) {
							if (tencentBanner==null) {
								Logger.i(TAG, "initializeTencentAd");
								initTencentAd();
							} else if (tencentReady) {
								return type;
							}
						}
						break;
					default:
						break;
				}

			}
		}

		return null;
	}
	
	private void updateAdVisibility(AdType type) {
		// When adTurboMode is set and config adturbo_enable is "1", every ad is hidden yet the
		// close button is still shown. Otherwise only the chosen source is VISIBLE.
		if (adTurboMode && AppConfig.getInstance().getString("adturbo_enable").equals("1")) {
			if (baiduAdView != null) {
				baiduAdView.setVisibility(INVISIBLE);
			}

			if (melnodexAdView != null) {
				melnodexAdView.setVisibility(INVISIBLE);
			}

			if (tencentBanner != null) {
				tencentBanner.setVisibility(INVISIBLE);
			}

			if (taobaoView != null) {
				taobaoView.setVisibility(INVISIBLE);
			}
		} else {
			// Non-current ads go INVISIBLE rather than GONE, so they stay measured and laid out
			// while hidden.
			if (baiduAdView != null) {
				baiduAdView.setVisibility(type == AdType.BAIDU ? VISIBLE : INVISIBLE);
			}

			if (melnodexAdView != null) {
				melnodexAdView.setVisibility(type == AdType.MELNODEX ? VISIBLE : INVISIBLE);
			}

			if (tencentBanner != null) {
				tencentBanner.setVisibility(type == AdType.TENCENT ? VISIBLE : INVISIBLE);
			}

			if (taobaoView != null) {
				taobaoView.setVisibility(type == AdType.TAOBAO ? VISIBLE : INVISIBLE);
			}
		}
		if (closeButton != null) {
			closeButton.setVisibility(VISIBLE);
			// bringToFront keeps the close button drawn above whichever ad child was just
			// revealed.
			closeButton.bringToFront();
		}
	}

	/**
	 * Marks adShown so later failures stop causing failover, reveals the container, and requests
	 * layout so onMeasure resizes to the new child. It then arms the duration timer for the next
	 * switch.
	 */
	private void showAd() {
		Logger.i(TAG, "[banner]showAd");
		adShown = true;
		setVisibility(VISIBLE);
		updateAdVisibility(currentAdSource);
		requestLayout();
		invalidate();
		scheduleNextAd();
	}

	@Override
	public void onReady() {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_AD_READY, AdType.MELNODEX);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only carrier ct users who are not VIP see a prompt, and only for their first three close
	 * taps, counted through PrefsUtils. Counts 0, 1 and 2 show the dialog; a count of 3 or more
	 * closes the ads directly.
	 */
	private class CloseClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (PhoneUtil.getCarrier().equals(PhoneUtil.Carrier.ct)) {
				int counter = PrefsUtils.getInt(context, "close_banner_ad_times", 0);
				Logger.i(TAG, "close ad times:" + counter);
				if (counter < 3 && !ModMgr.getUserInfoMgr().isVip()) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
					customBuilder.setTitle("关闭广告").setMessage("开通VIP会员可永久去除广告，同时尊享20万免费彩铃等多项特权.")
							.setPositiveButton("了解会员", new DialogInterface.OnClickListener() {
								// Choosing to learn about VIP opens the pay dialog but leaves the
								// ads in place; only the negative button closes them.
								public void onClick(DialogInterface dialog, int which) {
									new VipDialog(context, PhoneUtil.Carrier.ct, null, "close_banner_ad", true, false, new VipDialog.PayResultListener() {
										@Override
										public void onResult(boolean isSuccess) {
											if (isSuccess) {
												ToastUtil.show("您已成为尊贵的VIP会员，已为您去除广告 ！");
											}
										}
									}).show();
									dialog.dismiss();
								}
							}).setNegativeButton("关闭一次",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									closeAds();
									dialog.dismiss();
								}
							});
					customBuilder.create().show();
					// The count rises as soon as the dialog is shown, whichever button is then
					// chosen.
					PrefsUtils.putInt(context, "close_banner_ad_times", ++counter);
				} else {
					closeAds();
				}
			} else {
				closeAds();
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/* 将container高度设置为当前显示广告的高度 */
		if (currentAdSource == null) {
			return;
		}
		if (!adClosed) {
			int adHeight;

			switch (currentAdSource) {
				case BAIDU:
					if (baiduAdView == null) {
						return;
					}
					adHeight = baiduAdView.getMeasuredHeight();
					break;
				case MELNODEX:
					if (melnodexAdView == null) {
						return;
					}
					adHeight = melnodexAdView.getMeasuredHeight();
					break;
				case TENCENT:
					if (tencentBanner == null) {
						return;
					}
					adHeight = tencentBanner.getMeasuredHeight();
					break;
				case TAOBAO:
					if (taobaoView == null) {
						return;
					}
					adHeight = taobaoView.getMeasuredHeight();
					break;
				default:
					return;
			}
			int adWidth = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(adWidth, adHeight);
		}
	}
}
