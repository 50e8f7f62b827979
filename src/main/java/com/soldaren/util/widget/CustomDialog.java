package com.soldaren.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog; built with AlertDialogBuilder or Builder.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int title) {
            return setTitle(context.getText(title));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        /** A view shown below the title and message. */
        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /** A view that replaces the whole dialog content. */
        public AlertDialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(text), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(text), listener);
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            if (contentView != null) {
                dialog.setView(contentView, 0, 0, 0, 0);
                return dialog;
            }
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // A null listener just closes the dialog.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }

    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
