/*
 * Builds a dialog from an inflated layout with an optional title, a message or custom content
 * view, an optional checkbox, an optional close icon and a positive and negative button. Builder
 * setters only record values in fields. create() inflates the layout, applies each recorded value
 * to its views, and binds one of two button rows chosen by style. Button and close clicks pass the
 * dialog and a DialogInterface.BUTTON_* constant to the stored listener, or dismiss the dialog
 * when no listener was set. createAndShow() runs create() and then show().
 */
package com.soldaren.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.incallhh.R;

public class PermissionDialog extends Dialog {
    /**
     * create() compares style against exactly these two values; any other value binds neither
     * button row, so both rows keep whatever visibility the layout file gives them.
     */
    public final static int STYLE_EQUITY = 1;  // 权益button风格
    public final static int STYLE_LIGHT = 2; // 常规button风格

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Collects dialog settings in fields and builds nothing until create(); every setter returns
     * this so calls can be chained, and each create() call inflates a new layout and a new dialog.
     */
    public static class Builder {
        private Context context;
        private int style = STYLE_EQUITY;
        private CharSequence message;
        private String title;
        private String positiveText;
        private String negativeText;
        private String checkBoxText;
        private View customView;
        private boolean checked;
        /**
         * Without setCancelable or setCanceledOnTouchOutside, the dialog can be dismissed by back
         * and by a touch outside, and the close icon stays hidden until setCloseButton is called.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean closeVisible = false;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener closeListener;

        private DialogInterface.OnDismissListener dismissListener;
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource is resolved at call time through the context given to the constructor,
            // so the stored CharSequence keeps any styled or linked spans from the resource.
            this.message = context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * checkBox
         * @param checked: the default state
         */
        public Builder setCheckBox(String text, boolean checked
                , CompoundButton.OnCheckedChangeListener listener) {
            // The checkbox is only shown when a message is also set and this text is neither null
            // nor empty; the listener is attached to the CheckBox itself, not to the dialog.
            checkBoxText = text;
            this.checked = checked;
            checkedListener = listener;

            return this;
        }


        public Builder setOnDismissListener(
                DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCloseButton(DialogInterface.OnClickListener listener) {
            // Calling this with a null listener still shows the close icon; its click then falls
            // back to dismissing the dialog.
            this.closeVisible = true;
            this.closeListener = listener;
            return this;
        }


        public PermissionDialog create() {

            // Order in create(): inflate, title, button row by style, close icon, content area,
            // dismiss listener, cancel flags, content view; each step reads only the fields
            // recorded by the setters.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PermissionDialog dialog = new PermissionDialog(context,
                    R.style.PermissionDialog);
            // Inflated with no parent, so the layout parameters come from the MATCH_PARENT width
            // and WRAP_CONTENT height passed to addContentView.
            View layout = inflater.inflate(R.layout.dialog_ddalert, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            TextView nameTV = layout.findViewById(R.id.name);
            // A null title hides the title view completely (GONE), so it takes no space in the
            // layout.
            if (title != null) {
                nameTV.setVisibility(View.VISIBLE);
                nameTV.setText(title);
            } else {
                nameTV.setVisibility(View.GONE);
            }
            // set the confirm button

            if (style == STYLE_EQUITY) { //权益button风色
                bindEquityButtons(layout,dialog);
            }

            if (style == STYLE_LIGHT) {//常规button
                bindLightButtons(layout,dialog);

            }

            //关闭按钮
            if (closeVisible) {
                View vClose = layout.findViewById(R.id.close_iv);
                vClose.setVisibility(View.VISIBLE);
                // The close icon reports DialogInterface.BUTTON_NEUTRAL, so a listener shared with
                // the other buttons can tell the three apart by which.
                vClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeListener != null) {
                            closeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }


            // set the content message
            LinearLayout contentLayout = layout.findViewById(R.id.content);
            // The message takes precedence: when both a message and a custom view are set, the
            // custom view is not added at all.
            if (message != null) {
                contentLayout.setVisibility(View.VISIBLE);
                TextView messageLayout = layout.findViewById(R.id.message);
                messageLayout.setText(message);
                //使得textView里面的超链接可以点击
                messageLayout.setMovementMethod(LinkMovementMethod.getInstance());
               //是否显示CheckBox
                CheckBox cb = layout.findViewById(R.id.check_cb);
                // An empty checkbox text counts as absent, the same as null, and hides the
                // checkbox.
                if (checkBoxText != null && !checkBoxText.equalsIgnoreCase("")) {
                    cb.setVisibility(View.VISIBLE);
                    cb.setChecked(checked);
                    cb.setText(checkBoxText);
                    cb.setOnCheckedChangeListener(checkedListener);
                } else {//不显示CheckBox
                    cb.setVisibility(View.GONE);
                }
            } else if (customView != null) { // 没有设置 message 时使用自定义的 View
                // 原有内容全部会被移除，然后加入新的View
                contentLayout.setVisibility(View.VISIBLE);
                // removeAllViews also drops the message TextView and the checkbox from the content
                // area, so a custom view can't be combined with them.
                contentLayout.removeAllViews();
                contentLayout.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Only a non-null listener is set, so a dialog built without one keeps the Dialog
            // default.
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            // The cancel flags are applied after every view is bound, so the values from the last
            // setter calls are the ones that take effect.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }
        /**
         * Shows the equity button row and its divider and hides the light row. A null text hides
         * that button. A click hands the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the
         * listener, which then has to dismiss the dialog itself if it should close; with no
         * listener the click just dismisses.
         */
        private void bindEquityButtons(View layout, final PermissionDialog dialog){
            View equityView = layout.findViewById(R.id.equity_button_ll);
            View line = layout.findViewById(R.id.line1);
            View backUpButtonll=layout.findViewById(R.id.light_button_ll);

            equityView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            backUpButtonll.setVisibility(View.GONE);
            if (positiveText != null) {
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveText);
                layout.findViewById(R.id.positiveButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button)layout.findViewById(R.id.negativeButton)).setText(negativeText);
                layout.findViewById(R.id.negativeButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
        }
        /**
         * Same binding as bindEquityButtons but on the light_ button ids; here the equity row and
         * the divider line are hidden and the light row is shown.
         */
        private void bindLightButtons(View layout, final PermissionDialog dialog){

            View equityView = layout.findViewById(R.id.equity_button_ll);
            View line = layout.findViewById(R.id.line1);
            View BackUpView=layout.findViewById(R.id.light_button_ll);
            equityView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            BackUpView.setVisibility(View.VISIBLE);
            if (positiveText != null) {
                ((Button)layout.findViewById(R.id.light_positiveButton)).setText(positiveText);
                layout.findViewById(R.id.light_positiveButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.light_positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button)layout.findViewById(R.id.light_negativeButton)).setText(negativeText);
                layout.findViewById(R.id.light_negativeButton)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.light_negativeButton).setVisibility(View.GONE);
            }
        }


        /**
         * Returns the dialog already showing, so the caller can dismiss it later or attach further
         * behaviour.
         */
        public PermissionDialog createAndShow() {
            PermissionDialog dialog = create();
            dialog.show();

            return dialog;
        }


    }
}
