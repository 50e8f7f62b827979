/*
 * Shows the user's ringback tone rows from a RingList and lets the user preview, set as default,
 * delete or give each tone. setList must run first: it stores the list, picks operatorType from
 * the list id, and asks the backend which tone is the default. operatorType then decides which id
 * and validity fields each row uses and whether requests go to CailingManager or CucRingService.
 * Player events set selectedPosition and isPlaying, which decide the expanded row in getView and
 * the ring the action buttons use. The default id is saved under the DEFAULT_CAILING_ID preference
 * and read back on every row bind, and EventCenter events arrive only between registerObservers
 * and unregisterObservers.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.DownloadListener;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.ItemListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.soldaren.util.widget.ToastUtil;

/**
 * 用户彩铃列表Adapter
 */
public class CailingListAdapter extends BaseListAdapter {
    private static final String TAG = "CailingListAdapter";
    private Context context;
    private LayoutInflater inflater;
    private RingList list;
    private Handler handler;
    private boolean cailingOpen;
    /**
     * Set only in setList from the list id, and kept from the previous call when the id matches
     * none of the three known ids.
     */
    private Carrier operatorType;
    private boolean dirty;
    /**
     * Kept in memory, but bindItemView reloads it from DEFAULT_CAILING_ID on every bind, so the
     * preference decides which row shows the current-tone tip.
     */
    private String defaultCailingId = "";
    /**
     * Id sent with a set-default request; it becomes defaultCailingId only when setDefaultCallback
     * reports success.
     */
    private String pendingDefaultCid = "";
    /**
     * Filled by DefaultQueryCallback from the cu ring box and passed with cuDefaultName to
     * CucRingService.setDefaultRing.
     */
    private boolean cuDefaultSet;
    private String cuDefaultName;
    /**
     * Index into list of the row the player last reported, or -1 for none; the delete,
     * set-default, give and retry handlers all read their ring here.
     */
    private int selectedPosition = -1;
    /**
     * Together with selectedPosition, picks the one row that getView draws expanded with action
     * buttons.
     */
    boolean isPlaying = false;

    /**
     * Every callback returns early unless the event's list id matches the shown list, so playback
     * from other lists leaves these rows unchanged.
     */
    private PlayerEventListener playStatusObserver = new PlayerEventListener() {
        @Override
        public void onPlayStarted(final String listid, final int pos) {
            if (list ==null || !list.getListId().equals(listid)){
                return;
            }

            Logger.info(TAG, "onSetPlay, listid:" + listid );
            if (listid.equals(list.getListId())) {
                isPlaying = true;
                // Records the playing row so the next redraw expands it.
                selectedPosition = pos;
            } else {
                isPlaying = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onPlayError(final String listid, final int pos) {
            if (list ==null || !list.getListId().equals(listid)){
                return;
            }
            Logger.info(TAG, "onCanclePlay, listId:" + listid );
            // The row stays selected, but with isPlaying false getView draws it in its collapsed
            // form.
            isPlaying = false;
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(final String listid, final int pos, int progress) {
            if (list ==null || !list.getListId().equals(listid)){
                return;
            }
            Logger.info(TAG, "onStatusChange, listid:" + listid );
            // Redraws on each progress report so the play, pause, progress and retry controls
            // follow the player status.
            notifyDataSetChanged();
        }

        @Override
        public void onPlayerEvent(PlayerService.PlayMode mode) {

        }
    };

    /**
     * A player status of 3 resumes through resume(); any other status calls play(). The click does
     * nothing when the holder returns no service.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if (ps != null) {
                if (ps.getPlayStatus() == 3) {
                    ps.resume();
                } else {
                    ps.play();
                }
            }
        }
    };

    /**
     * 暂停试听按钮单击处理
     */
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if (ps != null) {
                ps.pause();
            }
        }
    };

    /**
     * Starts the shown list again from the selected row.
     */
    private View.OnClickListener retryPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
            if (ps != null) {
                ps.playFromList(list, selectedPosition);
            }
        }
    };

    /**
     * Asks for confirmation first; nothing is sent if the user picks cancel.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("删除后将无法使用该彩铃，确定删除吗？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "delete cailing");
                    showProgress("正在删除...");
                    // The ring is read when the user confirms, so it follows selectedPosition at
                    // that moment.
                    RingData ring = list.getRingAt(selectedPosition);
                    PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
                    if (ps != null) {
                        // The player is reset before the request is sent.
                        ps.resetPlayer();
                    }
                    if (operatorType == Carrier.ct) {
                        // The ct backend needs the phone number saved under pref_phone_num, which
                        // defaults to an empty string here.
                        String telnum = PrefsUtils.getString(RingDDApp.getContext(), "pref_phone_num", "");
                        CailingManager.getInstance().deleteRing(telnum, ring.ctcid, deleteCallback);
                    }
                    else if (operatorType == Carrier.cu) {
                        CucRingService.getInstance().deleteRing(ring.cucid, deleteCallback);
                    }
                    else {
                        // Operators other than ct and cu have no delete request, so the progress
                        // dialog is simply closed.
                        dismissProgress();
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    };

    /**
     * Shared by the ct and cu delete paths in deleteListener.
     */
    private AsyncResultHandler deleteCallback = new AsyncResultHandler() {
        @Override
        public void onResult(BaseResult baseResult) {
            super.onResult(baseResult);
            // Dismissal is queued through EventCenter.post rather than called directly inside the
            // result callback.
            EventCenter.getInstance().post(new EventCenter.EventRunnable() {
                @Override
                public void call() {
                    dismissProgress();
                }
            });
            Logger.info(TAG, "删除铃声成功，设置需要获取铃音库标识true");
            // The selection is cleared because the row indexes change once the list reloads.
            selectedPosition = -1;
            PrefsUtils.putInt(RingDDApp.getContext(), "NeedUpdateCaiLingLib", 1);
            // Sends onDownloadFailed on OBSERVER_CAILING; while registered, this adapter's
            // cailingObserver answers it by reloading the list, which removes the deleted row.
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_CAILING, new EventCenter.ObserverCallback<DownloadListener>() {
                @Override
                public void call() {
                    observer.onDownloadFailed(PhoneUtil.getCurrentCarrier());
                }
            });
        }

        @Override
        public void onError(BaseResult baseResult) {
            super.onError(baseResult);
            // As on success, the dialog work is queued through EventCenter.post; the user sees a
            // generic failure alert.
            EventCenter.getInstance().post(new EventCenter.EventRunnable() {
                @Override
                public void call() {
                    dismissProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("");
                    builder.setMessage("操作失败，请稍后再试");
                    builder.setPositiveButton("确认", null);
                    builder.show();
                }
            });
        }
    };

    /**
     * Uses the id field that matches operatorType. For cm, only pendingDefaultCid is set and the
     * dialog closed, without any request; ct and cu results arrive in setDefaultCallback.
     */
    private View.OnClickListener setDefaultListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Logger.info(TAG, "set default cailing");
            showProgress("正在设置...");
            // The progress dialog is already showing when the null check runs.
            RingData ring = list.getRingAt(selectedPosition);
            if(ring == null) {
                return;
            }
            if (operatorType.equals(Carrier.cm)) {
                pendingDefaultCid = ring.cid;
                dismissProgress();
            }
            else if (operatorType.equals(Carrier.ct)) {
                pendingDefaultCid = ring.ctcid;
                String telnum = PrefsUtils.getString(RingDDApp.getContext(), "pref_phone_num");
                CailingManager.getInstance().setDefaultRing(telnum, ring.ctcid, setDefaultCallback);
            }
            else {
                // Any operator other than cm and ct takes this branch and sends the cucid, along
                // with cuDefaultSet and cuDefaultName from the last ring box query.
                pendingDefaultCid = ring.cucid;
                CucRingService.getInstance().setDefaultRing(ring.cucid, cuDefaultSet, cuDefaultName, setDefaultCallback);
            }

        }
    };

    /**
     * On success, the pending id becomes the default and is saved to DEFAULT_CAILING_ID, which
     * bindItemView reads. It then broadcasts operation 16 on OBSERVER_RING_CHANGE, the code
     * ringChangeObserver checks for.
     */
    public AsyncResultHandler setDefaultCallback = new AsyncResultHandler() {
        @Override
        public void onResult(BaseResult baseResult) {
            dismissProgress();
            defaultCailingId = pendingDefaultCid;
            ToastUtil.show("已设置为默认彩铃");
            PrefsUtils.putStringApply(context, "DEFAULT_CAILING_ID", defaultCailingId);
            notifyDataSetChanged();
            EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new EventCenter.ObserverCallback<ItemListener>() {
                @Override
                public void call() {
                    // The ring is looked up when observers are notified, using selectedPosition at
                    // that time.
                    RingData ring = list.getRingAt(selectedPosition);
                    if (ring != null) {
                        observer.onItemUpdated(16, ring);
                    }
                }
            });
        }

        @Override
        public void onError(BaseResult baseResult) {
            dismissProgress();
            // These two result codes open InputPhoneNumDialog, prefilled from user_phone_num;
            // every other code shows the result message as a long toast.
            if (baseResult.getCode().equals("999018") || baseResult.getCode().equals("999019")) {
                String telnum = PrefsUtils.getString(RingDDApp.getContext(), "user_phone_num", "");
                InputPhoneNumDialog inputPhoneNumDialog = new InputPhoneNumDialog(context, telnum, new InputPhoneNumDialog.OnPhoneResultListener() {
                    @Override
                    public void onPhoneResult(String phonenum) {
                    }
                });
                inputPhoneNumDialog.show();
            } else {
                // Falls back to a fixed failure text when no result object is given.
                String errMsg = baseResult != null ? baseResult.getMessage() : "对不起，彩铃设置失败。";
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens GiveCailingActivity with the ring as a parcel, listid cailingmanage and a list type
     * name, then logs action 7 with the ring's cucid.
     */
    private View.OnClickListener giveListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Logger.info(TAG, "give cailing");
            RingData ring = list.getRingAt(selectedPosition);
            if(ring == null) {
                return;
            }
            ListType.LIST_TYPE listType;
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, GiveCailingActivity.class);
            bundle.putParcelable("ringdata", ring);
            intent.putExtras(bundle);
            intent.putExtra("listid","cailingmanage");
            // PhoneUtil.isChinaMobile gives operator_type 0 and list_ring_cmcc, and isChinaTelecom
            // gives 1 and list_ring_ctcc. Otherwise no operator_type extra is added and the list
            // type falls back to list_ring_cmcc.
            if (PhoneUtil.isChinaMobile()) {
                intent.putExtra("operator_type", 0);
                listType = ListType.LIST_TYPE.list_ring_cmcc;
            }
            else if (PhoneUtil.isChinaTelecom()) {
                intent.putExtra("operator_type", 1);
                listType = ListType.LIST_TYPE.list_ring_ctcc;
            }else {
                listType = ListType.LIST_TYPE.list_ring_cmcc;
            }
            intent.putExtra("listtype", listType.toString());
            context.startActivity(intent);
            RingActionLogger.logRingAction(ring.rid, 7,"&cucid="+ring.cucid);
        }
    };

    /**
     * Ignores every operation except 16, which setDefaultCallback broadcasts after a default
     * change.
     */
    private ItemListener ringChangeObserver = new ItemListener() {
        @Override
        public void onItemUpdated(int operation, RingData ring) {
            if (16 != operation || list == null) {
                return;
            }
            Logger.info(TAG, "default cailing change, refresh list");
            notifyDataSetChanged();
        }
    };

    /**
     * Keeps the list in step with ringback service changes.
     */
    private DownloadListener cailingObserver = new DownloadListener() {
        @Override
        public void onDownloadResult(boolean open, Carrier operatorType) {
            // Only the list with id cmcc_cailing reacts to an open or closed result.
            if (list ==null || !list.getListId().equals("cmcc_cailing")){
                return;
            }
            Logger.info(TAG, "on Cailing Status change, open:" + open);
            cailingOpen = open;
            // When the service is open, the list goes into loading and fetches data again; when
            // closed, it shows the failed row, whose tap handler in getView tries again.
            if (open) {
                setListState(ListState.LIST_LOADING);
                list.retrieveData();
            }
            else {
                setListState(ListState.LIST_FAILED);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloaded(Carrier types) {
            if (list == null) {
                return;
            }
            Logger.info(TAG, "onOrderCailing");
            setListState(ListState.LIST_LOADING);
            list.reloadData();
        }

        @Override
        public void onDownloadFailed(Carrier types) {
            if (list == null) {
                return;
            }
            Logger.info(TAG, "onDeleteCailing");
            setListState(ListState.LIST_LOADING);
            list.reloadData();
        }
    };

    /**
     * vipType 1, 2 and 3 map to list_ring_cmcc, list_ring_ctcc and list_ring_cucc. A new
     * empty-argument RingList of that type replaces the list only when the current type differs.
     * For example, vipType 2 while showing list_ring_cmcc swaps in a list_ring_ctcc list, and any
     * other vipType leaves the list as it is.
     */
    private IndexListener vipObserver = new IndexListener() {
        @Override
        public void onIndexChanged(int vipType) {
            if (list == null) {
                return;
            }
            Logger.info(TAG, "vipType:" + vipType);
            //VIP类型改变则刷新列表
            if ((vipType == 1 && !list.getListType().equals(ListType.LIST_TYPE.list_ring_cmcc)) ||
                    (vipType == 3 && !list.getListType().equals(ListType.LIST_TYPE.list_ring_cucc)) ||
                    (vipType == 2 && !list.getListType().equals(ListType.LIST_TYPE.list_ring_ctcc))) {

                switch (vipType) {
                    case 1:
                        list = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
                        break;
                    case 2:
                        list = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
                        break;
                    case 3:
                        list = new RingList(ListType.LIST_TYPE.list_ring_cucc, "", false, "");
                        break;
                }
                Logger.info(TAG, "vipType:" + vipType + ", cur list id:" + list.getListId());

                // Loading state is set and drawn before reloadData, so the loading row shows while
                // the new list fetches.
                listState = ListState.LIST_LOADING;
                notifyDataSetChanged();
                list.reloadData();
            }
        }
    };

    /**
     * Learns which tone is the default from a ring box query started by queryUserRingBox. For cu
     * it expects an OrderListResult and takes the first item whose status is "0". For other
     * operators it expects a RingItemsResult and takes its first item.
     */
    private class DefaultQueryCallback extends AsyncResultHandler {
        @Override
        public void onResult(BaseResult baseResult) {
            if (operatorType.equals(Carrier.cu)) {
                if (baseResult != null && baseResult instanceof RequestResults.OrderListResult) {
                    RequestResults.OrderListResult result = (RequestResults.OrderListResult) baseResult;
                    // With no items, or no item with status "0", cuDefaultSet, cuDefaultName and
                    // the saved default stay as they were.
                    if (result.items == null) {
                        return;
                    }
                    for (int i = 0; i < result.items.length; i++) {
                        if (result.items[i].status.equals("0")) {
                            cuDefaultSet = true;
                            cuDefaultName = result.items[i].name;
                            defaultCailingId = result.items[i].ringId;
                            PrefsUtils.putStringApply(context, "DEFAULT_CAILING_ID", defaultCailingId);
                            notifyDataSetChanged();
                            Logger.info(TAG, "default cucc cailing id:" + defaultCailingId);
                            // Stops at the first match, so with two items of status "0" only the
                            // earlier one is used.
                            break;
                        }
                    }
                }
            } else {
                if (baseResult != null && baseResult instanceof RequestResults.RingItemsResult) {
                    RequestResults.RingItemsResult result = (RequestResults.RingItemsResult) baseResult;
                    // A null code, null items or an empty item list is logged as a failed query,
                    // and the saved default is left unchanged.
                    if (result.getCode() == null || result.getRingItems() == null || result.getRingItems().size() <= 0) {
                        Logger.error(TAG, "查询默认彩铃失败，code:" + baseResult.getCode() + " msg:" + baseResult.getMessage());
                    } else {
                        //设置默认彩铃
                        defaultCailingId = result.getRingItems().get(0).getRingId();
                        PrefsUtils.putStringApply(context, "DEFAULT_CAILING_ID", defaultCailingId);
                        notifyDataSetChanged();
                        Logger.info(TAG, "default cailing id:" + defaultCailingId);
                    }
                }
            }
        }

        @Override
        public void onError(BaseResult baseResult) {
            // Failures are only logged; rows keep using whatever DEFAULT_CAILING_ID already holds.
            Logger.error(TAG, "查询默认彩铃失败，code:" + baseResult.getCode() + " msg:" + baseResult.getMessage());
        }
    }

    /**
     * At most one dialog at a time. showProgress does nothing while one is open, so a second
     * message is dropped, and dismissProgress clears the field so the next call creates a new
     * dialog.
     */
    private ProgressDialog progressDialog = null;

    public CailingListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The no-argument Handler is bound to the looper of the thread that builds the adapter;
        // getView uses it to start the loading animation.
        handler = new Handler();
    }

    /**
     * The list is replaced and redrawn only when a different instance is passed, but the operator
     * type and ring box query run on every call.
     */
    @Override
    public void setList(DDList list) {
        if(this.list != list) {
            this.list = (RingList) list;
            notifyDataSetChanged();
        }
        if (list.getListId().equals("cmcc_cailing")) {
            operatorType = Carrier.cm;
        }
        else if (list.getListId().equals("ctcc_cailing")) {
            operatorType = Carrier.ct;
        }
        else if (list.getListId().equals("cucc_cailing")) {
            operatorType = Carrier.cu;
        }
        // Runs after operatorType is chosen, because the query branches on it.
        queryUserRingBox();
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    /**
     * All four observers must be removed again through unregisterObservers, which uses the same
     * four channels.
     */
    @Override
    public void registerObservers() {
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_CAILING, cailingObserver);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_VIP, vipObserver);
        EventCenter.getInstance().addObserver(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
    }

    @Override
    public void unregisterObservers() {
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_CAILING, cailingObserver);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_VIP, vipObserver);
        EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_RING_CHANGE, ringChangeObserver);
    }

    /**
     * cm sends no query, so its default comes only from the saved preference. ct needs a stored
     * phone number and skips the query when it is empty. cu queries without one.
     */
    private void queryUserRingBox() {
        Logger.info(TAG, "begin queryUserRingBox");
        if (operatorType.equals(Carrier.cm)) {
            return;
        }
        if (operatorType.equals(Carrier.ct)) {
            String telnum = PrefsUtils.getString(RingDDApp.getContext(), "pref_phone_num");
            if (StringUtils.isEmpty(telnum)) {
                return;
            }
            CailingManager.getInstance().queryRingBox(telnum, new DefaultQueryCallback());
        }
        else if (operatorType.equals(Carrier.cu)) {
            CucRingService.getInstance().queryRingBox(new DefaultQueryCallback());
        }
    }

    /**
     * Outside the content state the list has exactly one row for the loading or failed view. For
     * example, a list of 5 rings in loading state gives a count of 1.
     */
    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else if (listState == ListState.LIST_CONTENT) {
            return list.size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if (list == null) {
            return null;
        }
        // Returns null outside 0 to size minus one, which covers the single placeholder row when
        // the list is empty.
        if(position >=0 && position < list.size())
            return list.getRingAt(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the validity text and id field that match operatorType; if none matches, both stay
     * empty, so the date is hidden and the row is marked current only when the saved default is
     * also empty.
     */
    private void bindItemView(View itemView, int position) {
        RingData ring = list.getRingAt(position);
        TextView ringName = (TextView) ViewFinder.findView(itemView, R.id.cailing_item_song_name);
        TextView ringArtist = (TextView) ViewFinder.findView(itemView, R.id.cailing_item_artist);
        TextView ringValidDate = (TextView) ViewFinder.findView(itemView, R.id.cailing_item_valid_date);
        TextView isDefaultTip = (TextView) ViewFinder.findView(itemView, R.id.cailing_item_default_tip);

        ringName.setText(ring.name);
        ringArtist.setText(ring.artist);
        String strValidDate = "";
        String cid = "";
        if (operatorType.equals(Carrier.cm)) {
            strValidDate = ring.valid;
            cid = ring.cid;
        }
        else if (operatorType.equals(Carrier.ct)) {
            strValidDate = ring.ctvalid;
            cid = ring.ctcid;
        }
        else if (operatorType.equals(Carrier.cu)) {
            strValidDate = ring.cuvalid;
            cid = ring.cucid;
        }
        ringValidDate.setText(String.format("有效期:" + strValidDate));
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not a date exists.
        if (strValidDate.equals("")) {
            ringValidDate.setVisibility(View.INVISIBLE);
        }
        else {
            ringValidDate.setVisibility(View.VISIBLE);
        }
        isDefaultTip.setText("当前彩铃");

        // Reading the preference here also overwrites the in-memory field, so a value saved by any
        // path shows on the next bind.
        defaultCailingId = PrefsUtils.getString(RingDDApp.getContext(), "DEFAULT_CAILING_ID", "");
        if (cid.equals(defaultCailingId)) {
            isDefaultTip.setVisibility(View.VISIBLE);
        }
        else {
            isDefaultTip.setVisibility(View.GONE);
        }
    }

    /**
     * The view type from getItemViewType picks the branch: 1 for the loading row, 2 for the failed
     * row, 0 for a ring row. The loading and failed rows are inflated fresh on every call rather
     * than reused from convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (list == null) {
            return null;
        }

        int listFlag = getItemViewType(position);
        switch (listFlag){
            case 1:
                convertView = inflater.inflate(R.layout.list_loading, parent, false);
                // When ScreenUtils reports a positive content size, the placeholder becomes a
                // square of that size; otherwise the layout's own size is kept.
                if (ScreenUtils.getContentSize() > 0) {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                    lp.width = ScreenUtils.getContentSize();
                    lp.height = ScreenUtils.getContentSize();
                    convertView.setLayoutParams(lp);
                }

                final ImageView iv = (ImageView) convertView.findViewById(R.id.loading);
                final AnimationDrawable animation = (AnimationDrawable) iv.getBackground();
                // The animation is started in a later handler message instead of immediately,
                // after getView has returned the view to the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
                break;
            case 2:
                convertView = inflater.inflate(R.layout.list_failed, parent, false);
                if (ScreenUtils.getContentSize() > 0) {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                    lp.width = ScreenUtils.getContentSize();
                    lp.height = ScreenUtils.getContentSize();
                    convertView.setLayoutParams(lp);
                }

                // Tapping the failed view switches to loading and fetches the list again.
                convertView.findViewById(R.id.network_fail_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setListState(ListState.LIST_LOADING);
                        list.retrieveData();
                    }
                });
                break;
            case 0:
                // A position past the list size leaves convertView unbound and returns it as it
                // came in.
                if(position < list.size()) {
                    // Recycled rows are reused, so every control below is set explicitly in both
                    // branches to clear state left from an earlier row.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_cailing_manage, parent, false);
                    }
                    bindItemView(convertView, position);

                    ProgressBar progressBar = (ProgressBar) ViewFinder.findView(convertView, R.id.cailing_item_download_progress);
                    TextView serialNum = (TextView) ViewFinder.findView(convertView, R.id.cailing_item_serial_number);
                    ImageButton btnPlay = (ImageButton) ViewFinder.findView(convertView, R.id.cailing_item_play);
                    ImageButton btnPause = (ImageButton) ViewFinder.findView(convertView, R.id.cailing_item_pause);
                    ImageButton btnRetry = (ImageButton) ViewFinder.findView(convertView, R.id.cailing_item_failed);

                    btnRetry.setOnClickListener(retryPlayListener);
                    btnPlay.setOnClickListener(playPauseListener);
                    btnPause.setOnClickListener(pauseListener);

                    // The expanded row shows set-default and delete, hides give and the serial
                    // number, then shows one control for the player status. Statuses 3, 4 and 5
                    // show play, 1 shows the progress bar, 2 shows pause and 6 shows retry; any
                    // other status, or no service, shows none.
                    if (position == selectedPosition && isPlaying) {
                        Button btnDefault = (Button) ViewFinder.findView(convertView, R.id.cailing_item_set_default);
                        Button btnGive = (Button) ViewFinder.findView(convertView, R.id.cailing_item_give);
                        Button btnDelete = (Button) ViewFinder.findView(convertView, R.id.cailing_item_delete);
                        btnDefault.setVisibility(View.VISIBLE);
                        btnGive.setVisibility(View.GONE);
                        btnDelete.setVisibility(View.VISIBLE);
                        btnDefault.setOnClickListener(setDefaultListener);
                        btnGive.setOnClickListener(giveListener);
                        btnDelete.setOnClickListener(deleteListener);

                        serialNum.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        btnPlay.setVisibility(View.INVISIBLE);
                        btnPause.setVisibility(View.INVISIBLE);
                        btnRetry.setVisibility(View.INVISIBLE);

                        PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
                        if (ps != null) {
                            switch (ps.getPlayStatus()) {
                                case 3:
                                case 4:
                                case 5:
                                    btnPlay.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    progressBar.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    btnPause.setVisibility(View.VISIBLE);
                                    break;
                                case 6:
                                    btnRetry.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    else {
                        Button btnDefault = (Button) ViewFinder.findView(convertView, R.id.cailing_item_set_default);
                        Button btnGive = (Button) ViewFinder.findView(convertView, R.id.cailing_item_give);
                        Button btnDelete = (Button) ViewFinder.findView(convertView, R.id.cailing_item_delete);
                        btnDefault.setVisibility(View.GONE);
                        btnGive.setVisibility(View.GONE);
                        btnDelete.setVisibility(View.GONE);
                        // Serial numbers count from one: position 0 shows "1".
                        serialNum.setText(Integer.toString(position+1));

                        serialNum.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        btnPlay.setVisibility(View.INVISIBLE);
                        btnPause.setVisibility(View.INVISIBLE);
                        btnRetry.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * The dialog cannot be cancelled by the user, so each path that shows it must reach
     * dismissProgress.
     */
    void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog is open; it then does nothing.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
