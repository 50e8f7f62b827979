package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch. The listener hears only the user's changes, not setSwitchStatus.
 */
public class SwitchButton extends Switch {

    public interface OnChangeListener {
        void onChange(SwitchButton switchButton, boolean isChecked);
    }

    private OnChangeListener listener;
    private boolean fromCode;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!fromCode && listener != null) {
                    listener.onChange(SwitchButton.this, isChecked);
                }
            }
        });
    }

    public void setSwitchStatus(boolean on) {
        fromCode = true;
        setChecked(on);
        fromCode = false;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }
}
