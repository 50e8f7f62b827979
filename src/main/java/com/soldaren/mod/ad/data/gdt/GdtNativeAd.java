package com.soldaren.mod.ad.data.gdt;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.mobads.gdt.cfg.GdtVideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.mod.ad.data.AdData2;

import java.util.List;

/**
 * 广点通原生广告（视频列表）。Stand-in: the GDT SDK is not available here, so no ad loads and no
 * instance is ever made; only the members the video list calls are declared.
 */
public abstract class GdtNativeAd implements AdData2 {

	// 2为视频广告
	public abstract int getPatternType();

	public abstract void bindViews(Context context, NativeAdContainer container,
			FrameLayout.LayoutParams params, List<View> clickableViews);

	public abstract void playVideo(MediaView mediaView, GdtVideoOption option, Object mediaListener);
}
