package com.soldaren.ui.mine;

import android.os.Bundle;

import com.soldaren.incallhh.R;
import com.soldaren.mod.list.SessionList;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * The signed-in user's private letter sessions; a tap opens ChatActivity.
 */
public class SessionActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.screen_sessions));
        showList(new SessionList(), DDListFragment.KEY_LETTER_SESSION_ADAPTER, null);
    }
}
