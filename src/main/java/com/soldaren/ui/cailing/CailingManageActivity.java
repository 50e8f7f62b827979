/*
 * Runs the ringback-tone management screen. onCreate picks the carrier from the first PhoneUtil
 * check that matches, builds a RingList for it and hands it to a list fragment placed in
 * list_content. It also registers an observer with EventCenter under OBSERVER_CAILING, which
 * onDestroy removes. When a download result reports failure, the observer shows a dialog offering
 * to open the service, and confirming opens CailingOpenDialog. Active playback is stopped both on
 * entry and on leaving through back.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.base.bean.ListType;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;

/**
 *
 * 彩铃管理界面
 */
public class CailingManageActivity extends BaseFragmentActivity {
    private TextView tipsView = null;

    /**
     * Only onDownloadResult acts. A true result returns at once, and a false one shows the offer
     * dialog with the carrier's name; for example, carrier cu puts 中国联通 into the message.
     */
    private com.soldaren.listener.DownloadListener cailingObserver = new com.soldaren.listener.DownloadListener() {
        @Override
        public void onDownloadResult( boolean result, PhoneUtil.Carrier carrier) {
            if(result) {
                return;
            }

            // Any exception from naming the carrier or building or showing the dialog is caught
            // and dropped, so the callback never throws and just shows nothing.
            try {
                // Stays empty for any carrier outside the three cases, and the message then names
                // no carrier. A null carrier makes the switch throw NullPointerException, which
                // the catch absorbs.
                String cname = "";
                switch (carrier) {
                    case cm:
                        cname = "中国移动";
                        break;
                    case cu:
                        cname = "中国联通";
                        break;
                    case ct:
                        cname = "中国电信";
                        break;
                    default:
                        break;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(CailingManageActivity.this);
                builder.setTitle("")
                        .setMessage("尊敬的用户，您好！您还不是" + cname + "彩铃用户，是否立即开通彩铃业务？")
                        .setPositiveButton("确认", confirmListener)
                        .setNegativeButton("取消", cancelListener)
                        .show();
            }catch (Exception e) {}

        }
        @Override
        public void onDownloaded( PhoneUtil.Carrier carrier) {
        }
        @Override
        public void onDownloadFailed( PhoneUtil.Carrier carrier) {
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This uses the carrier field chosen in onCreate, not the carrier given to
            // onDownloadResult.
            CailingOpenDialog cldialog = new CailingOpenDialog(CailingManageActivity.this, R.style.MelnoDexDialog,
                    carrier, null);
            cldialog.show();
        }
    };

    /**
     * Set in onCreate only when one of the three carrier checks matches, and null otherwise;
     * confirmListener reads it.
     */
    private PhoneUtil.Carrier carrier;
    private DDListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cailing_manage);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

        findViewById(R.id.cailing_manage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        // The removal in onDestroy uses the same type and instance, so the two calls must change
        // together.
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_CAILING, cailingObserver);

        listFragment = new DDListFragment();
        ListType.LIST_TYPE listType = null;

        tipsView = (TextView) findViewById(R.id.cailing_bottom_tips);

        RingList list = null;
        // Checks run in order and the first match wins. If none match, carrier, listType and list
        // stay null, the tips keep the layout's text, and the fragment gets a null list.
        if(PhoneUtil.isCmcc()) {
            carrier = PhoneUtil.Carrier.cm;

            listType = ListType.LIST_TYPE.list_ring_cmcc;
            list = new RingList(listType, "", false, "");
            tipsView.setText(R.string.cmcc_manage_hint);
        } else if(PhoneUtil.isCtcc()) {
            carrier = PhoneUtil.Carrier.ct;
            listType = ListType.LIST_TYPE.list_ring_ctcc;
            list = new RingList(listType, "", false, "");
            tipsView.setText(R.string.ctcc_manage_hint);
        } else if(PhoneUtil.isCucc()) {
            carrier = PhoneUtil.Carrier.cu;
            listType = ListType.LIST_TYPE.list_ring_cucc;
            list = new RingList(listType, "", false, "");
            tipsView.setText(R.string.cucc_manage_hint);
        } else {
            // do nothing
        }
        // Arguments must be set before the fragment is added; Android refuses setArguments once
        // the fragment is attached and its state saved.
        Bundle args = new Bundle();
        args.putString("adapter_type",  "cailing_list_adapter");
        listFragment.setArguments(args);
        listFragment.setDataList(list);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ent = fm.beginTransaction();
        ent.add(R.id.list_content, listFragment);
        ent.commit();

        // Stops any playback that is still active when this screen opens.
        PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
        if (ps != null && ps.isPlaybackActive()) {
            ps.stopPlayback();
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
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_CAILING, cailingObserver);

    }

    /**
     * Used by both the header back button and the hardware back key; it always reports
     * RESULT_CANCELED and stops active playback before finishing.
     */
    private void finishWithResult() {
        setResult(RESULT_CANCELED);
        PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
        if (ps != null && ps.isPlaybackActive()) {
            ps.stopPlayback();
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After finishWithResult, the event still goes to super, so the default back handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
