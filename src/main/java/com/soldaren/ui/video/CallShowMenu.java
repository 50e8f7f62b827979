/*
 * Shows a small popup menu with a ringtone option and a call-show option. Each tap logs an
 * analytics event, forwards the choice to the registered listener, then dismisses the popup.
 * showAnchoredTo places the popup just left of an anchor view and centres it vertically on that
 * view.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.incallhh.R;
import com.soldaren.util.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 来电秀次级菜单弹窗
 * 包括 设置彩铃 和 设置来电大图 两个按钮
 */
public class CallShowMenu extends PopupWindow implements View.OnClickListener {
    /**
     * May be null. Clicks then only dismiss the popup and log nothing.
     */
    private CallShowMenuListener listener;
    private Context context;

    /**
     * 设置菜单某个选项的点击回调监听
     *
     * @param listener 监听器
     */
    public void setListener(CallShowMenuListener listener) {
        this.listener = listener;
    }

    public interface CallShowMenuListener {
        void onRingtoneSelected();
        void onCallShowSelected();
    }

    public CallShowMenu(Context context) {
        // Kept for the analytics calls in onClick.
        this.context = context;;
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.layout_call_show_menu, null);
        // 设置点击事件监听器
        popupView.findViewById(R.id.set_ringtone).setOnClickListener(this);
        popupView.findViewById(R.id.set_call_show).setOnClickListener(this);
        // 设置根视图
        setContentView(popupView);
        // 设置窗口尺寸
        setWidth(PhoneUtil.dpToPx(198));
        // The 198dp width and 66dp height are repeated in showAnchoredTo's offsets, so changing
        // the size here means changing the offsets there as well.
        setHeight(PhoneUtil.dpToPx(66));
        // 设置可获得焦点
        setFocusable(true);
        // 背景透明
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 不允许点击外部空白自动关闭弹窗
        setOutsideTouchable(false);
    }

    /**
     * Puts the popup's right edge 10dp left of the anchor's left edge. For example, with the
     * anchor at window x=500, dpToPx(208)=416 and dpToPx(66)=132, x is 84; with anchor top 300 and
     * height 40, y is 300-(132-40)/2=254.
     */
    public void showAnchoredTo(ViewGroup parent, View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int x = location[0] - PhoneUtil.dpToPx(10 + 198);
        // Integer division rounds the centring offset down. If the anchor is taller than 66dp the
        // offset is negative and the popup starts below the anchor's top.
        int y = location[1] - (PhoneUtil.dpToPx(66) - anchorView.getHeight()) / 2;
        // NO_GRAVITY makes x and y plain offsets in the window, which matches the
        // getLocationInWindow coordinates.
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ringtone:
                if (listener != null) {
                    MobclickAgent.onEvent(context, "call_show_menu_click", "ringtone");
                    listener.onRingtoneSelected();
                }
                break;
            case R.id.set_call_show:
                if (listener != null) {
                    MobclickAgent.onEvent(context, "call_show_menu_click", "callshow");
                    listener.onCallShowSelected();
                }
                break;
        }
        // Runs after every click, including unknown ids and clicks made while no listener is set.
        dismiss();
    }
}
