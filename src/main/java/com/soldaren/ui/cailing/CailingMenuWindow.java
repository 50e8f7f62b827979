package com.soldaren.ui.cailing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;

/**
 * The ringback menu shown under a China Telecom ring's cailing button. Its entry opens the
 * give-ringback screen for the ring.
 */
public class CailingMenuWindow extends PopupWindow {
    private final Context context;

    private CailingMenuWindow(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** A tap outside the open menu, the button's included, closes it. */
    public static CailingMenuWindow create(Context context) {
        return new CailingMenuWindow(context);
    }

    public void toggle(View anchor, final RingData ring, final String listId, final ListType.LIST_TYPE listType) {
        if (isShowing()) {
            dismiss();
            return;
        }
        TextView give = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        give.setPadding(padding, padding, padding, padding);
        give.setText(R.string.screen_give);
        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, GiveCailingActivity.class);
                intent.putExtra("ringdata", ring);
                intent.putExtra("listid", listId);
                intent.putExtra("operator_type", 1);
                intent.putExtra("listtype", listType != null ? listType.toString() : null);
                context.startActivity(intent);
            }
        });
        setContentView(give);
        showAsDropDown(anchor);
    }
}
