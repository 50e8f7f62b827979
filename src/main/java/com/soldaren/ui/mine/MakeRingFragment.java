package com.soldaren.ui.mine;

import android.os.Bundle;

import com.soldaren.core.ModMgr;
import com.soldaren.mod.collect.UserRingListMgr;
import com.soldaren.ui.utils.DDListFragment;

/**
 * The rings the user made (我的作品), as a ring list.
 */
public class MakeRingFragment extends DDListFragment {

    public MakeRingFragment() {
        Bundle args = new Bundle();
        args.putString(KEY_ADAPTER_TYPE, KEY_RING_LIST_ADAPTER);
        args.putBoolean(KEY_SUPPORT_PLAY_CONTROLLER, true);
        setArguments(args);
        setDataList(ModMgr.getUserListMgr().getList(UserRingListMgr.MAKE_LIST));
    }
}
