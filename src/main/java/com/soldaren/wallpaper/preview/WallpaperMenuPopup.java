/*
 * Shows a popup menu of four buttons and reports which one was chosen as a number. initView
 * inflates the layout, routes every button's clicks to onClick and configures the window. onClick
 * maps the lock, system and all buttons to types 1, 2 and 3 for the listener. Any click, including
 * cancel, then dismisses the popup.
 */
package com.soldaren.wallpaper.preview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.incallhh.R;

class WallpaperMenuPopup extends PopupWindow implements View.OnClickListener {
    private OnWallpaperMenuListener listener;

    WallpaperMenuPopup(Context context, OnWallpaperMenuListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_set_wallpaper_menu, null);
        view.findViewById(R.id.btn_set_lock).setOnClickListener(this);
        view.findViewById(R.id.btn_set_system).setOnClickListener(this);
        view.findViewById(R.id.btn_set_all).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a touch outside the window dismiss it. The
        // background is color 0, which is fully transparent.
        setFocusable(true);
        setAnimationStyle(R.style.menuPopupStyle);
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_set_lock:
                if (listener != null) {
                    // A null listener is tolerated; the popup still closes below.
                    listener.onTypeSelected(1);
                }
                break;
            case R.id.btn_set_system:
                if (listener != null) {
                    listener.onTypeSelected(2);
                }
                break;
            case R.id.btn_set_all:
                if (listener != null) {
                    listener.onTypeSelected(3);
                }
                break;
        }
        // This runs for every id, so cancel and any unmatched id only close the popup.
        dismiss();
    }

    interface OnWallpaperMenuListener {
        void onTypeSelected(int type);
    }
}
