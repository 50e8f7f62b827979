package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import com.soldaren.incallhh.R;
import com.soldaren.mod.list.ConcernFeedList;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * The signed-in user's messages (feeds). "need_refresh" asks the list to reload once shown.
 */
public class MessageActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setScreenTitle(getString(R.string.screen_messages));
        Bundle args = new Bundle();
        args.putBoolean("need_refresh", intent.getBooleanExtra("need_refresh", false));
        showList(new ConcernFeedList(intent.getStringExtra("tuid")),
                DDListFragment.KEY_CONCERN_FEEDS_ADAPTER, args);
    }
}
