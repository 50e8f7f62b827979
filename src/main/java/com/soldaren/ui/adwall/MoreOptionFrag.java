/*
 * Shows a settings-style options list: feedback, about, clear cache, and, on some distribution
 * channels, a fourth row that downloads a package from a configurable URL. OptionsAdapter draws
 * the rows by position and onItemClick acts on the same positions, so both switch statements must
 * stay in step with each other and with optionCount. Cache clearing runs on a background thread
 * and reports back through the handler, which closes the progress dialog. setUserVisibleHint,
 * onResume and onPause together send MobclickAgent page start and end events only while the page
 * is both resumed and visible.
 */
package com.soldaren.ui.adwall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.AboutActivity;
import com.soldaren.ui.settings.UserFeedbackActivity;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.UpdateManager;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MoreOptionFrag extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "MoreOptionFrag";
	private LinearLayout entrancePanel;
	private LinearLayout feedbackPanel;
	private RelativeLayout aboutPanel;
	private ListView optionsList;
	private ProgressDialog cacheDialog;

	/**
	 * Records that onPageStart was sent, so onPause sends the matching onPageEnd at most once per
	 * start.
	 */
	private boolean pageVisible;

	//panel列表
	private static enum Panel {
		PANEL_ENTRANCE, //选项列表
		PANEL_MELNODEX_FAMILY,
		PANEL_USER_FEEDBACK, //意见反馈
		PANEL_ABOUT_INFO, //关于
		PANEL_LOADING_MELNODEX_FAMILY,
		PANEL_MELNODEX_FAMILY_LOAD_FAILED,
		};

	private BaseAdapter adapter;
	/**
	 * Row count for the list, 3 or 4, set once in onCreateView; the row at index 3 exists only
	 * when the count is 4.
	 */
	private int optionCount;

	/**
	 * Handler message codes: the confirmed message starts the clearing work, and the finished
	 * message closes the dialog and shows the result toast.
	 */
	public static final int MSG_CLEAR_CACHE_CONFIRMED = 200;
	public static final int MSG_CLEAR_CACHE_FINISHED = 206;

	/**
	 * Set to entrancePanel on creation and never reassigned in this class, so onItemClick always
	 * handles list clicks.
	 */
	private View currentPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_options, container, false);

		entrancePanel = (LinearLayout)view.findViewById(R.id.more_options_entrance_panel);
		feedbackPanel = (LinearLayout)view.findViewById(R.id.user_feedback_panel);
		aboutPanel = (RelativeLayout)view.findViewById(R.id.about_info_panel);

		// Builds whose channel name contains the matched substring get the fourth download row;
		// all other builds get three rows.
		if (PhoneUtil.getChannel().contains("anzhi")) {
			optionCount = 4;
		} else {
			optionCount = 3;
		}

		String version = "";
		try {
			version = getActivity().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0).versionName;
			// Drops the last version segment, so a versionName of 2.3.1 is shown as 2.3.
			version = version.substring(0, version.lastIndexOf('.'));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tv = (TextView) view.findViewById(R.id.about_app_name);
		if (null != tv) {
			// The title joins app_name from the com.umeng.R resources and the shortened version;
			// if the package lookup failed, the version is empty and only a trailing space follows
			// the name.
			tv.setText(getResources().getText(com.umeng.R.string.app_name) + " " + version);
		}

		currentPanel = entrancePanel;
		optionsList = (ListView) view.findViewById(R.id.more_options_list);
		// optionCount must already be set at this point, because the adapter returns it as its row
		// count.
		adapter = new OptionsAdapter(getContext());
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(this);

		TextView intro = (TextView)view.findViewById(R.id.about_app_intro);
		intro.setText(getResources().getString(R.string.app_intro1)+"\n"+
				getResources().getString(R.string.app_intro2)+"\n"+
				getResources().getString(R.string.app_intro3)+"\n"+
				getResources().getString(R.string.app_intro4)+"\n"+
				getResources().getString(R.string.app_intro5));
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The resume logic runs only when the page becomes visible while already resumed. Every
		// other hint change, including becoming visible before resume, runs the pause logic, which
		// does nothing unless pageVisible is set.
		if (isVisibleToUser && isResumed()) {
			onResume();
		} else{
			onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The hint check stops a page that is resumed but hidden from reporting a page start.
		if(getUserVisibleHint()) {
			pageVisible = true;
			MobclickAgent.onPageStart(TAG);
			Logger.log("visible", "MoreOptionFrag visible");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(pageVisible) {
			pageVisible = false;
			MobclickAgent.onPageEnd(TAG);
			Logger.log("visible", "MoreOptionFrag invisible");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void showPanel(Panel panel) {
		switch (panel) {
			case PANEL_ENTRANCE:
				feedbackPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				entrancePanel.setVisibility(View.VISIBLE);
				break;
			case PANEL_ABOUT_INFO:
				entrancePanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a spinner the back key cannot cancel, then clears unused rings on a new thread. The
	 * dialog closes only when the thread posts MSG_CLEAR_CACHE_FINISHED at the end.
	 */
	private void clearCache() {
		cacheDialog = new ProgressDialog(getActivity());
		cacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cacheDialog.setIndeterminate(true);
		cacheDialog.setTitle("");
		cacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
		cacheDialog.setCancelable(false);        //设置进度条是否可以按退回键取消
		cacheDialog.show();

		new Thread(){
			public void run() {
				DownloadManager.getInstance(getContext()).clearUnusedRings();

				// Posting through the handler moves the dialog and toast work back onto the thread
				// the handler was created on, rather than touching views from the worker thread.
				handler.sendEmptyMessage(MSG_CLEAR_CACHE_FINISHED);
			}
		}.start();
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// This message is sent from the confirmation dialog's OK button, so clearing
				// starts only after the user agrees.
				case MSG_CLEAR_CACHE_CONFIRMED: {
					Logger.log(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");

					clearCache();
				} break;

				case MSG_CLEAR_CACHE_FINISHED: {
					Logger.log(TAG, "MESSAGE_FINISH_CLEAR_CACHE");

					// The null check covers a finish message that arrives when no dialog was ever
					// created.
					if (cacheDialog != null) {
						cacheDialog.cancel();
					}

					Toast.makeText(getActivity(), R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
				} break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (currentPanel == entrancePanel) {
			switch (position) {
				case 0: { //意见反馈
					Logger.log(TAG, "enter User-Feedback panel.");

					Intent intent = new Intent(RingDDApp.getContext(), UserFeedbackActivity.class);
					getActivity().startActivity(intent);
				}
				break;
				case 1: { //关于
					Intent intent = new Intent(RingDDApp.getContext(), AboutActivity.class);
					startActivity(intent);
				}
				break;
				case 2: { //清除缓存
					// The dialog clears nothing itself; its OK button posts
					// MSG_CLEAR_CACHE_CONFIRMED, and the handler then calls clearCache.
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.hint)
							.setMessage(R.string.clean_cache_confirm)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.sendEmptyMessage(MSG_CLEAR_CACHE_CONFIRMED);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// nothing
								}
							})
							.show();
				} break;
				case 3: { //下载安智市场
					// The URL comes from online config; when that value is missing or empty, the
					// built-in URL is used instead.
					String downloadUrl = OnlineConfigAgent.getInstance().getConfigParams(getContext(), "anzhi_down_url");
					if (TextUtils.isEmpty(downloadUrl)) {
						downloadUrl = "http://m.anzhi.com/redirect.php?do=dlapk&puid=1140";
					}
					// InstallMode.immediatelly is passed together with false, and a toast then
					// confirms that the download has started.
					UpdateManager.getInstance(getContext()).startDownload(downloadUrl, "安智市场", UpdateManager.InstallMode.immediatelly, false);
					ToastUtil.show("正在为您下载安智市场");
				} break;
				default:
					break;
			}
		}
	}
	/**
	 * Identifies rows only by position: getItem and getItemId both return the index, and getView
	 * chooses the text for that index.
	 */
	class OptionsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		private OptionsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return optionCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.more_options_list_item, parent, false);
			}

			TextView optionTV = (TextView)convertView.findViewById(R.id.option_title);
			TextView des = (TextView) convertView.findViewById(R.id.option_des);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			// Rows 0 to 2 set only the title and leave the description and icon as the layout
			// inflates them; row 3 makes both visible and fills the description.
			switch (position) {
				case 0:
					optionTV.setText(R.string.more_options_feedback);
					break;
				case 1:
					optionTV.setText(R.string.more_options_help_about);
					break;
				case 2:
					optionTV.setText(R.string.more_options_clear_cache);
					break;
				case 3:
					des.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);
					optionTV.setText("安智市场");
					des.setText("中国最大的安卓手机应用市场");
					break;
				default:
					break;
			}
			return convertView;
		}
	}
}
