/*
 * Wraps an inflated list-header view that advertises an app. bind fills in the name, description
 * and icon from an AdItem, and setHeaderVisible shows or hides the header. The install button
 * starts installation of the bound app. The view is built in the constructor and exposed through
 * getView so it can be added to a list. bind must run before the install button can be pressed,
 * because the click handler reads adItem.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.ad.data.AdItem;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.MarketInstaller;
import com.soldaren.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 列表头部显示的应用广告视图。
 */
public class SearchAdView {
	private Context context;
	private View rootView;
	private RelativeLayout headerLayout;
	private TextView appNameView;
	private TextView descriptionView;
	private ImageView adIconView;
	private Button installButton;
	private AdItem adItem;
	
	public SearchAdView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated without a parent, so the root's layout_ attributes are not applied. The caller
		// adds getView() to its own container.
		rootView = LayoutInflater.from(context).inflate(R.layout.listitem_header_search_ad, null, false);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
		appNameView = (TextView) rootView.findViewById(R.id.app_name);
		descriptionView = (TextView) rootView.findViewById(R.id.des);
		adIconView = (ImageView) rootView.findViewById(R.id.ad_icon);
		
		installButton = (Button) rootView.findViewById(R.id.btn_install);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				map.put("package", adItem.packageName);
				map.put("app", adItem.appName);
				// The ad cache directory for this package is prepared, tagged with the search ad
				// location, before either install path runs.
				MarketInstaller.prepareAdCacheDir(adItem.packageName, MarketInstaller.AdLocation.search);
				
				// An app_install_mode of "market" installs or downloads through the market helper.
				// Any other value downloads the package directly.
				String installMode = AppConfig.getInstance().getString("app_install_mode");
				if (installMode.equals("market")){
					MarketInstaller.installOrDownloadDefault(adItem.packageName, adItem.downloadUrl, adItem.appName);
				} else {
					MarketInstaller.downloadAd(adItem.downloadUrl, adItem.appName);
				}

				MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
			}
		});
	}

	public View getView() {
		return rootView;
	}

	/**
	 * 是否显示广告
	 */
	public void setHeaderVisible(boolean visible) {
		//如果是会员，则不显示广告
		if (ModMgr.getUserInfoMgr().isVip()) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 绑定广告数据。
	 */
	public void bind(AdItem adItem) {
		this.adItem = adItem; // 记录广告数据
		appNameView.setText(adItem.appName);
		descriptionView.setText(adItem.description);
		// Two specific package names use bundled logo drawables. All other ads load their icon
		// from iconUrl through ImageLoader with the shared display options.
		if (adItem.packageName.equals("com.melnodex.child.story")) {
			adIconView.setImageResource(R.drawable.child_story_logo);
		} else if (adItem.packageName.equals("com.soldaren.wallpaper")) {
			adIconView.setImageResource(R.drawable.wallpaper_logo);
		} else {
			ImageLoader.getInstance().displayImage(adItem.iconUrl, adIconView, ImageOptions.getInstance().getDisplayOptions());
		}
	}
}
