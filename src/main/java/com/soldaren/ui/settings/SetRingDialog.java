/*
 * Lets the user pick which ring slots a ringtone should be applied to, then hands the choice to
 * RingtoneSetter. onCreate builds four RingTypeItem rows (call, message, alarm, contact) with call
 * checked, and RingTypeAdapter keeps each row's checked flag in step with its CheckBox. Checking
 * the call or message row may first ask which SIM to use, and tapping the contact row leaves for
 * ContactRingSettingActivity instead. OK turns the first three flags into a bit mask and runs the
 * setter through ThreadUtils. PlayerService playback is locked while the dialog is started and
 * unlocked on stop.
 */
package com.soldaren.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.GioneeUtil;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.StringUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 设置铃声选择的dialog
 */

public class SetRingDialog extends Dialog {
    private static final String TAG = "SetRingDialog";

    private Context context;
    private ListView listView;
    private Button okButton;
    private Button cancelButton;
    private ArrayList<RingTypeItem> items;
    private RingTypeAdapter adapter;
    private RingData ringData;
    /**
     * Passed through unchanged to RingtoneSetter and to the contact screen.
     */
    private String listId;
    private String placeholder;
    /**
     * Set by chooseSimCard and stays 0 unless the user picks the second option. It is read only on
     * the branch of the OK handler taken when GioneeUtil.isGionee() is true.
     */
    private int simCardIndex = 0;
    /**
     * Forwarded as the last argument of setRingToneWithPermission, so setForceMode must be called
     * before OK is pressed to take effect.
     */
    private boolean forceMode = false;

    private enum RingType {
        ring,
        sms,
        alarm,
        contact,
        cailing
    }

    /**
     * Row model; checked is the state the OK handler reads, and it is updated from the CheckBox
     * listener installed in getView.
     */
    private class RingTypeItem {
        private RingType type;
        private String label;
        private boolean checked;
        private int iconRes;

        RingTypeItem(RingType type, String label, boolean checked, int iconRes) {
            this.type = type;
            this.label = label;
            this.checked = checked;
            this.iconRes = iconRes;
        }
    }

    public SetRingDialog(Context context, RingData ringData, String listId) {
        super(context, R.style.MelnoDexDialog);

        this.context = context;
        this.ringData = ringData;
        this.listId = listId;
        this.placeholder = "";
    }

    public void setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_ring);
        listView = findViewById(R.id.set_ring_action_list);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Multiple-choice mode plus non-focusable items lets row clicks reach itemClickListener
        // even though each row holds a CheckBox.
        listView.setOnItemClickListener(itemClickListener);

        cancelButton = findViewById(R.id.set_ring_cancel);
        adapter = new RingTypeAdapter();


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = findViewById(R.id.set_ring__ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows 0 to 2 feed the mask, and the contact row never does. For
                        // example, off the GioneeUtil branch, call and alarm checked gives 0x01 |
                        // 0x04 = 0x05.
                        int ringTypeMask = 0;

                        // on Gionee phones the call and sms bits depend on the chosen sim card
                        if (GioneeUtil.isGionee() && (items.get(0).checked || items.get(1).checked)) {
                            // For example, call and message both checked with simCardIndex 1 gives
                            // 0x20 | 0x80 | 0x02 = 0xA2, and with index 0 it gives 0x01 | 0x40 |
                            // 0x02 = 0x43. Alarm alone never enters this branch.
                            int simMask1 = items.get(0).checked ? (simCardIndex == 0 ? 0x01 : 0x20) : 0x0;
                            int simMask2 = items.get(1).checked ? (simCardIndex == 0 ? 0x40 : 0x80) : 0x0;
                            int smsMask = items.get(1).checked ? 0x02 : 0x0;
                            int alarmMask = items.get(2).checked ? 0x04 : 0x0;
                            ringTypeMask = simMask1 | simMask2 | smsMask | alarmMask;
                        } else {
                            int ringMask = items.get(0).checked ? 0x01 : 0x0;
                            int smsMask = items.get(1).checked ? 0x02 : 0x0;
                            int alarmMask = items.get(2).checked ? 0x04 : 0x0;
                            ringTypeMask = ringMask | smsMask | alarmMask;
                        }

                        // Copied to a final local so the Runnable can capture it.
                        final int ringMask = ringTypeMask;
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // With nothing checked the mask is 0 and no setter call is made,
                                // yet the dialog still closes.
                                if (ringMask != 0x0) {
                                    RingtoneSetter.getInstance(context).setRingToneWithPermission(context, ringMask, ringData, listId, true, forceMode);
                                }
                            }
                        });

                        // dismiss runs right after the task is handed to ThreadUtils, without
                        // waiting for the setter to finish.
                        dismiss();
                    }
                }
        );

        // The list is filled after the adapter is created but before setAdapter. getCount reads
        // items, so items must exist by the time the adapter is attached.
        setCanceledOnTouchOutside(true);
        this.items = new ArrayList<>();
        this.items.add(new RingTypeItem(RingType.ring, context.getResources().getString(R.string.set_ring_incoming_call),
                true, R.drawable.icon_ring_call));
        this.items.add(new RingTypeItem(RingType.sms, context.getResources().getString(R.string.set_ring_message),
                false, R.drawable.icon_ring_sms));
        this.items.add(new RingTypeItem(RingType.alarm, context.getResources().getString(R.string.set_ring_alarm),
                false, R.drawable.icon_ring_alarm));
        this.items.add(new RingTypeItem(RingType.contact, context.getResources().getString(R.string.set_ring_contact),
                false, R.drawable.icon_ring_contact));

        listView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Flipping the CheckBox here fires the listener installed in getView, which updates
            // the item's checked flag and may open the SIM chooser.
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                Logger.log(TAG, "onItemClick:" + position + "set to unchecked");
                checkBox.setChecked(false);
            } else {
                Logger.log(TAG, "onItemClick:" + position + "set to checked");
                checkBox.setChecked(true);
            }

            // The contact row is not a mask option. It stores ringData in the app-wide extras
            // under "contact_ring_data", passes listId by intent and closes this dialog.
            if (items.get(position).type == RingType.contact) {
                MobclickAgent.onEvent(context, "SET_CONTACT_RING");
                Intent intent = new Intent(context, ContactRingSettingActivity.class);
                RingDDApp.getInstance().putExtra("contact_ring_data", ringData);
                intent.putExtra("listid", listId);
                context.startActivity(intent);
                dismiss();
            }
        }
    };

    private class RingTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Resolves an img source in label HTML by parsing it as a resource id, then scales the
         * drawable's bounds to 70 percent; for example, 40x30 intrinsic becomes 28x21.
         */
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id;
                try {
                    id = Integer.parseInt(source);
                } catch (NumberFormatException e) {
                    id = 0;
                    e.printStackTrace();
                }
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.7), (int) (d.getIntrinsicHeight() * 0.7));

                return d;
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_set_ring, parent, false);
            }

            TextView cateName = convertView.findViewById(R.id.ringtype_desc);
            CheckBox ringSettingEnable = convertView.findViewById(R.id.checkbox);
            ImageView iconView = convertView.findViewById(R.id.ringtype_icon);

            View dividerView = convertView.findViewById(R.id.divider);
            // The divider is hidden only on the last row, and the else branch restores it on a
            // recycled view that was previously the last row.
            if (position == items.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            // The listener is installed before setChecked below, so restoring a recycled view's
            // state calls this new listener with the value the item already holds. The isChecked
            // && !checked guards then stay false, and no dialog opens during binding.
            ringSettingEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (items.get(position).type == RingType.cailing) {
                        if (isChecked && !items.get(position).checked) {
                            showBuyCailingDialog();
                        }
                    }

                    // Only a change from unchecked to checked on the call or message row prompts
                    // for a SIM.
                    if (position == 1 || position == 0) {
                        if (isChecked && !items.get(position).checked) {
                            chooseSimCard(position);
                        }
                    }

                    // Stored last so that the guards above compare against the previous state.
                    items.get(position).checked = isChecked;
                }
            });

            if (items.get(position).type == RingType.contact) {
                ringSettingEnable.setBackgroundResource(R.drawable.btn_right_arrow);
            } else {
                ringSettingEnable.setBackgroundResource(R.drawable.checkbox_bk);
            }

            if (items.get(position).checked) {
                ringSettingEnable.setChecked(true);
            } else {
                ringSettingEnable.setChecked(false);
            }

            if (items.get(position).type == RingType.cailing) {
                // Appends an inline image to the label, resolved through imageGetter.
                cateName.setText(Html.fromHtml(items.get(position).label + " <img src=\"2131231324\" align='center'/>", imageGetter, null));
            } else {
                cateName.setText(items.get(position).label);
            }

            iconView.setImageResource(items.get(position).iconRes);

            return convertView;
        }
    }

    /**
     * Downloads ringData's mp3 URL into a file and applies it with
     * RingtoneSetter.setRingToneFromFile, showing a toast for each outcome. An empty URL ends it
     * at once with a failure toast.
     */
    private void downloadAndSetRing(final int ringType) {
        String url = ringData.getPlayMp3Url();
        if (StringUtils.isEmpty(url)) {
            ToastUtil.show("设置失败");
            return;
        }

        Logger.log(TAG, "通过视频设置铃声, mp3url:" + url);
        RingActionLogger.logVideoAction(ringData.rid, 3, "");

        // Characters listed in the pattern are stripped and whitespace runs collapse to one space
        // before PhoneUtil formats the name. The rid is appended, so with rid 7 the path ends in
        // the formatted name followed by "_v_7.mp3", keeping same-named songs in distinct files.
        String fileName = PhoneUtil.formatFileName(ringData.name.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "").replaceAll("\\s+", " "));
        final String ringPath = StoragePaths.getDirPath(2) + fileName +
                "_v_" + ringData.rid + ".mp3";
        Logger.log(TAG, "save mp3 path:" + ringPath);

        boolean ret = false;
        // An existing file counts as a successful download, so a repeat call skips the network.
        if (!FileUtils.fileExists(ringPath)) {
            ret = HttpRequestUtil.saveUrlToFileDefault(url, ringPath, true);
        } else {
            ret = true;
        }

        if (ret) {
            Logger.log(TAG, "下载mp3 success，准备设置铃声, name:" + ringData.name + ", artist:" + ringData.artist + ", duration:" + ringData.duration);
            // Duration is scaled by 1000 and passed as a string; for example, 30 becomes "30000".
            if (RingtoneSetter.setRingToneFromFile(ringType, ringPath, ringData.name, ringData.artist, "" + ringData.duration * 1000)) {
                Logger.log(TAG, "设置成功");
                ToastUtil.show("已成功设置为您的来电铃声");
            } else {
                Logger.log(TAG, "设置失败");
                ToastUtil.show("铃声设置失败");
            }
        } else {
            Logger.log(TAG, "下载mp3 error, 设置失败");
            ToastUtil.show("下载音频出错，设置失败！");
        }
    }

    private void chooseSimCard(int ringType) {
        // Only rows 0 and 1 have SIM variants, and the prompt appears only on devices where
        // GioneeUtil reports both isGionee and isDualSim.
        if (ringType != 0 && ringType != 1) {
            return;
        }
        if (!GioneeUtil.isGionee() || !GioneeUtil.isDualSim()) {
            return;
        }

        final String[] simCardOptions = new String[]{"sim卡1", "sim卡2"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The list preselects the first option. Closing the prompt without tapping an option
        // leaves simCardIndex at its previous value.
        builder.setTitle("请选择sim卡").setSingleChoiceItems(simCardOptions, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.log(TAG, "is gionee phone, select sim card:" + which);
                simCardIndex = which;
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirming sets the checked flag of the item at index size - 2 and cancelling clears it.
     * notifyDataSetChanged then redraws the rows from the flags.
     */
    private void showBuyCailingDialog() {
        new CustomDialog.AlertDialogBuilder(context)
                .setTitle(R.string.hint)
                .setMessage(R.string.buy_cailing_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        items.get(items.size() - 2).checked = true;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        items.get(items.size() - 2).checked = false;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the playback lock is released whenever the dialog stops.
        PlayerService.setPlayLocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setPlayLocked(false);
    }
}
