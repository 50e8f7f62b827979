package com.melnodex.duonewslib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.duonewslib.ui.fragment.HotWordFragment;
import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.soldaren.util.StringUtils;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.incallhh.R;

/**
 * News search: a search box over the hot words; a search shows its results in
 * SearchResultFragment.
 */
public class SearchActivity extends SwipeBackActivity implements HotWordFragment.OnWordClickListener {

    private EditText input;
    private SearchResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_search);
        input = (EditText) findViewById(R.id.ddl_search_input);
        findViewById(R.id.ddl_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ddl_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(input.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ddl_search_container, new HotWordFragment())
                    .commit();
        }
    }

    @Override
    public void onWordClick(String word) {
        input.setText(word);
        input.setSelection(word.length());
        search(word);
    }

    private void search(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ddl_search_container, resultFragment)
                    .commit();
        }
        resultFragment.updateSearch(keyword, "search");
    }
}
