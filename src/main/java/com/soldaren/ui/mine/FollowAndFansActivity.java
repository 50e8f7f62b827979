package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import com.soldaren.incallhh.R;
import com.soldaren.mod.list.UserList;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListScreenActivity;

/**
 * The users a user follows ("type" follow) or the user's fans ("type" fans).
 */
public class FollowAndFansActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tuid = intent.getStringExtra("tuid");
        boolean fans = "fans".equals(intent.getStringExtra("type"));
        if (fans) {
            setScreenTitle(getString(R.string.screen_fans, intent.getIntExtra("fansNum", 0)));
        } else {
            setScreenTitle(getString(R.string.screen_follow, intent.getIntExtra("followNum", 0)));
        }
        Bundle args = new Bundle();
        args.putString(DDListFragment.KEY_USERLIST_TUID, tuid);
        showList(new UserList(fans ? UserList.UserListType.fans : UserList.UserListType.follow, tuid),
                DDListFragment.KEY_USER_LIST_ADAPTER, args);
    }
}
