/*
 * Builds the about screen: a name label with the installed version name, an intro text joined from
 * five string resources, and buttons to go back, open the privacy policy in a web view and open a
 * market detail page. Tapping the name label five times quickly switches the app into debug mode,
 * with file logging and a saved preference. A right swipe closes the screen the same way the back
 * button does.
 */
package com.soldaren.ui.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.log.ExceptionUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.MarketInstaller;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtil;
import com.soldaren.util.widget.WebViewActivity;

public class AboutActivity extends SlidingActivity {

	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		String appWholeName = "";

		// If the package lookup fails, the version stays empty and the label shows the app name
		// followed by a space.
		try {
			PackageInfo temp = getPackageManager().getPackageInfo(getPackageName(), 0);
			appWholeName = temp.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView appName = (TextView)findViewById(R.id.about_activity_app_name);
		if(appName != null) {
			String aboutString = getResources().getText(com.umeng.R.string.app_name) + " " + appWholeName;
			appName.setText(aboutString);
		}

		appName.setOnClickListener(new View.OnClickListener() {
			// Holds the uptimes of the last five taps, oldest first; entries stay at zero until
			// five taps have happened.
			private long[] clickTimes = new long[5];
			@Override
			public void onClick(View v) {

				// Shifting left drops the oldest time, so the array is a sliding window. With taps
				// at 1000, 1300, 1600, 1900 and 2500 ms the span is 1500 ms, so debug mode turns
				// on, and each further quick tap triggers it again.
				System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
				//lastly pad the timestamps array with the current time
				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

				// five taps within two seconds turn on debug mode
				if (clickTimes[clickTimes.length - 1] - clickTimes[0] < 2000) {
					Logger.d("about", "five click open debug mode");
					// Turns on file logging and non-release exception handling for this process,
					// and stores 1 under a key ending in PhoneUtil.getKeySuffix() so the setting
					// is kept.
					Logger.logToFile = true;
					ExceptionUtils.releaseMode = false;
					PrefsUtils.putInt(RingDDApp.getContext(), "pref_debug_mode_" + PhoneUtil.getKeySuffix(), 1);
					ToastUtil.showToast("已开启调试模式，" +
									" 日志文件路径：/sdcard/ringvendor/Ring/ddlog.txt");
				}
			}
		});

		findViewById(R.id.migu_install).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MarketInstaller.openMarketDetail("cmccwm.mobilemusic");
			}
		});

		TextView releaseDate = (TextView)findViewById(R.id.about_activity_release_date);
		releaseDate.setText("2023-02-11");

		TextView appIntro = (TextView)findViewById(R.id.about_activity_app_intro);
		// Each of the five intro strings sits on its own line.
		String intro = getResources().getString(R.string.app_intro1) + "\n"
						+ getResources().getString(R.string.app_intro2) + "\n"
						+ getResources().getString(R.string.app_intro3) + "\n"
						+ getResources().getString(R.string.app_intro4) +"\n"
                + getResources().getString(R.string.app_intro5);
		appIntro.setText(intro);

		findViewById(R.id.about_activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tv_private_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address and its title reach WebViewActivity as the "url" and "title"
				// extras.
				Intent intent = new Intent(RingDDApp.getContext(), WebViewActivity.class);
				intent.putExtra("url", "http://www.ringvendor.example/ringv1/xmldata/private_policy_laidianhh.html");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	public void onSwipeLeft() {

	}

}
