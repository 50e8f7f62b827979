package com.soldaren.ui.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.incallhh.R;

/**
 * A titled screen with a back button whose body is one fragment, usually a DDListFragment.
 */
public class ListScreenActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list_host);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setScreenTitle(CharSequence title) {
        ((TextView) findViewById(R.id.screen_title)).setText(title);
    }

    /** Shows list in a DDListFragment with the given adapter type (a DDListFragment.KEY_*_ADAPTER). */
    protected DDListFragment showList(DDList list, String adapterType, Bundle args) {
        DDListFragment fragment = new DDListFragment();
        Bundle bundle = args != null ? args : new Bundle();
        bundle.putString(DDListFragment.KEY_ADAPTER_TYPE, adapterType);
        fragment.setArguments(bundle);
        fragment.setDataList(list);
        showFragment(fragment);
        return fragment;
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_container, fragment).commit();
    }
}
