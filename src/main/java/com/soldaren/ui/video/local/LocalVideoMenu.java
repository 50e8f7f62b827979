/*
 * Bottom popup menu with two actions, setting a video as call show or as wallpaper, reported
 * through MenuListener. The constructor inflates the layout and wires both buttons to this class's
 * onClick, which notifies the listener and then dismisses the popup. show anchors the popup to the
 * bottom of a parent view.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soldaren.incallhh.R;
import com.soldaren.util.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

public class LocalVideoMenu extends PopupWindow implements View.OnClickListener{
    private Context context;
    private MenuListener listener;

    public void setMenuListener(MenuListener menuListener) {
        listener = menuListener;
    }

    public interface MenuListener {
        void onSetCallShow();
        void onSetWallpaper();
    }
    public LocalVideoMenu(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_local_video_menu ,null);
        view.findViewById(R.id.set_call_show).setOnClickListener(this);
        view.findViewById(R.id.set_wallpaper).setOnClickListener(this);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // The 120 is in dp and is converted to pixels for the popup height.
        setHeight(PhoneUtil.dip2px(120));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);

        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    public void show(ViewGroup parent) {
        showAtLocation(parent ,Gravity.BOTTOM ,0 , 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_call_show:
                if (listener != null){
                    // The analytics event is sent only when a listener is set, and only for the
                    // call show action.
                    MobclickAgent.onEvent(context , "call_show_menu_click" , "callshow");
                    listener.onSetCallShow();
                }
                break;
            case R.id.set_wallpaper:
                if(listener != null) {
                    listener.onSetWallpaper();
                }
        }
        // Runs after either button, even with no listener, so every click closes the menu.
        dismiss();
    }
}
