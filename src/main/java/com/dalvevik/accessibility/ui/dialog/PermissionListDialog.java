/*
 * Shows a dialog of the supported permission steps that are not yet opened and lets the user open
 * them one by one. loadPermissions filters OpenRuleManager's rules through PermissionChecker2 into
 * the permissions list, which ItemAdapter renders. Tapping an item stores it in selectedItem,
 * launches the rule's settings screen with GuideActivity above it, and starts the handler polling
 * that step every 300 ms. When the poll sees the step opened, it brings the app forward and
 * removes the step, closing the dialog once none remain. onDismiss stops polling and tells the
 * DismissCallback whether the list ended empty.
 */
package com.dalvevik.accessibility.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevik.accessibility.AppResources;
import com.dalvevik.accessibility.rules.OpenRuleManager;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.ui.guide.GuideActivity;
import com.dalvevik.accessibility.utils.AndroidUtils;
import com.dalvevik.accessibility.utils.PermissionChecker2;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe：权限列表
 **/
public class PermissionListDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Null until initViews runs, and the handler checks it, so a message that arrives before the
     * views exist does nothing.
     */
    private ItemAdapter adapter;

    private RecyclerView recyclerView;

    private TextView hintView;

    //剩余权限
    private List<TaskStep> permissions;

    //正在处理的权限
    private TaskStep selectedItem;

    /**
     * May be null or replaced through setListener; onDismiss checks it before each call.
     */
    private DismissCallback listener;

    public PermissionListDialog(Context context, DismissCallback listener) {
        super(context, AppResources.style.permission_dialog);
        this.listener = listener;
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.dialog_permission_list);
        // Outside taps cannot close the dialog; the close button and the handler's dismiss remain
        // the ways to finish.
        setCanceledOnTouchOutside(false);
        // Registering itself makes onDismiss run on every close path, including the posted
        // dismisses from loadPermissions.
        setOnDismissListener(this);
        // Must run before initViews, which reads permissions.size() for the hint and for the
        // adapter. With no supported rules the list stays null and there is nothing to show.
        loadPermissions();
        if (permissions != null) {
            initViews();
        }
    }

    private void loadPermissions() {

        // The rules are read once per onCreate, so later changes to the manager's list are not
        // picked up.
        List<TaskStep> rules = OpenRuleManager.getInstance().getSupportedRules();
        if (rules == null || rules.isEmpty()) {
            // dismiss() does nothing before show() has returned, so it is posted.
            handler.post(this::dismiss);
            return;
        }
        // A new list is built here, so the removals done in the handler leave the manager's list
        // unchanged.
        permissions = new ArrayList<>();
        //剔除已打开的权限
        for (int i = 0; i < rules.size(); i++) {
            TaskStep step = rules.get(i);
            if (step == null) {
                continue;
            }
            // Every check in this class passes 2 as the third argument and treats a result of 3 as
            // done; the same test in the handler decides when a step leaves the list.
            if (PermissionChecker2.checkPermission(getContext(), step.getType(), 2) == 3) {
                continue;
            }
            permissions.add(step);
        }
        // Nothing is left to ask for, so the dialog closes as soon as it is shown and onDismiss
        // reports all granted.
        if (permissions.isEmpty()) {
            handler.post(this::dismiss);
        }
    }

    private void initViews() {
        recyclerView = findViewById(AppResources.id.permission_list);
        hintView = findViewById(AppResources.id.permission_hint);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(AppResources.id.permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The count comes from the filtered list; with 3 steps left the hint reads "就差3步了".
        hintView.setText("就差" + permissions.size() + "步了");
    }

    //轮询正在处理的权限，打开后回到应用并刷新列表
    private Handler handler = new Handler() {
        // Uses the looper of the thread that builds the dialog. Each message re-checks only
        // selectedItem, so just one step is watched at a time.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message sent before initViews or before any tap is dropped, which also ends the
            // polling loop.
            if (adapter == null || selectedItem == null || permissions == null) {
                return;
            }
            int permissionState = PermissionChecker2.checkPermission(getContext(), selectedItem.getType(), 2);
            if (permissionState == 3) {

                // The app is brought forward before the list shrinks, so the user comes back to
                // the refreshed dialog.
                AndroidUtils.bringAppToFront(getContext());

                permissions.remove(selectedItem);
                if (permissions.isEmpty()) {
                    // The list is now empty, so onDismiss reports all permissions granted.
                    dismiss();
                    return;
                }
                hintView.setText("就差" + permissions.size() + "步了");
                adapter.notifyDataSetChanged();
            } else {
                // Keeps polling every 300 ms while the step is unopened; only onDismiss, which
                // removes all messages, stops it.
                sendEmptyMessageDelayed(1, 300);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (handler != null) {
            // Clears pending polls and any posted dismiss before dropping the handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // A null list, meaning there were no supported rules, counts as pending; only a non-null
        // empty list counts as all granted.
        if (permissions != null && permissions.isEmpty()) {
            if (listener != null) {
                listener.onAllPermissionsGranted();
            }
        } else {
            if (listener != null) {
                listener.onPermissionsPending();
            }
        }
    }

    /**
     * Reads the dialog's permissions list directly, so the handler must call notifyDataSetChanged
     * after each removal.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(getContext()).inflate(AppResources.layout.item_permission, parent, false);
            return new ItemViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Guards against a stale position after a removal.
            if (position < 0 || position >= permissions.size()) {
                return;
            }
            final TaskStep taskStep = permissions.get(position);
            final int type = taskStep.getType();
            String title = "";

            //根据权限类型确定标题
            switch (type) {
                // Types 1, 2, 3, 31 and 32 get fixed titles; any other type falls back to the
                // step's own title.
                case 2:
                    title = "读取来电时的通知";
                    break;
                case 3:
                    title = "保持来电秀正常启动";
                    break;
                case 1:
                    title = "展示来电视频";
                    break;
                case 31:
                    title = "修改手机来电铃声";
                    break;
                case 32:
                    title = "锁屏显示权限";
                    break;
                default:
                    title = taskStep.getTitle();
                    break;
            }
            holder.titleView.setText(title);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before launching so the poll checks this step.
                    selectedItem = taskStep;

                    Intent permissionIntent = OpenRuleManager.getInstance().getRuleIntent(type);
                    Intent guideIntent = new Intent(getContext(), GuideActivity.class);
                    // NEW_TASK is needed because the dialog's context may not be an activity.
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    guideIntent.putExtra("type", type);
                    //先进入打开权限页
                    //在进入指导页
                    if (permissionIntent != null) {
                        try {
                            // The settings screen starts first and the guide page opens on top of
                            // it, so the user sees the guide before the settings screen.
                            getContext().startActivities(new Intent[]{permissionIntent, guideIntent});
                            // Polling starts only after a successful launch; when the rule has no
                            // intent, the tap only changes selectedItem.
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts from the live list, so items drop out as steps are removed.
            return permissions.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            private TextView actionButton;

            private ItemViewHolder(View itemView) {
                super(itemView);
                actionButton = itemView.findViewById(AppResources.id.permission_action);
                titleView = itemView.findViewById(AppResources.id.permission_title);
            }
        }
    }

    /**
     * Each dismissal calls exactly one of these two methods, provided a listener is set.
     */
    public interface DismissCallback {

        //所有权限都打开了
        void onAllPermissionsGranted();

        //仍有权限未打开
        void onPermissionsPending();

    }
}
