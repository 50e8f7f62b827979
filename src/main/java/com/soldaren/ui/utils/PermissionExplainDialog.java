/*
 * Shows a non-cancelable dialog that lists five permissions in a RecyclerView, each with a number,
 * a name and a reason. Its cancel and open buttons report to an optional PermissionDialogListener
 * and then close the dialog.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.incallhh.R;

import java.util.Arrays;
import java.util.List;

public class PermissionExplainDialog extends Dialog implements View.OnClickListener {
    private PermissionDialogListener listener;
    public PermissionExplainDialog(Context context, PermissionDialogListener listener) {
        // Uses the app's MelnoDexDialog theme; the listener may be null, in which case the buttons
        // only close the dialog.
        super(context, R.style.MelnoDexDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_explain);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.permissionExplainList);
        recyclerView.setAdapter(new PermissionAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.openButton).setOnClickListener(this);
        // The back key and taps outside the dialog cannot close it, so one of the two buttons must
        // be used.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.openButton:
                if (listener != null) {
                    listener.onOpen();
                }
                break;
        }

        cancel();
    }

    public interface PermissionDialogListener {
        void onCancel();
        void onOpen();
    }

    /**
     * Rows come from two parallel lists indexed by position. They must keep the same length and
     * order, because the row count is taken from permissionNames alone.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
        private List<String> explains = Arrays.asList("方便您通过点击来电视频界面上的按钮来实现接听/挂断电话的功能",
                "来电视频界面正确获取来电联系人电话号码",
                "在来电通话界面为您提供录音功能",
                "需要将目标视频和铃声缓存到存储中",
                "方便在来电界面展示来电联系人信息");
        private List<String> permissionNames = Arrays.asList("电话", "通话记录", "麦克风", "存储空间", "通讯录");
        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_explain, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            // Numbers start at 1.
            holder.serialNumberView.setText(String.valueOf(position + 1));
            holder.nameView.setText(permissionNames.get(position));
            holder.explainView.setText(explains.get(position));
        }

        @Override
        public int getItemCount() {
            return permissionNames.size();
        }

        /**
         * Looks up the three text views once, when the holder is created, so that binding only
         * sets text.
         */
        private class PermissionViewHolder extends RecyclerView.ViewHolder {
            private TextView serialNumberView;
            private TextView explainView;
            private TextView nameView;

            private PermissionViewHolder(View itemView) {
                super(itemView);
                serialNumberView = (TextView) itemView.findViewById(R.id.serialNumber);
                explainView = (TextView) itemView.findViewById(R.id.permissionExplain);
                nameView = (TextView) itemView.findViewById(R.id.permissionName);
            }
        }
    }
}
