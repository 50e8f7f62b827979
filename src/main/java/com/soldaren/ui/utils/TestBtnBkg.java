/*
 * Activity with two buttons that each send an asynchronous request through HttpRequestUtil, one
 * for getfeeds and one for concerned. Both requests use the same parameters: empty te and tb,
 * direction forward and page size 25. The results are only logged: the response body on success
 * and a fixed message on error, with no change to the screen.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.util.HttpRequestUtil;

public class TestBtnBkg extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_btn_bkg);
		findViewById(R.id.get_feeds).setOnClickListener(this);
		findViewById(R.id.my_concern).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ModMgr.getUserInfoMgr().isLogin();
		switch (v.getId()) {
		case R.id.get_feeds:
			Logger.debug(TAG, "method:get_feeds");
			HttpRequestUtil.requestAsync("getfeeds", "&te=" + "" + "&tb=" + "" + "&direction=" + "forward"
					+ "&pagesize=25", new HttpRequestUtil.ResultCallback() {
				@Override
				public void onSuccess(String res) {
					Logger.debug(TAG, "success, res:" + res);
				}
				@Override
				public void onError(String errCode, String errMsg) {
					Logger.debug(TAG, "fail");
				}
			});
			break;

		case R.id.my_concern:
			Logger.debug(TAG, "method:my_concern");
			HttpRequestUtil.requestAsync("concerned", "&te=" + "" + "&tb=" + "" + "&direction=" + "forward"
					+ "&pagesize=25", new HttpRequestUtil.ResultCallback() {
				@Override
				public void onSuccess(String res) {
					Logger.debug(TAG, "success, res:" + res);
				}
				@Override
				public void onError(String errCode, String errMsg) {
					Logger.debug(TAG, "fail");
				}
			});
			break;
		}
	}

	private static final String TAG = "TestBtnBkg";
}
