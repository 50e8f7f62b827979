package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import com.soldaren.mod.list.ChatList;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * The private letters exchanged with one user ("tuid"), titled with that user's name.
 */
public class ChatActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setScreenTitle(intent.getStringExtra("username"));
        ChatList list = new ChatList();
        list.setUserId(intent.getStringExtra("tuid"));
        Bundle args = new Bundle();
        args.putBoolean(DDListFragment.KEY_BOTTOM_SHOW_MODE, true);
        showList(list, DDListFragment.KEY_CHAT_ADAPTER, args);
    }
}
