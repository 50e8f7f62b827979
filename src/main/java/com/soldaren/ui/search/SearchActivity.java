/*
 * Runs the search screen: a text box whose drop-down lists stored history or fetched suggestions,
 * plus a hot-word fragment and a result fragment that are swapped by hiding and showing them.
 * Every search that reaches searchResultFrag.showResult goes through searchClickListener. Hot
 * words, drop-down picks, intents and the notification keyword put text in the input and call
 * performClick on the search button. Callers set a from* flag before the click so the listener can
 * tag the source, and the listener clears the flags afterwards. History is one comma-joined string
 * in private preferences that ends with the clear-history item, and that item alone means no
 * history.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.core.event.EventCenter;
import com.soldaren.base.log.ExceptionUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.TestCmccWeb;
import com.soldaren.ui.cailing.TestCtcc;
import com.soldaren.ui.cailing.TestCucc;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;

import java.io.IOException;

public class SearchActivity extends SlidingActivity implements HotWordFrag.HotWordListener {
	private static final String TAG = "SearchActivity";

	private static final String HISTORY_PREFS = "search_history"; // 保存历史记录的preferences的名字
	private static final String HISTORY_KEY = "history"; // 保存历史记录的key名字
	/**
	 * Also serves as the stored value for no history, and as the last entry of any saved or
	 * trimmed history list.
	 */
	private static final String CLEAR_HISTORY_TEXT = "清空搜索历史"; // 清空搜索历史的列表项文字

	/**
	 * The clear-history item counts toward this limit, so a trimmed list keeps at most 24 real
	 * words.
	 */
	private static final int MAX_HISTORY_SIZE = 25; // 历史记录最大长度

	/**
	 * Message code that the search box sends to suggestHandler; handleMessage never checks it.
	 */
	private static int dropDownWhat = 1;
	private AutoCompleteTextView searchInput;
	private ImageButton backButton;
	private ImageButton clearButton;
	private Button searchButton;

	/**
	 * Source flags are set just before a programmatic search click; searchClickListener reads them
	 * to pick the source tag, then clears them all. While fromHotWord, fromPush, fromRingId or
	 * fromVideoSearch is set, text changes do not request suggestions.
	 */
	private boolean fromHotWord = false;
	private boolean fromRingId = false;
	private boolean fromPush = false;
	private boolean fromSuggest = false;
	private boolean fromVideoSearch = false; // 是否是由视频活动调用的搜索
	/**
	 * Unlike fromVideoSearch, this flag is never cleared here, so back and swipe keep closing the
	 * screen instead of returning to hot words.
	 */
	private boolean videoSearchMode = false; // 本次活动是否是由视频活动调用
	private boolean showRing  = true;; // 通过intent接收
	private SuggestHandler suggestHandler = new SuggestHandler();
	private HotWordFrag hotWordFrag;
	private SearchResultFrag searchResultFrag;
	/**
	 * Latest non-null input text; a suggestion reply carrying any other keyword is ignored.
	 */
	private String currentInput;
	/**
	 * List shown in the drop-down when the input becomes empty; it is replaced on every save and
	 * clear.
	 */
	private String[] history;
	/**
	 * Set by a drop-down pick so the suggestion reply caused by the picked text is not shown; the
	 * next non-empty reply clears it.
	 */
	private boolean fromItemClick;

	/**
	 * Set as soon as addFragments queues the adds, because commitAllowingStateLoss runs later and
	 * isAdded() can still be false meanwhile.
	 */
	private boolean hotWordFragAdded, searchResultFragAdded;

	private boolean useCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Entry animation; finish() plays the matching exit animation.
		overridePendingTransition(R.anim.push_left_in, 0);

		setContentView(R.layout.activity_search);

		PhoneUtil.parseIntent(getIntent());

		com.jaeger.library.StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.main_navi_bkg));
		}

		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		setupSearchInput(searchInput);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(backClickListener);

		clearButton = (ImageButton) findViewById(R.id.clear_edit_text);
		// Stays hidden until the text watcher sees non-empty text.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The emptied text passes through the text watcher, which normally switches the
				// drop-down back to history.
				searchInput.setText("");
				clearButton.setVisibility(View.INVISIBLE);
			}
		});
		searchButton = (Button) findViewById(R.id.search_button);
		if (searchButton != null) {
			searchButton.setOnClickListener(searchClickListener);
		}

		hotWordFrag = new HotWordFrag();
		searchResultFrag = new SearchResultFrag();
		// 接受intent
		Intent intent = getIntent();
		if (intent != null) {
			showRing = intent.getBooleanExtra("show_ring", true);
		}
		Logger.log(TAG, "showRing:" + showRing);
		// show_ring reaches the result fragment only through these arguments, so they are set
		// before the fragment is added.
		Bundle b = new Bundle();
		b.putBoolean("show_ring", showRing);
		searchResultFrag.setArguments(b);
		useCache = AdUtils.isBaiduAdEnabled();
		addFragments();

		// handleIntent is handed to EventCenter instead of being called inline, while
		// handleNotifyKeyword below runs at once.
		EventCenter.getInstance().post(new EventCenter.EventRunnable() {
			@Override
			public void call() {
				handleIntent();
			}
		});
		handleNotifyKeyword();
	}

	/**
	 * To handle the search keyword which is passed by notification.
	 */
	private void handleNotifyKeyword()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			String key = intent.getStringExtra("notify_param");
			Logger.log(TAG, "search key - " + key);
			// A non-empty notify_param is searched right away, and with no from* flag set it is
			// tagged as input.
			if (StringUtils.isEmpty(key))
			{
				return;
			}

			searchInput.setText(key);
			searchButton.performClick();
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


	@Override
	public void onSwipeLeft() {
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
	@Override
	public void onSwipeRight() {
		// Hot-word list closes the screen; the first result page goes back to hot words, or closes
		// in video mode; later pages do nothing.
		if (hotWordFrag.isVisible()) {
			finish();
		} else if (searchResultFrag.getCurrentPage() == 0) {
			// 如果当前是第一页 就返回到热词列表页
			if (videoSearchMode) {
				//返回视频列表
				finish();
			} else {
				showHotWordList();
			}
		}
	}

	private void addFragments() {
		//加载热词列表Fragment
		FragmentManager fm = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
			// Both fragments are added once here, with results hidden; after that, showHotWordList
			// and showSearchRingList only show or hide them.
			ft.add(R.id.hotword_layout, hotWordFrag);
			hotWordFragAdded = true;

			ft.add(R.id.ringlist_layout, searchResultFrag);
			searchResultFragAdded = true;
			ft.hide(searchResultFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first because handleIntent reads getIntent().
		setIntent(intent);
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String from = intent.getStringExtra("from");
			String keyword = intent.getStringExtra("key");
			// Updates only the field; the result fragment's arguments were fixed in onCreate.
			showRing = intent.getBooleanExtra("show_ring", true);
			// Any non-empty from value searches the key extra. Only "push" (exact case) and
			// "video_search" (any case) set flags; other values are tagged input.
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("push")) {
					fromPush = true;
				} else if (from.equalsIgnoreCase("video_search")) {
					fromVideoSearch = true;
					videoSearchMode = true;
				}
				searchInput.setText(keyword);
				searchButton.performClick();
			} else {
				showHotWordList();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the same rules as the on-screen back button.
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (suggestHandler != null) {
			// Drops pending drop-down messages so none reaches the views after destroy.
			suggestHandler.removeCallbacksAndMessages(null);
		}
	}

	public void showHotWordList() {
		Logger.log(TAG, "showHotwordlist");
		FragmentManager fm = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
			// isAdded() alone can be false while the add from addFragments is still pending, so
			// the flag is also checked to avoid a second add.
			if (!hotWordFrag.isAdded() && !hotWordFragAdded) {
				ft.add(R.id.hotword_layout, hotWordFrag);
			}
			ft.show(hotWordFrag);
			if (searchResultFrag.isAdded() && searchResultFrag.isVisible()) {
				ft.hide(searchResultFrag);
			}
		ft.commitAllowingStateLoss();
	}
	public void showSearchRingList() {
		Logger.log(TAG, "showSearchRingList");
		FragmentManager fm = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
			if (!searchResultFrag.isAdded() && !searchResultFragAdded) {
				ft.add(R.id.ringlist_layout, searchResultFrag);
			}
			ft.show(searchResultFrag);
			if (hotWordFrag.isAdded() && hotWordFrag.isVisible()) {
				ft.hide(hotWordFrag);
			}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onHotWordSelected(String hotWord) {
		if (searchButton != null) {
			// The flag is set before setText so the text watcher skips the suggestion request for
			// the hot word.
			fromHotWord = true;
			searchInput.clearFocus();
			searchInput.setText(hotWord);
			searchButton.performClick();
		}
	}

	/**
	 * 设置搜索输入框的一些事件关联
	 */
	private void setupSearchInput(AutoCompleteTextView input) {

		// The drop-down starts with stored history, and the same array is kept in history for when
		// the input is emptied.
		String[] hatItems = loadSearchHistory();
		final ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, hatItems);
		history = hatItems;
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

				// IME_NULL is what an Enter key press reports, so hardware Enter also searches.
				if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_NULL) {
					searchButton.performClick();
					searchInput.dismissDropDown();
					return true;
				}
				return false;
			}

		});

		input.setAdapter(adapter);
		input.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		input.setThreshold(1);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focus) {
				AutoCompleteTextView tv = (AutoCompleteTextView) v;
				Logger.log(TAG, "autocompletetextview, onFocusChange:" + focus);
				// The stored string equals the clear item only when no words are saved, so the
				// list would hold nothing but that item.
				if (focus && tv.isShown()) {
					SharedPreferences prefs = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
					String history = prefs.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
					// 只有当历史记录长度大于0时，显示下拉列表
					if (!history.equals(CLEAR_HISTORY_TEXT))
						tv.showDropDown();
				}
			}
		});

		input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String inputText = searchInput.getText().toString();

				if (inputText.length() == 0) {
					// 如果当前输入框为空
					SharedPreferences prefs = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
					String history = prefs.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
					// 只有当历史记录长度大于0时，显示下拉列表
					if (!history.equals(CLEAR_HISTORY_TEXT))
						searchInput.showDropDown();
				}
			}
		});

		input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Matches the row's shown text instead of its position, because the adapter is
				// swapped between history and suggestions.
				TextView tv = (TextView) view.findViewById(R.id.auto_complete_item);
				fromItemClick = true;
				if (tv.getText().equals(CLEAR_HISTORY_TEXT)) {
					// 清空搜索历史
					SearchActivity.this.clearSearchHistory();
					searchInput.dismissDropDown();
					searchInput.setText("");
				} else if (searchButton != null) {
					fromSuggest = true;
					searchButton.performClick();
				}
			}
		});

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				Logger.log(TAG, "onTextChanged, :" + charSequence);

				if (charSequence != null && charSequence.length() > 0)
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.INVISIBLE);

				// Text set by a programmatic search must not fetch suggestions. fromSuggest is not
				// checked because it is set only after the picked text is in place.
				if (fromHotWord || fromPush || fromRingId || fromVideoSearch)
					return;

				if (charSequence != null) {
					currentInput = charSequence.toString();
				}
				// An empty input swaps the adapter back to history and sends no request.
				if (TextUtils.isEmpty(currentInput)) {
					showSuggestions(history);
					return;
				}
				com.soldaren.mod.search.SuggestManager suggestMgr = new com.soldaren.mod.search.SuggestManager();
				// A new request goes out on every change, and the keyword check in the reply keeps
				// only the one for the latest text.
				suggestMgr.requestSuggest(currentInput, new com.soldaren.mod.search.SuggestManager.SuggestListener() {
					@Override
					public void onSuggestData(String keyword, String[] suggestWordList) {
						// Example: the user types "a" then "ab", and the reply for "a" arrives
						// after that; currentInput is "ab", so it is dropped. Replies with a null
						// or empty keyword pass.
						if (keyword != null && keyword.length() > 0 && !keyword.equals(currentInput)) {
							Logger.log(TAG, "不是当前检索词的联想结果，" +
									" curword:" + currentInput +
									", return word:" + keyword);
							return;
						}

						if (suggestWordList != null && suggestWordList.length > 0) {
							Logger.log(TAG, "onSuggestData, " +
									"key:" + keyword +
									" ,data:" + StringUtils.join(suggestWordList, ","));

							if (!fromItemClick) {
								showSuggestions(suggestWordList);
								Logger.log(TAG, "show drop down");
								// The drop-down is opened through suggestHandler, whose
								// handleMessage focuses the input and shows the list.
								suggestHandler.sendEmptyMessage(dropDownWhat);
							} else {
								Logger.log(TAG, "from item click, not show");
							}

							// Reset only on a non-empty reply, so an empty reply leaves the
							// suppression waiting for the next one.
							fromItemClick = false;
						} else {
							Logger.log(TAG, "onSuggestData, " +
									"key:" + keyword + ", data:null");
						}
					}
				});
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	/**
	 * 从SharedPreference里读取本地保存的搜索历史记录
	 */
	private String[] loadSearchHistory() {
		Context context = RingDDApp.getContext();
		SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
		String history = prefs.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
		// With no history the default splits to just the clear item. Example: 30 stored entries
		// become the first 24 plus the clear item.
		String[] ss = history.split(",");
		if (ss.length > MAX_HISTORY_SIZE) {
			String[] temp = new String[MAX_HISTORY_SIZE];
			System.arraycopy(ss, 0, temp, 0, MAX_HISTORY_SIZE - 1);
			temp[MAX_HISTORY_SIZE - 1] = CLEAR_HISTORY_TEXT;
			ss = temp;
		}
		return ss;
	}

	private void showSuggestions(String[] suggestData) {
		final ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, suggestData);
		searchInput.setAdapter(adapter);
	}

	private void hideKeyboard() {
		Context context = RingDDApp.getContext();
		// Uses the input's window token, so the keyboard for this screen is the one hidden.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 保存搜索历史到preference
	 */
	private void saveSearchHistory(String searchWord) {
		Context context = RingDDApp.getContext();
		SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
		String history = prefs.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
		String[] ss;
		// 如果搜索词不包含在搜索历史中的话，添加到搜索历史里
		if (!history.contains(searchWord + ",")) {
			StringBuilder sb = new StringBuilder(history);
			// Newest first, for example "b" added to "a,清空搜索历史" gives "b,a,清空搜索历史".
			sb.insert(0, searchWord + ",");
			ss = sb.toString().split(",");
			// A full 25-entry list plus the new word makes 26, so it is cut to the first 24 and
			// the clear item is appended, dropping the oldest word.
			if (ss.length > MAX_HISTORY_SIZE) {
				String[] temp = new String[MAX_HISTORY_SIZE];
				System.arraycopy(ss, 0, temp, 0, MAX_HISTORY_SIZE - 1);
				temp[MAX_HISTORY_SIZE - 1] = CLEAR_HISTORY_TEXT;
				history = StringUtils.join(temp, ",");
				prefs.edit().putString(HISTORY_KEY, history).commit();
				ss = temp;
				showSuggestions(ss);
			} else {
				prefs.edit().putString(HISTORY_KEY, sb.toString()).commit();
				showSuggestions(ss);
			}
			this.history = ss;
		}
	}

	/**
	 * 清空搜索历史
	 */
	private void clearSearchHistory() {
		Context context = RingDDApp.getContext();
		SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
		// Stores the clear item alone, the same value every reader treats as no history.
		prefs.edit().putString(HISTORY_KEY, CLEAR_HISTORY_TEXT).commit();

		String[] ss = {CLEAR_HISTORY_TEXT};
		history = ss;
		showSuggestions(ss);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The hot-word list or video mode closes the screen; otherwise back returns from
			// results to hot words.
			if (hotWordFrag.isVisible() || videoSearchMode) {
				SearchActivity.this.finish();
			} else {
				showHotWordList();
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.log(TAG,"Search Button Clicked!");
			String keyword = searchInput.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.show("请输入搜索关键词");
				return;
			}

			// History is saved before the keyword checks below, so the special keywords are stored
			// too.
			searchInput.clearFocus();

			hideKeyboard();

			saveSearchHistory(keyword);


			// Play-mode keywords store the mode and still go on to a normal search.
			if (keyword.equals("playmode1")) {
				PrefsUtils.putInt(RingDDApp.getContext(),"playmode",1);
			} else if (keyword.equals("playmode2")) {
				PrefsUtils.putInt(RingDDApp.getContext(),"playmode",2);
			}


			// Each of these keywords performs its action and returns without searching.
			if (keyword.equalsIgnoreCase("*#06#getinstallsrc")) {
				Toast.makeText(SearchActivity.this, PhoneUtil.getInstallSource(),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (keyword.equalsIgnoreCase("*#06#testctcc")) {
				Intent intent = new Intent(SearchActivity.this, TestCtcc.class);
				startActivity(intent);
				return;
			}
			if (keyword.equalsIgnoreCase("*#06#testcucc")) {
				Intent intent = new Intent(SearchActivity.this, TestCucc.class);
				startActivity(intent);
				return;
			}
			if (keyword.equalsIgnoreCase("*#06#testcmcc")) {
				Intent intent = new Intent(SearchActivity.this, TestCmccWeb.class);
				startActivity(intent);
				return;
			}

			if (keyword.equalsIgnoreCase("*#06#debug")) {
				Logger.logToFile = true;
				ExceptionUtils.releaseMode = false;
				ToastUtil.show("已开启调试模式， 日志文件路径：/sdcard/soldaren/melnodex.log");
				return;
			}
			if (keyword.equalsIgnoreCase("*#06#logcat")) {
				String arglogcat[] = {"logcat", "-v", "time", "-d", "-f",
						"/sdcard/logcat.log"};
				java.lang.Runtime rt = java.lang.Runtime.getRuntime();
				Process p;

				try {
					p = rt.exec(arglogcat);
					// The toast appears only after the logcat process exits; on an exception no
					// toast is shown.
					p.waitFor();
					p.exitValue();
					Toast.makeText(SearchActivity.this,
							"日志已取出，请拷贝/sdcard/logcat.log",
							Toast.LENGTH_LONG).show();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return;
			}

			String searchKeyword = keyword;
			// When fromRingId is set, the keyword is sent with an "&rid=" prefix.
			if (fromRingId) {
				searchKeyword = "&rid=" + keyword;
			}

			// The first set flag wins in the order push, hot, suggest, video_search, and with none
			// set the tag is input.
			String fromStr = "input";
			if (fromPush) {
				fromStr = "push";
			} else if (fromHotWord) {
				fromStr = "hot";
			} else if (fromSuggest) {
				fromStr = "suggest";
			} else if (fromVideoSearch) {
				fromStr = "video_search";
			}

			// The view switches to results first, then the query goes to the fragment through
			// EventCenter.
			showSearchRingList();
			final String searchKeywordFinal = searchKeyword;
			final String fromStrFinal = fromStr;
			EventCenter.getInstance().post(new EventCenter.EventRunnable() {
				@Override
				public void call() {
					searchResultFrag.showResult(searchKeywordFinal, fromStrFinal);
				}
			});

			// Clearing the flags makes the next typed search be tagged input and fetch suggestions
			// again.
			fromHotWord = false;
			fromPush = false;
			fromRingId = false;
			fromSuggest = false;
			fromVideoSearch = false;
		}
	};

	/**
	 * Opens the search drop-down when a suggestion reply is ready, using the handler created with
	 * the activity.
	 */
	private class SuggestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nothing is done once the activity is finishing, because its views are going away.
			if (isFinishing())
				return;

			searchInput.requestFocus();
			searchInput.showDropDown();
		}
	}
}
