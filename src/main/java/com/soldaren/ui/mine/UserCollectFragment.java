package com.soldaren.ui.mine;

import android.os.Bundle;

import com.soldaren.core.ModMgr;
import com.soldaren.ui.utils.DDListFragment;

/**
 * The collections (精选集) the user saved; a tap opens the collection's rings.
 */
public class UserCollectFragment extends DDListFragment {

    public UserCollectFragment() {
        Bundle args = new Bundle();
        args.putString(KEY_ADAPTER_TYPE, KEY_COLLECT_LIST_ADAPTER);
        setArguments(args);
        setDataList(ModMgr.getUserListMgr().getCollectList());
    }
}
