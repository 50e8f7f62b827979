package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.SystemRingtoneUtils;

/**
 * Shows the phone's current call, message and alarm rings. Tapping one lists the built-in rings
 * of that kind, each of which can be played and set.
 */
public class CurrentRingSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private DDListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_current_ring);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_current_ring);
        findViewById(R.id.screen_back).setOnClickListener(this);
        findViewById(R.id.current_ring_call).setOnClickListener(this);
        findViewById(R.id.current_ring_sms).setOnClickListener(this);
        findViewById(R.id.current_ring_alarm).setOnClickListener(this);

        listFragment = new DDListFragment();
        Bundle args = new Bundle();
        args.putString(DDListFragment.KEY_ADAPTER_TYPE, DDListFragment.KEY_SYSTEM_RING_LIST_ADAPTER);
        listFragment.setArguments(args);
        listFragment.setDataList(new RingList(ListType.LIST_TYPE.sys_ringtone, "", false));
        getSupportFragmentManager().beginTransaction().add(R.id.screen_container, listFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every return, since a ring may have been set meanwhile.
        SystemRingtoneUtils.DefaultRingtones current = new SystemRingtoneUtils(this).getDefaultRingtones();
        ((TextView) findViewById(R.id.current_ring_call)).setText(
                getString(R.string.screen_current_call, current.ringtone != null ? current.ringtone.title : ""));
        ((TextView) findViewById(R.id.current_ring_sms)).setText(
                getString(R.string.screen_current_sms, current.notification != null ? current.notification.title : ""));
        ((TextView) findViewById(R.id.current_ring_alarm)).setText(
                getString(R.string.screen_current_alarm, current.alarm != null ? current.alarm.title : ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_back:
                finish();
                break;
            case R.id.current_ring_call:
                listFragment.setDataList(new RingList(ListType.LIST_TYPE.sys_ringtone, "", false));
                break;
            case R.id.current_ring_sms:
                listFragment.setDataList(new RingList(ListType.LIST_TYPE.sys_notify, "", false));
                break;
            case R.id.current_ring_alarm:
                listFragment.setDataList(new RingList(ListType.LIST_TYPE.sys_alarm, "", false));
                break;
        }
    }
}
