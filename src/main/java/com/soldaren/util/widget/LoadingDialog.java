package com.soldaren.util.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    /** Whether the back key closes the dialog. */
    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }
}
