/*
 * Buffers native feed ads from several ad SDKs in one queue per source and hands them out one at a
 * time for a list to show. loadConfig fixes the source type and the mix percentages, and loadAds2
 * starts the SDK requests. Each success callback wraps its results in FeedAdItem under lock,
 * announces the first non-empty batch through EventCenter, and requests again until its queue
 * reaches capacity. getNextAdItem picks a queue, rotating by percentage in mix mode, and
 * pollValidAd drops expired items and calls refillAds when the queue falls below half capacity.
 * The shared loading flag keeps refills from overlapping a pending request.
 */
package com.soldaren.mod.ad;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.qhad.ads.sdk.adcore.Qhad;
import com.qhad.ads.sdk.interfaces.IQhNativeAd;
import com.qhad.ads.sdk.interfaces.IQhNativeAdListener;
import com.qhad.ads.sdk.interfaces.IQhNativeAdLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.ResumeListener;
import com.soldaren.mod.ad.sdk.TtAdManager;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.NumberParser;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 信息流广告数据加载类，在获取到数据后会通知列表有广告加载
 */

public class FeedAdLoader {
	/**
	 * Log tag; the mode constructor swaps it for a per-mode tag in modes 1 to 3, and any other
	 * mode keeps this one.
	 */
	private String logTag = "FeedAdData";
	/**
	 * Source codes stored in adType, in FeedAdItem.adType and in the mix rank fields; getAdList,
	 * refillAds, pollValidAd and every FeedAdItem switch dispatch on these values.
	 */
	public static final int AD_TYPE_BAIDU = 1, AD_TYPE_QIHU = 2, AD_TYPE_GDT = 4, AD_TYPE_TOUTIAO = 5;
	/**
	 * Used only as the 360 capacity when its online setting is empty, and as the parse fallback
	 * for that setting.
	 */
	private static final int DEFAULT_CAPACITY = 20; // 列表的默认容量
	/**
	 * In mix mode loadAds2 starts every source whose percentage is above zero, and getNextAdItem
	 * rotates among their queues by percentage.
	 */
	public static final int AD_TYPE_MIX = 99;
	/**
	 * Selected source, 0 until loadConfig runs; with 0, loadAds2 starts nothing and getNextAdItem
	 * logs a warning and returns null.
	 */
	private int adType;
	/**
	 * SDK loader objects are held as Object and cast at each use; refillAds casts them to the
	 * types that loadBaiduAds, loadGdtAds, loadToutiaoAds and loadQihuAds create, and a null
	 * loader means that source was not started.
	 */
	private Object baiduLoader;
	/**
	 * Kept so every Baidu re-request, chained or from refillAds, sends the parameters built in
	 * loadBaiduAds.
	 */
	private Object baiduRequestParams;
	private Object qihuLoader;
	private Object gdtLoader;
	private Object toutiaoLoader;
	/**
	 * Only read by cancelTimer, which does nothing while it is null.
	 */
	private Timer refillTimer;
	/**
	 * One flag for all sources: set true before a request, false when a callback ends its chain;
	 * refillAds skips while it is true, so a pending request of any source holds back refills of
	 * every source.
	 */
	private boolean loading;
	private int reserved1;
	private int reserved2;
	private int reserved3;
	
	/**
	 * Call counters per rank; getNextAdItem moves to another rank when a counter reaches a
	 * multiple of that rank's percentage, and since they are not reset the modulo test keeps the
	 * cycle going.
	 */
	private int primaryCounter;
	private int secondaryCounter;
	private int tertiaryCounter;
	/**
	 * Ranks of the three mix sources, rewritten by sortPriorities; these initial values hold only
	 * until loadConfig runs.
	 */
	private int primaryType = AD_TYPE_BAIDU; // 最高优先级
	private int secondaryType = AD_TYPE_GDT; // 中间优先级
	private int tertiaryType = AD_TYPE_TOUTIAO; // 最低优先级
	/**
	 * Rank whose queue the next mix-mode call reads; loadConfig starts it at primaryType.
	 */
	private int mixCurrentType;
	/**
	 * Percentage of secondaryType; lowPercent below is that of tertiaryType.
	 */
	private int highPercent; // bigger percent
	private int lowPercent; // smaller percent
	/**
	 * Holds the largest of the three percentages, the one belonging to primaryType, not a sum.
	 */
	private int totalPercent;
	/**
	 * Per-source weights read in loadConfig; in mix mode a weight of 0 keeps loadAds2 from
	 * starting that source at all.
	 */
	private int baiduPercent;
	private int gdtPercent;
	private int toutiaoPercent;
	
	/**
	 * One FIFO queue per source; callbacks append at the tail and pollValidAd removes from the
	 * head, both inside synchronized (lock).
	 */
	private LinkedList<FeedAdItem> baiduAds = new LinkedList<>();
	private LinkedList<FeedAdItem> gdtAds = new LinkedList<>();
	private LinkedList<FeedAdItem> qihuAds = new LinkedList<>();
	private LinkedList<FeedAdItem> toutiaoAds = new LinkedList<>();

	/**
	 * Target size per queue; each stays 0 until its load method reads config, and at 0 the
	 * half-capacity test in pollValidAd never triggers a refill.
	 */
	private int baiduCapacity;
	private int gdtCapacity;
	private int qihuCapacity;
	private int toutiaoCapacity;
	/**
	 * Default validity of 30 minutes: the seconds value is handed to the parser as its default and
	 * the milliseconds value is used when the setting is empty, both giving 1,800,000 ms.
	 */
	private static int DEFAULT_VALID_TIME_S = 30 * 60;
	private static int DEFAULT_VALID_TIME_MS = 30 * 60 * 1000;
	/**
	 * Validity window stamped onto each new FeedAdItem; every load method overwrites it from its
	 * own online setting before requesting.
	 */
	private int validTimeMs;
	/**
	 * Set once the first non-empty batch from any source has registered the EventCenter callback,
	 * so later batches skip it; volatile so a write from one thread is seen by readers on another.
	 */
	private volatile boolean observerNotified;
	/**
	 * Which list this loader serves, 1 to 4 in the slot switches; the no-arg constructor leaves it
	 * at 1.
	 */
	private int feedMode = 1;
	/**
	 * Zero-length array used only as the monitor guarding the four queues.
	 */
	private final byte[] lock = new byte[0];
	
	/**
	 * Lets callers tell whether the first-load callback has already been registered with
	 * EventCenter.
	 */
	public boolean isObserverNotified() {
		return observerNotified;
	}

	public FeedAdLoader() {
		feedMode = 1;
	}

	/**
	 * The mode chooses the log tag here and the slot ids in the load methods; mode 4 keeps the
	 * default tag but has its own Baidu and GDT slots.
	 */
	public FeedAdLoader(int mode) {
		this.feedMode = mode;
		switch (mode) {
		case 1:
			logTag = "FeedAdData_normal";
			break;
		case 2:
			logTag = "FeedAdData_favorite";
			break;
		case 3:
			logTag = "FeedAdData_comment";
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before loadAds2 and getNextAdItem: it sets adType, reads the three percentages
	 * (defaults 1, 1 and 0), ranks them and points the mix rotation at the top rank.
	 */
	public void loadConfig() {
		// 加载信息流广告配置
		AppConfig.getInstance().getString("feed_ad_v2_type");
		adType = AD_TYPE_GDT;
		// Comment mode 3 starts from Toutiao and moves to GDT only when the setting is exactly
		// "gdt".
		if (feedMode == 3) {
			adType = AD_TYPE_TOUTIAO; // default is toutiao
			String commentType = AppConfig.getInstance().getString("feed_ad_v2_comment_type");
			if (!StringUtils.isEmpty(commentType)) {
				if (commentType.equals("gdt")) {
					adType = AD_TYPE_GDT;
				}
			}
		}
		// Assigned after the mode branch, so adType leaves this method as GDT whichever value that
		// branch picked, and the single-source GDT path is taken.
		adType = AD_TYPE_GDT;
		baiduPercent = AppConfig.getInstance().getInt("feed_ad_v2_percent_baidu", 1);
		gdtPercent = AppConfig.getInstance().getInt("feed_ad_v2_percent_gdt", 1);
		toutiaoPercent = AppConfig.getInstance().getInt("feed_ad_v2_percent_toutiao", 0);
		// Must follow the percentage reads, since the ranks and the high, low and total values are
		// derived from them.
		sortPriorities();
		mixCurrentType = primaryType;
		// New items re-read this same key through getShowLimit, so a changed setting reaches later
		// batches.
		int reuseLimit = AppConfig.getInstance().getInt("feed_ad_v2_show_limit", 3);
		Logger.d(logTag, "ad type is :gdt, reuseLimit is: " + reuseLimit);
		Logger.d(logTag, "baidu percent:" + baiduPercent);
		Logger.d(logTag, "gdt percent:" + gdtPercent);
		Logger.d(logTag, "toutiao percent:" + toutiaoPercent);
	}
	
	// 根据百分比，对百度、广点通、头条三家的优先级进行排序
	private void sortPriorities() {
		// Picks the larger of Baidu and GDT, ties going to Baidu, then lets Toutiao win only if
		// strictly larger, and orders the remaining two. Example with Baidu 1, GDT 1, Toutiao 0:
		// Baidu becomes primary with totalPercent 1, GDT secondary with highPercent 1, Toutiao
		// tertiary with lowPercent 0.
		int tmpType = AD_TYPE_BAIDU;
		int tmpMax = baiduPercent;
		if (baiduPercent >= gdtPercent) {
			tmpType = AD_TYPE_BAIDU;
			tmpMax = baiduPercent;
		} else {
			tmpType = AD_TYPE_GDT;
			tmpMax = gdtPercent;
		}
		
		// Strict comparison: a Toutiao value equal to the current maximum leaves the Baidu or GDT
		// choice in place.
		if (tmpMax < toutiaoPercent) {
			tmpType = AD_TYPE_TOUTIAO;
			tmpMax = toutiaoPercent;
		}
		primaryType = tmpType;
		totalPercent = tmpMax;
		
		if (primaryType == AD_TYPE_BAIDU) {
			if (gdtPercent >= toutiaoPercent) {
				secondaryType = AD_TYPE_GDT;
				tertiaryType = AD_TYPE_TOUTIAO;
				highPercent = gdtPercent;
				lowPercent = toutiaoPercent;
			} else {
				secondaryType = AD_TYPE_TOUTIAO;
				tertiaryType = AD_TYPE_GDT;
				highPercent = toutiaoPercent;
				lowPercent = gdtPercent;
			}
		} else if (primaryType == AD_TYPE_GDT) {
			if (baiduPercent >= toutiaoPercent) {
				secondaryType = AD_TYPE_BAIDU;
				tertiaryType = AD_TYPE_TOUTIAO;
				highPercent = baiduPercent;
				lowPercent = toutiaoPercent;
			} else {
				secondaryType = AD_TYPE_TOUTIAO;
				tertiaryType = AD_TYPE_BAIDU;
				highPercent = toutiaoPercent;
				lowPercent = baiduPercent;
			}
		} else if (primaryType == AD_TYPE_TOUTIAO) {
			// Strict test: with Baidu and GDT equal, GDT becomes secondary and Baidu tertiary.
			if (baiduPercent > gdtPercent) {
				secondaryType = AD_TYPE_BAIDU;
				tertiaryType = AD_TYPE_GDT;
				highPercent = baiduPercent;
				lowPercent = gdtPercent;
			} else {
				secondaryType = AD_TYPE_GDT;
				tertiaryType = AD_TYPE_BAIDU;
				highPercent = gdtPercent;
				lowPercent = baiduPercent;
			}			
		}
	}

	/**
	 * 加载广告数据，根据广告类型来加载百度、广点通、360、头条的广告
	 * 
	 */
	public void loadAds2() {
		// Starts the first request for the configured source or sources, with every type gated by
		// AdUtils.isBaiduAdEnabled; the ads themselves arrive later through the SDK callbacks each
		// load method installs.
		boolean enableBaiduAd = AdUtils.isBaiduAdEnabled();
		if (enableBaiduAd) {
			if (adType == AD_TYPE_QIHU) {
				loadQihuAds();
			} else if (adType == AD_TYPE_BAIDU) {
				loadBaiduAds();
			} else if (adType == AD_TYPE_GDT) {
				loadGdtAds();
			} else if (adType == AD_TYPE_MIX) {
				// load three different ad type
				if (toutiaoPercent > 0) {
					// Only sources with a positive weight are started; a zero-weight source keeps
					// a null loader, so refillAds never requests it.
					loadToutiaoAds();
				}
				if (baiduPercent > 0) {
					loadBaiduAds();
				}
				
				if (gdtPercent > 0) {
					loadGdtAds();
				}
			} else if (adType == AD_TYPE_TOUTIAO) {
				loadToutiaoAds();
			}
		} else {
			Logger.d(logTag, "not support feed ad");
		}
	}

	/**
	 * Toutiao loading takes two steps: TtAdManager first delivers a loader through AdLoadListener,
	 * which is stored and told to load, and the feed ads then arrive in NativeAdListener.onLoaded.
	 * Comment mode 3 uses its own slot id.
	 */
	private void loadToutiaoAds() {
		Logger.d(logTag, "[TOUTIAO] init toutiao Feed ad");
		// The setting is in seconds: an empty value gives the 30-minute default, otherwise the
		// parsed number is multiplied by 1000, so "600" becomes 600,000 ms.
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "toutiao_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}
		
		String slotId = "901824002";
		if (feedMode == 3) {
			slotId = "901824766";
		}
		// Toutiao queue target, default 20; onLoaded keeps requesting while the queue is below it.
		toutiaoCapacity = AppConfig.getInstance().getInt("feed_ad_v2_capacity_toutiao", 20);
		TtAdManager.getInstance().loadNativeAd(slotId, new TtNativeAd.NativeAdListener() {

			// A failed batch only clears loading, which ends the chain and lets the next refillAds
			// call request again.
			@Override
			public void onError(int i, String s) {
				Logger.d(logTag, "onError: [TOUTIAO] load ad fail");
				loading = false;
			}

			// Null or empty batches end the chain without queuing or announcing anything.
			@Override
			public void onLoaded(List<TTFeedAd> ddNativeAdList) {
				Logger.d(logTag, "[TOUTIAO] toutiao feed ad load success");
				if (ddNativeAdList != null && ddNativeAdList.size() > 0) {
					// 加载成功
					Logger.d(logTag, "[TOUTIAO] onNativeAdLoadSucceeded, size:" + ddNativeAdList.size());
					// One timestamp for the whole batch, so all of its ads expire together.
					long nowTime = System.currentTimeMillis();
					synchronized (lock) {
						for (TTFeedAd nativeAd : ddNativeAdList) {
							FeedAdItem adItem = new FeedAdItem(nativeAd, nowTime, validTimeMs, AD_TYPE_TOUTIAO);
							// getShowLimit reads config for each item, so every item carries the
							// setting current at arrival.
							adItem.setShowLimit(getShowLimit());
							toutiaoAds.add(adItem);
						}
					}
					// Only the first non-empty batch from any source registers the callback that
					// calls onFeedAdLoaded; the flag is checked outside the lock.
					if (!observerNotified) {
						EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
							@Override
							public void call() {
								observer.onFeedAdLoaded();
							}
						});
						observerNotified = true;
					}
					
					Logger.d(logTag, "[TOUTIAO] ad list size:" + toutiaoAds.size());
					// Chained prefetch: requests again until the queue reaches capacity; with
					// capacity 20 and batches of 3, the seventh batch brings it to 21 and the
					// chain stops.
					if (toutiaoAds.size() < toutiaoCapacity) {
						Logger.d(logTag, "[TOUTIAO] ad list size is < " + toutiaoCapacity + ", so fetch more data");
						// 缓存不足，预读，加快下次读取的速度
						loading = true;
						((TtNativeAd)toutiaoLoader).load();
					} else {
						loading = false;
					}
				} else {
					loading = false;
					Logger.d(logTag, "[TOUTIAO] onNativeAdLoadSucceeded, size is 0");
				}				
			}
		}, new TtAdManager.AdLoadListener() {
			@Override
			public void onLoaded(TtNativeAd loader) {
				// Stored so onLoaded and refillAds can request more from this same loader.
				toutiaoLoader = loader;
				((TtNativeAd)toutiaoLoader).load();
			}			
			// A failed loader setup leaves toutiaoLoader null, so later refills skip Toutiao.
			@Override
			public void onError(int error, String msg) { }
		});
	}
	
	/**
	 * Builds one BaiduNative for the mode's slot and one RequestParameters, stores both for reuse,
	 * and makes the first request; the listener repeats the request until baiduCapacity is
	 * reached.
	 */
	private void loadBaiduAds() {
		Logger.d(logTag, "[BAIDU] init Baidu Feed ad");
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}
		
		baiduCapacity = AppConfig.getInstance().getInt("feed_ad_v2_capacity_baidu", 20);
		String adSlotId = "";
		switch (feedMode) {
		case 1:
			adSlotId = "2417956";
			break;
		case 2:
			adSlotId = "4697872";
			break;
		case 3:
			adSlotId = "5856382";
			break;
		case 4:
			adSlotId = "5870819";
			break;
		default:
			break;
		}
		
		BaiduNative.BaiduNativeNetworkListener baiduproListener = new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeLoad(List<NativeResponse> nativeResponses) {
				Logger.d(logTag, "[BAIDU] baidu feed ad load success");
				if (nativeResponses != null && nativeResponses.size() > 0) {
					// 加载成功

					Logger.d(logTag, "[BAIDU] onNativeAdLoadSucceeded, size:" + nativeResponses.size());

					// Each successful Baidu batch is reported to analytics before it is queued.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("status", "onNativeLoad");
					MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad", map);

					long nowTime = System.currentTimeMillis();
					synchronized (lock) {
						for(NativeResponse res : nativeResponses) {
							FeedAdItem item = new FeedAdItem(res, nowTime, validTimeMs, AD_TYPE_BAIDU);
							item.setShowLimit(getShowLimit());
							baiduAds.add(item);
						}
					}
					if (!observerNotified) {
						EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
							@Override
							public void call() {
								observer.onFeedAdLoaded();
							}
						});
						observerNotified = true;
					}
					
					Logger.d(logTag, "[BAIDU] ad list size:" + baiduAds.size());
					// Same chained prefetch as the Toutiao path, reusing the stored loader and
					// request parameters.
					if (baiduAds.size() < baiduCapacity) {
						Logger.d(logTag, "[BAIDU] ad list size is < " + baiduCapacity + ", so fetch more data");
						// 缓存不足，预读，加快下次读取的速度
						loading = true;
						((BaiduNative)baiduLoader).makeRequest((RequestParameters) baiduRequestParams);
					} else {
						loading = false;
					}
				} else {
					loading = false;
					Logger.d(logTag, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
				}
			}

			// The analytics event is sent only with a non-null error code, but loading is cleared
			// either way.
			@Override
			public void onNativeFail(NativeErrorCode nativeErrorCode) {
				if (nativeErrorCode != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("status", "onNativeFail");
					map.put("errCode", nativeErrorCode.toString());
					MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad", map);
					Logger.d(logTag, "[BAIDU] baidu feed ad load failed, errcode:" + nativeErrorCode.toString());
				}
				loading = false;
			}
		};

		BaiduNative lAdFeedNative = new BaiduNative(RingToneMelnodexActivity.getInstance(),
				adSlotId, baiduproListener);
		baiduLoader = lAdFeedNative;
		boolean confirmDownload = "true".equals(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_confirm_down"));
		Logger.d(logTag, "[BAIDU] baidu feed ad confirmdown:" + confirmDownload);
		RequestParameters requestParameters = new RequestParameters.Builder()
				.downloadAppConfirmPolicy(1)
				.build();
		baiduRequestParams = requestParameters;
		// Set before makeRequest so that refillAds cannot start a second request while this one is
		// pending.
		loading = true;
		lAdFeedNative.makeRequest(requestParameters);
	}

	
	/**
	 * Same flow as loadBaiduAds through a loader from DuoMobAdUtils, whose makeRequest takes no
	 * parameters; results are queued as INativeResponse under the Baidu code and counted under a
	 * separate analytics event. Mode 1 uses a different slot id from loadBaiduAds, the other modes
	 * share theirs.
	 */
	private void loadDuomobBaiduAds() {
		Logger.d(logTag, "[BAIDU] init Duomob Baidu Feed ad");
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}
		
		baiduCapacity = AppConfig.getInstance().getInt("feed_ad_v2_capacity_baidu", 20);
		String adSlotId = "";
		switch (feedMode) {
		case 1:
			adSlotId = "2652329";
			break;
		case 2:
			adSlotId = "4697872";
			break;
		case 3:
			adSlotId = "5856382";
			break;
		case 4:
			adSlotId = "5870819";
			break;
		default:
			break;
		}

		// The factory result is checked for null before the first request below.
		baiduLoader = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(RingToneMelnodexActivity.getInstance(),
				"YOUR_DOMOB_PUBLISHER_ID", adSlotId, new IBaiduNativeNetworkListener() {
					@Override
					public void onNativeLoad(List<INativeResponse> nativeResponses) {
						Logger.d(logTag, "[BAIDU] Duomob feed ad load success");
						if (nativeResponses != null && nativeResponses.size() > 0) {
							// 加载成功

							Logger.d(logTag, "[BAIDU] onNativeAdLoadSucceeded, size:" + nativeResponses.size());

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("status", "onNativeLoad");
							MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", map);

							long nowTime = System.currentTimeMillis();
							synchronized (lock) {
								for (INativeResponse res : nativeResponses) {
									FeedAdItem item = new FeedAdItem(res, nowTime, validTimeMs, AD_TYPE_BAIDU);
									item.setShowLimit(getShowLimit());
									baiduAds.add(item);
								}
							}
							if (!observerNotified) {
								EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
									@Override
									public void call() {
										observer.onFeedAdLoaded();
									}
								});
								observerNotified = true;
							}

							Logger.d(logTag, "[BAIDU] ad list size:" + baiduAds.size());
							if (baiduAds.size() < baiduCapacity) {
								Logger.d(logTag, "[BAIDU] ad list size is < " + baiduCapacity + ", so fetch more data");
								// 缓存不足，预读，加快下次读取的速度
								loading = true;
								((IBaiduNative) baiduLoader).makeRequest();
							} else {
								loading = false;
							}
						} else {
							loading = false;
							Logger.d(logTag, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
						}
					}

					@Override
					public void onNativeFail(INativeErrorCode nativeErrorCode) {
						if (nativeErrorCode != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("status", "onNativeFail");
							map.put("errCode", nativeErrorCode.getErrorCode() + "");
							MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", map);
							Logger.d(logTag, "[BAIDU] Duomob feed ad load failed, errcode:" + nativeErrorCode.getErrorCode());
						}
						loading = false;
					}
				});
		boolean confirmDownload = "true".equals(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_confirm_down"));
		Logger.d(logTag, "[BAIDU] Duomob feed ad confirmdown:" + confirmDownload);
		loading = true;
		// With no loader the request is skipped and only logged.
		if (baiduLoader != null) {
			((IBaiduNative) baiduLoader).makeRequest();
		} else {
			Logger.d(logTag, "[BAIDU] mBaiduAdLoader is null");
		}
	}
	
	/**
	 * Creates one NativeAD for the mode's slot, keeps it in gdtLoader and calls loadAD(10);
	 * chained prefetches and refills pass the same 10.
	 */
	private void loadGdtAds() {
		Logger.d(logTag, "[GDT] init Gdt Feed ad");
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}
		
		OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_list_capacity");
		gdtCapacity = AppConfig.getInstance().getInt("feed_ad_v2_capacity_gdt", 20);
		
		String adSlotId = "";
		// Modes 1 to 3 share one slot id and mode 4 has its own.
		switch (feedMode) {
			case 1:
                adSlotId = "3000587211580684";
                break;
            case 2:
                adSlotId = "3000587211580684";
                break;
            case 3:
                adSlotId = "3000587211580684";
                break;
            case 4:
                adSlotId = "5070437795569821";
                break;
            default:
                break;
		}
		NativeAD.NativeAdListener gdtListener = new NativeAD.NativeAdListener() {
            // A no-fill result queues nothing and ends the chain by clearing loading.
            @Override
            public void onNoAD(AdError adError) {
                Logger.d(logTag, "[GDT] onNoAd");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("status", "onNoAD");
                MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
                loading = false;
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                Logger.d(logTag, "[GDT] gdt feed ad load success");
				if (list != null && list.size() > 0) {
					// 加载成功

					Logger.d(logTag, "[GDT] onADLoaded, size:" + list.size());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("status", "onNativeLoad");
					MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
					long nowTime = System.currentTimeMillis();
					synchronized (lock) {
						for (NativeADDataRef ref : list) {
							FeedAdItem adItem = new FeedAdItem(ref, nowTime, validTimeMs, AD_TYPE_GDT);
							adItem.setShowLimit(getShowLimit());
							gdtAds.add(adItem);
						}
					}
					if (!observerNotified) {
						EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
							@Override
							public void call() {
								observer.onFeedAdLoaded();
							}
						});
						observerNotified = true;
					}

					Logger.d(logTag, "[GDT] ad list size:" + gdtAds.size());
					// Same chained prefetch as the other sources, through the stored NativeAD.
					if (gdtAds.size() < gdtCapacity) {
						Logger.d(logTag, "[GDT] ad list size is < " + gdtCapacity + ", so fetch more data");
						// 缓存不足，预读，加快下次读取的速度
						loading = true;
						((NativeAD) gdtLoader).loadAD(10);
					} else {
						loading = false;
					}
				} else {
					loading = false;
					Logger.d(logTag, "[GDT] onADLoaded, size is 0");
				}
			}

            // Status changes are only logged; the queued item is not touched.
            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                Logger.d(logTag, "[GDT] onADStatusChanged");
            }

            // Reports the error code to analytics and clears loading so refills can resume.
            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                Logger.d(logTag, "[GDT] onADError:" + adError.getErrorMsg());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("status", "onADError");
                map.put("errCode", adError.getErrorCode() + "");
                MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
                loading = false;
            }
        };

        NativeAD adNativeLoader = new NativeAD(RingToneMelnodexActivity.getInstance(), "YOUR_GDT_APP_ID", adSlotId, gdtListener);
        gdtLoader = adNativeLoader;
        loading = true;
        adNativeLoader.loadAD(10);
	}

	/**
	 * Same flow as loadGdtAds through a loader from DuoMobAdUtils, cast to IGdtNativeAd; when the
	 * factory returns null a warning is logged and no request is made.
	 */
	private void loadDuomobGdtAds() {
		Logger.d(logTag, "[GDT] init Duomob Gdt Feed ad");
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}

		gdtCapacity = AppConfig.getInstance().getInt("feed_ad_v2_capacity_gdt", 20);

		String adSlotId = "";
		switch (feedMode) {
			case 1:
                adSlotId = "3000587211580684";
                break;
            case 2:
                adSlotId = "3000587211580684";
                break;
            case 3:
                adSlotId = "3000587211580684";
                break;
            case 4:
                adSlotId = "5070437795569821";
                break;
            default:
                break;
		}
		IGdtNativeAdListener gdtListener = new IGdtNativeAdListener() {
			@Override
			public void onNoAD(IGdtAdError iGdtAdError) {
				loading = false;
				Logger.d(logTag, "[GDT] onNoAd");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onNoAD");
				MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
			}

			@Override
			public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {
				Logger.d(logTag, "onADStatusChanged");
			}

			@Override
			public void onADLoaded(List<IGdtNativeAdDataRef> list) {
				Logger.d(logTag, "[GDT] gdt feed ad load success");
				if (list != null && list.size() > 0) {
					// 加载成功

					Logger.d(logTag, "[GDT] onADLoaded, size:" + list.size());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("status", "onNativeLoad");
					MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
					long nowTime = System.currentTimeMillis();
					synchronized (lock) {
						for (IGdtNativeAdDataRef ref : list) {
							FeedAdItem adItem = new FeedAdItem(ref, nowTime, validTimeMs, AD_TYPE_GDT);
							adItem.setShowLimit(getShowLimit());
							gdtAds.add(adItem);
						}
					}
					if (!observerNotified) {
						EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
							@Override
							public void call() {
								observer.onFeedAdLoaded();
							}
						});
						observerNotified = true;
					}

					Logger.d(logTag, "[GDT] ad list size:" + gdtAds.size());
					if (gdtAds.size() < gdtCapacity) {
						Logger.d(logTag, "[GDT] ad list size is < " + gdtCapacity + ", so fetch more data");
						// 缓存不足，预读，加快下次读取的速度
						loading = true;
						((IGdtNativeAd) gdtLoader).loadAD(10);
					} else {
						loading = false;
					}
				} else {
					loading = false;
					Logger.d(logTag, "[GDT] onADLoaded, size is 0");
				}
			}

			@Override
			public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, IGdtAdError iGdtAdError) {
				loading = false;
				Logger.d(logTag, "[GDT] onADError:" + iGdtAdError.getErrorMsg());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onADError");
				map.put("errCode", iGdtAdError.getErrorCode() + "");
				MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", map);
			}
		};

		gdtLoader = DuoMobAdUtils.Ins.GdtIns.getNativeAd(RingToneMelnodexActivity.getInstance(), "YOUR_GDT_APP_ID", adSlotId, gdtListener);
		loading = true;
		if (gdtLoader != null) {
			((IGdtNativeAd) gdtLoader).loadAD(10);
		} else {
			Logger.w(logTag, "init GDT domob failed");
		}
	}

	/**
	 * The 360 path takes its capacity from an online setting defaulting to DEFAULT_CAPACITY, not
	 * from AppConfig, and gets its loader from Qhad.initNativeAdLoader; the first request is made
	 * only when that loader is not null.
	 */
	private void loadQihuAds() {
		Logger.d(logTag, "init 360 Feed ad");
		String validTime = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "360_feed_ad_valid_time");
		if (StringUtils.isEmpty(validTime)) {
			validTimeMs = DEFAULT_VALID_TIME_MS;
		} else {
			validTimeMs = NumberParser.parseIntOrDefault(validTime, DEFAULT_VALID_TIME_S) * 1000;
		}
		
		// Capacity string: empty gives 20, otherwise the parsed value with DEFAULT_CAPACITY as the
		// parser's default.
		String capacity = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "360_feed_ad_list_capacity");
		if (StringUtils.isEmpty(capacity)) {
			qihuCapacity = DEFAULT_CAPACITY;
		} else {
			qihuCapacity = NumberParser.parseIntOrDefault(capacity, DEFAULT_CAPACITY);
		}
		
		IQhNativeAdLoader loader = Qhad.initNativeAdLoader(RingToneMelnodexActivity.getInstance(), "uaaGFTRq7O", new IQhNativeAdListener() {
			@Override
			public void onNativeAdLoadSucceeded(ArrayList<IQhNativeAd> qhNativeAds) {
				if (qhNativeAds != null && qhNativeAds.size() > 0) {
					// 加载成功

					Logger.d(logTag, "onNativeAdLoadSucceeded, size:" + qhNativeAds.size());

					long nowTime = System.currentTimeMillis();
					synchronized (lock) {
						for (IQhNativeAd nativeAd : qhNativeAds) {
							FeedAdItem adItem = new FeedAdItem(nativeAd, nowTime, validTimeMs, AD_TYPE_QIHU);
							adItem.setShowLimit(getShowLimit());
							qihuAds.add(adItem);
						}
					}
					if (!observerNotified) {
						EventCenter.getInstance().register(ObserverType.OBSERVER_FEED_AD, new EventCenter.ObserverCallback<ResumeListener>() {
							@Override
							public void call() {
								observer.onFeedAdLoaded();
							}
						});
						observerNotified = true;
					}

					Logger.d(logTag, "[360] ad list size:" + qihuAds.size());
					if (qihuAds.size() < qihuCapacity) {
						Logger.d(logTag, "[360] ad list size is < " + qihuCapacity + ", so fetch more data");
						// 缓存不足，预读，加快下次读取的速度
						loading = true;
						((IQhNativeAdLoader)qihuLoader).loadAds();
					} else {
						loading = false;
					}
				} else {
					loading = false;
					Logger.d(logTag, "onNativeAdLoadSucceeded, size is 0");
				}
			}

			@Override
			public void onNativeAdLoadFailed() {
				Logger.d(logTag, "onNativeAdLoadFailed");
				loading = false;
			}
		}, false);
		qihuLoader = loader;
		if (loader != null) {
			loading = true;
			loader.loadAds();
		}
	}

	/**
	 * Cancels refillTimer when one is set; otherwise does nothing.
	 */
	public void cancelTimer() {
		if (refillTimer != null) {
			refillTimer.cancel();
		}
	}
	
	// 当前列表中的广告不足时，进行广告的填充
	private void refillAds(int currentType) {
		// Called by pollValidAd when a queue runs low; requests one more batch from that source,
		// but only if its loader exists and no request of any source is pending. Outside mix mode
		// the argument is ignored and adType decides the source.
		if (adType == AD_TYPE_MIX) {
			// load three different ad type
			if (currentType == AD_TYPE_TOUTIAO) {
				if (toutiaoLoader != null && !loading) {
					((TtNativeAd)toutiaoLoader).load();
				}
			}

			if (currentType == AD_TYPE_GDT) {
				if (gdtLoader != null && !loading) {
					((NativeAD)gdtLoader).loadAD(10);
				}
			}

			if (currentType == AD_TYPE_BAIDU) {
				if (baiduLoader != null && !loading) {
					((BaiduNative)baiduLoader).makeRequest((RequestParameters) baiduRequestParams);
				}
			}
		} else if (adType == AD_TYPE_QIHU) {
			if (qihuLoader != null && !loading) {
				((IQhNativeAdLoader)qihuLoader).loadAds();
			}
		} else if (adType == AD_TYPE_BAIDU) {
			if (baiduLoader != null && !loading) {
				((BaiduNative)baiduLoader).makeRequest((RequestParameters) baiduRequestParams);
			}
		} else if (adType == AD_TYPE_GDT) {
			if (gdtLoader != null && !loading) {
				((NativeAD)gdtLoader).loadAD(10);
			}
		} else if (adType == AD_TYPE_TOUTIAO) {
			if (toutiaoLoader != null && !loading) {
				((TtNativeAd)toutiaoLoader).load();
			}
		}
	}

	/**
	 * Reads the per-ad show limit from config on each call, default 3.
	 */
	private int getShowLimit() {
		int reuseLimit = AppConfig.getInstance().getInt("feed_ad_v2_show_limit", 3);
		return reuseLimit;
	}
	
	// 返回下一个ad的item信息，同时在记录下一次ad的类型
	public FeedAdItem getNextAdItem() {
		// Removes and returns the next usable ad, or null when the chosen queue has none. The rank
		// switch is recorded before polling, but the queue was already picked, so it takes effect
		// on the following call. Example with weights 3, 2, 1: three calls read the primary queue,
		// two the secondary, one the tertiary, then the cycle restarts.
		Logger.v(logTag, "getNextAdItem");
		if (adType == AD_TYPE_MIX) {
			LinkedList<FeedAdItem> list;
			if (mixCurrentType == primaryType) {
				list = getAdList(mixCurrentType);
				Logger.d(logTag, "current is " + mixCurrentType + ", ad list size:" + list.size());
				// With highPercent 0 the primary rank never hands over, so a lone weighted source
				// serves every call.
				++primaryCounter;
				if (highPercent > 0 && totalPercent > 0) {
					if ((primaryCounter % totalPercent) == 0) {
						Logger.d(logTag, "switch to mid");
						mixCurrentType = secondaryType;
					}
				}
				return pollValidAd(list, primaryType);
				
			} else if (mixCurrentType == secondaryType) {
				list = getAdList(mixCurrentType);
				Logger.d(logTag, "current is " + mixCurrentType + ", ad list size:" + list.size());
				++secondaryCounter;
				// With a tertiary weight, the secondary rank hands over to the tertiary after
				// highPercent calls; without one it returns to primary. Example with 1, 1, 0:
				// calls alternate primary, secondary, primary, secondary.
				if (lowPercent > 0) {
					if (highPercent > 0 && (secondaryCounter % highPercent) == 0) {
						Logger.d(logTag, "switch to min");
						mixCurrentType = tertiaryType;
					}
				} else {
					if (highPercent > 0 && totalPercent > 0) {
						if ((secondaryCounter % highPercent) == 0) {
							Logger.d(logTag, "switch to max");
							mixCurrentType = primaryType;
						}
					}
				}
				return pollValidAd(list, secondaryType);
				
			} else {
				// Tertiary rank; it returns to primary after lowPercent calls, and the secondary
				// branch moves here only when lowPercent is above zero.
				list = getAdList(mixCurrentType);
				Logger.d(logTag, "current is " + mixCurrentType + ", ad list size:" + list.size());
				++tertiaryCounter;
				if (lowPercent > 0 && totalPercent > 0) {
					if ((tertiaryCounter % lowPercent) == 0) {
						Logger.d(logTag, "switch to max");
						mixCurrentType = primaryType;
					}
				}
				return pollValidAd(list, tertiaryType);
			}
		} else {
			int type;
			LinkedList<FeedAdItem> list;
			// Single-source mode reads its queue directly; the 360 code and unknown codes return
			// null here without touching any queue.
			if (adType == AD_TYPE_BAIDU) {
				type = AD_TYPE_BAIDU;
				list = baiduAds;
			} else if (adType == AD_TYPE_GDT) {
				type = AD_TYPE_GDT;
				list = gdtAds;
			} else if (adType == AD_TYPE_TOUTIAO) {
				type = AD_TYPE_TOUTIAO;
				list = toutiaoAds;
			} else {
				Logger.w(logTag, "not supported ad type");
				return null;
			}
			return pollValidAd(list, type);
		}
	}
	
	/**
	 * Unknown codes fall back to the Baidu queue.
	 */
	private LinkedList<FeedAdItem> getAdList(int type) {
		switch (type) {
		case AD_TYPE_BAIDU:
			return baiduAds;
		case AD_TYPE_QIHU:
			return qihuAds;
		case AD_TYPE_GDT:
			return gdtAds;
		case AD_TYPE_TOUTIAO:
			return toutiaoAds;
		default:
			return baiduAds;
		}
	}
	
	/*
	 * 从传入的列表中获取有效的ad，其中可能需要fill新的ad
	 */
	private FeedAdItem pollValidAd(LinkedList<FeedAdItem> list, int type) {
		// Removes items from the head until one passes isAvailable; expired ones are discarded,
		// not re-queued, and the one returned is removed too. Afterwards, if fewer than half the
		// source's capacity remain, refillAds is asked for more. With capacity 20, a queue left
		// with 9 triggers a refill and one left with 10 does not.
		FeedAdItem adItem = null;
		synchronized (lock) {
			while (list.size() > 0) {
				adItem = list.poll();
				if (adItem.isAvailable()) {
					break;
				}
				adItem = null;
			}
		}

		// Starts from the 360 capacity, which also covers type codes the switch does not list.
		int capacity = qihuCapacity;
		switch (type) {
			case AD_TYPE_BAIDU:
				capacity = baiduCapacity;
				break;
			case AD_TYPE_QIHU:
				capacity = qihuCapacity;
				break;
			case AD_TYPE_GDT:
				capacity = gdtCapacity;
				break;
			case AD_TYPE_TOUTIAO:
				capacity = toutiaoCapacity;
				break;
			default:
				break;
		}
		
		// Integer division: capacity 5 refills below 2, and capacity 0 or 1 gives a threshold of
		// 0, so no refill.
		if (list.size() < (capacity / 2)) {
			Logger.d(logTag, "current list size < " + (capacity / 2) + ", so fetch more data");
			refillAds(type);
		}
		
		// Null means the queue was empty or every remaining item had expired; the refill check
		// above has already run either way.
		if (adItem == null) {
			Logger.e(logTag, "no valid ad, return null");
		}
		
		return adItem;
	}
	
	/**
	 * Maps a source code to its short name; codes other than the four above give "unknow".
	 */
	static public String getAdTypeName(int type) {
		switch (type) {
		case AD_TYPE_BAIDU:
			return "baidu";
		case AD_TYPE_QIHU:
			return "qihu";
		case AD_TYPE_GDT:
			return "gdt";
		case AD_TYPE_TOUTIAO:
			return "toutiao";
		default:
			return "unknow";
		}
	}
	
	/**
	 * Maps layout codes 2 to 5 to display labels for small image, large image, image group and
	 * video; anything else gives "unknow".
	 */
	static public String getAdLayoutName(int layout) {
		switch (layout) {
			case 2:
				return "小图";
			case 3:
				return "大图";
			case 4:
				return "图组";
			case 5:
				return "视频";
			default:
				return "unknow";
		}
	}

	/**
	 * 此类为广告信息的结构体，用于存放百度、广点通、360、头条的广告结果
	 *
	 */
	public static class FeedAdItem {
		/**
		 * SDK result object, cast by each accessor according to adType.
		 */
		private Object rawAd; // 原始广告结果
		private long loadTime; // 加载时间
		private long validTimeMs; // ad valid time, in MS
		private int adType; // 广告类型
		/**
		 * Raised by incrementShowCount and compared by isShowLimitReached; nothing else in this
		 * class changes it.
		 */
		private int showCount; // 广告展示的次数
		private int showLimit; // 单支广告重复展示的最多次数
		/**
		 * Snapshot of the feed_ad_v2_type setting at creation; recordShow strips embedded
		 * bytedance views only when it equals "mix".
		 */
		private String adTypeSetting;
		
		/**
		 * Leaves every field at its default, so rawAd is null and showLimit is 0, which makes
		 * isShowLimitReached true from the start.
		 */
		public FeedAdItem() {
			
		}
		
		/**
		 * nowTime and validTime come from the loading callback, so the expiry window is fixed at
		 * creation.
		 */
		public FeedAdItem(Object ad, long nowTime, long validTime, int type) {
			rawAd = ad;
			loadTime = nowTime;
			validTimeMs = validTime;
			adType = type;
			adTypeSetting = AppConfig.getInstance().getString("feed_ad_v2_type");
		}
		
		public int getAdType() {
			return adType;
		}
		
		// 返回当前ad是否有效，百度通过SDK检查，其他平台则通过设置的有效时间判断
		public boolean isAvailable() {
			// Baidu asks the SDK and treats any exception as unavailable after reporting it; the
			// other sources compare age with validTimeMs. Example: loaded at t with 1,800,000 ms,
			// the item is usable through t + 1,799,999 and expired from t + 1,800,000. Unknown
			// type codes return false.
			boolean available = false;
			switch (adType) {
			case AD_TYPE_BAIDU:
				try {
					available = ((NativeResponse)rawAd).isAdAvailable(RingDDApp.getContext());
				} catch (Exception e) {
					MobclickAgent.reportError(RingDDApp.getContext(), e);
					e.printStackTrace();
					available = false;
				}
				break;
			case AD_TYPE_GDT:
			case AD_TYPE_QIHU:
			case AD_TYPE_TOUTIAO:
				if (System.currentTimeMillis() - loadTime < validTimeMs) {
					// not expired
					available = true;
				} else {
					available = false;
				}
				break;
			}
			
			return available;
		}
		
		public void incrementShowCount() {
			++showCount;
		}
		
		public void setShowLimit(int reuseLimit) {
			showLimit = reuseLimit;
		}
		
		/**
		 * Becomes true once showCount equals showLimit; with limit 3, the third incrementShowCount
		 * makes it true.
		 */
		public boolean isShowLimitReached() {
			return showCount >= showLimit;
		}
		
		// 返回标题
		public String getTitle2() {
			// Unknown types give an empty string; 360 reads the "title" key of its content object,
			// defaulting to empty.
			String title = "";
			switch (adType) {
			case AD_TYPE_BAIDU:
				title = ((NativeResponse)rawAd).getTitle();
				break;
			case AD_TYPE_QIHU:
				title = ((IQhNativeAd)rawAd).getContent().optString("title", "");
				break;
			case AD_TYPE_GDT:
				title = ((NativeADDataRef)rawAd).getTitle();
				break;
			case AD_TYPE_TOUTIAO:
				title = ((TTFeedAd)rawAd).getTitle();
				break;
			default:
				break;
			}

			return title;
		}
		
		// 返回描述
		public String getDesc2() {
			String desc = "";
			switch (adType) {
			case AD_TYPE_BAIDU:
				desc = ((NativeResponse)rawAd).getDesc();
				break;
			case AD_TYPE_QIHU:
				desc = ((IQhNativeAd)rawAd).getContent().optString("desc", "");
				break;
			case AD_TYPE_GDT:
				desc = ((NativeADDataRef)rawAd).getDesc();
				break;
			case AD_TYPE_TOUTIAO:
				desc = ((TTFeedAd)rawAd).getDescription();
				break;
			default:
				break;
			}
			return desc;
		}
		
		/**
		 * Baidu returns the SDK's own list; Toutiao collects every non-empty image URL; GDT and
		 * 360 get an empty list.
		 */
		public List<String> getImageUrls() {
			List<String> urls = new ArrayList<String>();
			switch(adType) {
				case AD_TYPE_BAIDU:
					urls = ((NativeResponse)rawAd).getMultiPicUrls();
					break;
				case AD_TYPE_TOUTIAO:
					List<TTImage> images = ((TTFeedAd)rawAd).getImageList();
					if (images != null && !images.isEmpty()) {
						for (TTImage image : images) {
							String url = image.getImageUrl();
							if (!StringUtils.isEmpty(url)) {
								urls.add(url);
							}
						}
					}
					break;
			}
			
			return urls;	
		}

		// 返回图片的url地址，多张图片，返回第一张
		public String getImageUrl2() {
			String url = "";
			switch(adType) {
				case AD_TYPE_BAIDU:
					url = ((NativeResponse)rawAd).getImageUrl();
					break;
				case AD_TYPE_QIHU:
					url = ((IQhNativeAd)rawAd).getContent().optString("contentimg", "");
					break;
				case AD_TYPE_GDT:
					url = ((NativeADDataRef)rawAd).getImgUrl();
					break;
				case AD_TYPE_TOUTIAO:
					List<TTImage> images = ((TTFeedAd)rawAd).getImageList();
					if (images != null && !images.isEmpty()) {
						for (TTImage image : images) {
							// Takes the first valid image whose URL is non-empty; a valid image
							// with an empty URL does not stop the search.
							if (image.isValid()) { // 找到第一个有效的图片
								url = image.getImageUrl();
								if (!StringUtils.isEmpty(url)) {
									break;
								}
							}
						}
					}
					break;				
			}
			
			return url;
		}
		
		/**
		 * 360 returns the same contentimg value as getImageUrl2. Toutiao uses its first image,
		 * falling back to the icon when the list is empty or that image is invalid, and stays
		 * empty when neither yields a non-empty URL.
		 */
		public String getIconUrl2() {
			String url = "";
			switch(adType) {
				case AD_TYPE_BAIDU:
					url = ((NativeResponse)rawAd).getIconUrl();
					break;
				case AD_TYPE_QIHU:
					url = ((IQhNativeAd)rawAd).getContent().optString("contentimg", "");
					break;
				case AD_TYPE_GDT:
					url = ((NativeADDataRef)rawAd).getIconUrl();
					break;
				case AD_TYPE_TOUTIAO:
					List<TTImage> images = ((TTFeedAd)rawAd).getImageList();
					TTImage image = null;
					if (images != null && !images.isEmpty()) {
						image = images.get(0);
					}
					if (image == null || !image.isValid()) {
						image = ((TTFeedAd)rawAd).getIcon();
					}
					if (image != null) {
						String imageUrl = image.getImageUrl();
						if (!StringUtils.isEmpty(imageUrl)) {
							url = imageUrl;
						}
					}
					break;
			}
			
			return url;	
		}
		
		/**
		 * Only Toutiao supplies an image mode; other sources return 0.
		 */
		public int getImageMode2() {
			int mode = 0;
			switch (adType) {
				case AD_TYPE_TOUTIAO:
					mode = ((TTFeedAd)rawAd).getImageMode();
					break;
			}
			
			return mode;
		}
		
		/**
		 * Only Toutiao supplies a ready-made view; other sources return null.
		 */
		public View getAdView2() {
			View adView = null;
			switch (adType) {
				case AD_TYPE_TOUTIAO:
					adView = ((TTFeedAd)rawAd).getAdView();
					break;
			}
			
			return adView;
		}

		/**
		 * Reports an impression in each SDK's own way: Baidu and GDT against adRoot, 360 without a
		 * view, and Toutiao by registering adRoot and nativeAdContainer for interaction, whose
		 * listener logs show and click events when they happen.
		 */
		public void recordShow(ViewGroup adRoot, View nativeAdContainer) {
			// When the setting is "mix", direct children whose class name contains "bytedance" are
			// removed before recording, whatever this item's own source is.
			if (!StringUtils.isEmpty(adTypeSetting) && adTypeSetting.equals("mix")) {
				removeBytedanceViews(adRoot);
			}

			switch(adType) {
				case AD_TYPE_BAIDU:
					MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad_show");
					((NativeResponse)rawAd).recordImpression(adRoot);
					break;
				case AD_TYPE_TOUTIAO:
					((TTFeedAd)rawAd).registerViewForInteraction(adRoot, nativeAdContainer, new TTNativeAd.AdInteractionListener() {
						@Override
						public void onAdClicked(View view, TTNativeAd ttNativeAd) {
							Logger.d("TT Ad report", "onAdClicked: ");
							MobclickAgent.onEvent(RingDDApp.getContext(), "toutiao_feed_ad_click");
						}

						@Override
						public void onAdShow(TTNativeAd ttNativeAd) {
							Logger.d("TT Ad report", "onAdShow: ");
							MobclickAgent.onEvent(RingDDApp.getContext(), "toutiao_feed_ad_show");
						}

						@Override
						public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
							Logger.d("TT Ad report", "onAdCreativeClick: ");
						}
					});
					break;
				case AD_TYPE_QIHU:
					MobclickAgent.onEvent(RingDDApp.getContext(), "qihu_feed_ad_show");
					((IQhNativeAd)rawAd).onAdShowed();
					break;
				case AD_TYPE_GDT:
					MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad_show");
					((NativeADDataRef)rawAd).onExposured(adRoot);
			}
		}

		// 去除广告容器中内嵌的bytedance广告容器
		private void removeBytedanceViews(ViewGroup adRootContainer) {
			// i steps back after each removal because the next child shifts into the freed index;
			// only direct children are checked.
			for (int i = 0; i < adRootContainer.getChildCount(); i++) {
				View child = adRootContainer.getChildAt(i);
				if (child.getClass().getName().contains("bytedance")) {
					adRootContainer.removeView(child);
					i--;
				}
			}
		}
		
		/**
		 * Forwards a click to the Baidu, 360 or GDT SDK with an analytics event; Toutiao items
		 * match no case, and their clicks are logged by the listener recordShow registers.
		 */
		public void recordClick(View clickView) {
			switch (adType) {
				case AD_TYPE_BAIDU:
					MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad_click");
					((NativeResponse)rawAd).handleClick(clickView);
					break;
				case AD_TYPE_QIHU:
					MobclickAgent.onEvent(RingDDApp.getContext(), "qihu_feed_ad_click");
					((IQhNativeAd)rawAd).onAdClicked();
					break;
				case AD_TYPE_GDT:
					MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad_click");
					((NativeADDataRef)rawAd).onClicked(clickView);
			}			
		}
	}
}
