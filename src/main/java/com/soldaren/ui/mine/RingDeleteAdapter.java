/*
 * Backs a checkbox list for picking rings to delete, from either the favourite list or the
 * made-ring list, chosen by listType. checkedStates holds one flag per row in the same order as
 * ringList, and getCheckedPositions turns the set flags into indexes. Row count comes from
 * ringList, but row text is read from the user list manager's global list for listType, so
 * positions in the two must line up.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class RingDeleteAdapter extends BaseAdapter {
    private DDList ringList;
    private List<Boolean> checkedStates;
    private Context context;
    private String listType;

    public RingDeleteAdapter(Context context, DDList rings, String listType) {
        this.context = context;
        this.ringList = rings;
        this.listType = listType;
        // One false flag is added per ring, so rings must not be null.
        checkedStates = new ArrayList<>();
        for (int i = 0; i < rings.size(); i++) {
            checkedStates.add(false);
        }
    }

    public void setRingList(DDList rings) {
        ringList = rings;
        // An empty new list keeps the previous flags. Otherwise every flag is reset to false, one
        // per ring.
        if (ringList.size() > 0) {
            checkedStates.clear();
            checkedStates = null;
            checkedStates = new ArrayList<>();

            for (int i = 0; i < rings.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    /**
     * 返回选中的checkbox的状态，每一个元素与ringlist一一对应
     */
    public List<Boolean> getCheckedStates() {
        // Returns the field itself, so a caller that changes it changes what getView shows on the
        // next bind.
        return checkedStates;
    }

    public List<Integer> getCheckedPositions() {
        // Returns null, not an empty list, when nothing is checked; flags [false, true, true] give
        // [1, 2].
        List<Integer> positions = null;
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                if (positions == null) {
                    positions = new ArrayList<Integer>();
                }

                positions.add(i);
            }
        }

        return positions;
    }

    @Override
    public int getCount() {
        if (null != ringList) {
            return ringList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int location) {
        // A location at or past the end returns null.
        if (location < ringList.size())
            return ringList.get(location);
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (ringList != null && position < ringList.size()) {

            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(
                        R.layout.ring_item_delete_mode, parent, false);
            }

            CheckBox checkbox = (CheckBox) ViewFinder.findView(contentView, R.id.checkbox);
            // The checkbox is set from the stored flag on each bind, so a recycled row does not
            // keep another row's tick.
            checkbox.setChecked(checkedStates.get(position));

            // Any listType other than these two leaves the row's text as it was inflated or
            // recycled.
            if (listType.equals("favorite_ring_list")) {
                bindFavoriteItem(contentView, position);
            } else if (listType.equals("make_ring_list")) {
                bindMakeRingItem(contentView, position);
            }
        }
        return contentView;
    }

    private void bindFavoriteItem(View view, int position) {
        RingData ring = (RingData) ModMgr.getUserListMgr().getList("favorite_ring_list").get(position);

        TextView tv = (TextView) ViewFinder.findView(view, R.id.item_song_name);
        tv.setText(ring.name);

        tv = (TextView) ViewFinder.findView(view, R.id.item_artist);
        tv.setText(ring.artist);

        tv = (TextView) ViewFinder.findView(view, R.id.item_duration);
        // Uses the same mm:ss format as the main list, so 90 gives "01:30"; a zero duration hides
        // the label.
        tv.setText(String.format("%02d:%02d", ring.duration / 60, ring.duration % 60));
        if (ring.duration == 0) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        PrefsUtils.getString(context, "user_ring_phone_select", "ringtoneduoduo_not_set");
        PrefsUtils.getString(context, "user_ring_alarm_select", "ringtoneduoduo_not_set");
        PrefsUtils.getString(context, "user_ring_notification_select", "ringtoneduoduo_not_set");
    }

    private void bindMakeRingItem(View view, int position) {
        // A null item leaves the row unbound.
        MakeRingData makering = (MakeRingData) ModMgr.getUserListMgr().getList("make_ring_list").get(position);

        if (makering == null) return;

        TextView textView = (TextView) ViewFinder.findView(view, R.id.item_song_name);
        textView.setText(makering.name);

        textView = (TextView) ViewFinder.findView(view, R.id.item_artist);
        // For made rings the artist line shows the make date.
        textView.setText(makering.makeDate);

        String uploadText = "";
        // A non-zero upload gives the success text. Otherwise percent -1 gives the error text, 0
        // gives nothing, and any other value gives the uploading text plus the percent, for
        // example 42 gives that text plus "42%".
        if (makering.upload == 0) {
            if (makering.percent == -1) {
                uploadText = context.getResources().getString(R.string.upload_error);
            } else if (makering.percent == 0) {
                uploadText = "";
            } else {
                uploadText = context.getResources().getString(R.string.uploading) + String.valueOf(makering.percent) + "%";
            }

        } else {
            uploadText = context.getResources().getString(R.string.upload_suc);
        }

        textView = (TextView) ViewFinder.findView(view, R.id.item_duration);
        // The upload label is appended only for a logged-in user.
        if (ModMgr.getUserInfoMgr().isLogin()) {
            textView.setText(String.format("%02d:%02d %s", makering.duration / 60, makering.duration % 60, uploadText));
        } else {
            textView.setText(String.format("%02d:%02d", makering.duration / 60, makering.duration % 60));
        }

        if (makering.duration == 0) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }


}
