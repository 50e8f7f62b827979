/*
 * Lets the user submit lyrics, a song name and an artist for the item whose `rid` comes from the
 * app extra `upload_lyric_commentdata`. A click on submit validates the three fields, requires a
 * login, and builds a JSON body. It refuses a body whose MD5 matches the previous one, then posts
 * it to `ringlyric` behind a progress dialog. When the server reports `success`, the screen tells
 * `OBSERVER_COMMENT` observers to refresh and finishes. Back and cancel finish at once if every
 * field is empty; otherwise they ask for confirmation first.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.listener.CommentListener;
import com.soldaren.core.ModMgr;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.crypto.Md5Utils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LyricUploadActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "LyricUploadActivity";
	private ProgressDialog progressDialog = null;
	/**
	 * MD5 of the last JSON body that passed the duplicate check; it is empty until the first
	 * attempt.
	 */
	private String lastPostHash;
	private EditText lyricInput;
	private EditText songNameInput;
	private EditText artistInput;
	private CommentData commentData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_lyric);
		lyricInput = (EditText) findViewById(R.id.et_lyric);
		songNameInput = (EditText) findViewById(R.id.et_song_name);
		artistInput = (EditText) findViewById(R.id.et_artist);

		commentData = (CommentData) RingDDApp.getInstance().getExtra("upload_lyric_commentdata");

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read before the switch so both the discard check and the submit
		// check see the same values.
		String lyric = lyricInput.getText().toString();
		String songName = songNameInput.getText().toString();
		String artist = artistInput.getText().toString();
		switch (v.getId()) {
			case R.id.back:
			case R.id.negativeButton:
				// Leaving is silent only when all three fields are empty; any text triggers a
				// discard confirmation whose OK button finishes the activity.
				if (StringUtils.isEmpty(lyric) && StringUtils.isEmpty(songName) && StringUtils.isEmpty(artist)) {
					finish();
				} else {
					new CustomDialog.AlertDialogBuilder(LyricUploadActivity.this).setTitle(R.string.hint)
							.setMessage("确定放弃提交歌词吗？")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
				break;
			case R.id.positiveButton:
				// Submission requires every field to be non-empty; one empty field shows a toast
				// and sends nothing.
				if (StringUtils.isEmpty(lyric) || StringUtils.isEmpty(songName) || StringUtils.isEmpty(artist)) {
					ToastUtil.show("歌词、歌名、歌手都要输入哦！");
					return;
				}
				submitComment(lyric, songName, artist);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void submitComment(String commentText, String ringname, String artist) {
		final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
		// Without a login, the login screen opens and `lastPostHash` is left untouched.
		if (!info.isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("rid", commentData.rid);
			// The reply-related keys (`ruid`, `tuid`, `tcid`, `tcomment`) are sent as empty
			// strings alongside the lyric fields.
			json.put("ruid", "");
			json.put("uid", info.getUid()); //用户的UID
			json.put("tuid", ""); //被回复人的UID
			json.put("ddid", info.getDDid());
			json.put("tcid", "");
			json.put("comment", commentText);
			json.put("tcomment", "");
			json.put("ring_name", ringname);
			json.put("artist", artist);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d(TAG, "post comment json:" + json.toString());

		// The first attempt just records the hash. Later attempts compare case-insensitively and
		// return early on a match. The hash is stored before the request runs, so the same text is
		// refused again even if the earlier post failed, until some field changes.
		if (StringUtils.isEmpty(lastPostHash)) {
			lastPostHash = Md5Utils.md5OfText(json.toString());
		} else {
			String curHash = Md5Utils.md5OfText(json.toString());
			if (curHash != null && curHash.equalsIgnoreCase(lastPostHash)) {
				ToastUtil.show("不能连续提交同样的歌词！");
				return;
			}
			lastPostHash = curHash;
		}

		// Both callbacks dismiss this dialog before anything else.
		showWaitDialog();
		HttpRequestUtil.requestAsyncPost("ringlyric", "&rid=" + commentData.rid, json, new HttpRequestUtil.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				dismissProgress();
				Logger.d(TAG, "commitcomment success, res:" + response);

				UploadResult result = parseResponse(response);
				// Only a `result` value of exactly `success` counts; any other code shows the
				// server's `msg`.
				if (result.isSuccess()) {
					ToastUtil.show("歌词提交成功");
					// Observers of `OBSERVER_COMMENT` receive `onCommentsRefresh` before this
					// screen finishes.
					EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT,
							new EventCenter.ObserverCallback<CommentListener>() {
								@Override
								public void call() {
									mOb.onCommentsRefresh();
								}
							});
					LyricUploadActivity.this.finish();
				} else {
					// The `""` prefix turns a null message into the text `null` instead of
					// throwing.
					ToastUtil.show("" + result.message);
				}
			}

			@Override
			public void onError(String code, String errMsg) {
				dismissProgress();
				Logger.d(TAG, "commitcomment error");
				ToastUtil.show("歌词提交失败");
			}
		});
	}

	/**
	 * A top-level JSON object maps `msg` and `result`, with missing keys becoming `""`. Anything
	 * else, or a parse error, yields a failed result with a fixed message.
	 */
	private UploadResult parseResponse(String response) {
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			Object value = jsonParser.nextValue();
			if (value instanceof JSONObject) {
				JSONObject json = (JSONObject) value;
				UploadResult uploadResult = new UploadResult();
				uploadResult.message = json.optString("msg");
				uploadResult.resultCode = json.optString("result");
				return uploadResult;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UploadResult("failed", "发表失败!");
	}

	void showWaitDialog() {
		String message = "请稍候...";
		showProgress(message);
	}

	void showProgress(String message) {
		// A dialog is created only when none exists; a second call while one is showing keeps the
		// old dialog and its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	void dismissProgress() {
		if (progressDialog != null) {
			// The field is cleared so the next `showProgress` builds a fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	/**
	 * A plain holder for the server reply; both fields default to `""` so `isSuccess` is false
	 * unless `result` was set to `success`.
	 */
	private class UploadResult {
		String resultCode = "";
		String message = "";

		public UploadResult() {

		}

		public UploadResult(String code, String msg) {
			this.message = msg;
			this.resultCode = code;
		}

		public boolean isSuccess() {
			if ("success".equals(resultCode)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
