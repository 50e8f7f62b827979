/*
 * Shows a dialog with a close button, an open button and a tip whose text depends on mode. Tapping
 * open calls the listener's onPrimaryClick when mode is 0 and onSecondaryClick for any other mode.
 * Either button then cancels the dialog.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.incallhh.R;

public class CallShowDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Leaves listener null and mode 0, so the open button only cancels the dialog, with no
     * callback.
     */
    public CallShowDialog(Context context) {
		super(context, R.style.MelnoDexDialog);
	}

    // mode: 0 call show, otherwise wallpaper
	private int mode;

    public CallShowDialog(Context context, CallShowListener listener, int mode) {
		super(context, R.style.MelnoDexDialog);
        this.listener = listener;
        this.mode = mode;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_call_show);
		findViewById(R.id.close_btn).setOnClickListener(this);
		findViewById(R.id.open_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.open_tips)).setText(mode == 0 ? R.string.set_call_show_tip : R.string.set_wallpaper_tip);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.open_btn) {
            if (listener != null) {
                if (mode == 0)
                    listener.onPrimaryClick();
                else
                    listener.onSecondaryClick();
            }
		}
		// Runs for both buttons, so after a tap on open the callback has already run before the
		// dialog closes.
		cancel();
	}

	public interface CallShowListener {
		void onPrimaryClick();
        void onSecondaryClick();
	}

    private CallShowListener listener;
}
