/*
 * Shows a carrier-specific SMS login dialog built around the Carrier given to the constructor.
 * onCreate picks the title, hint, icon, field hint and SMS number string from that carrier. It
 * prefills the phone field from the device number or the saved "pref_phone_num" and registers an
 * SmsCodeObserver that is unregistered on dismiss. The get-code button validates the number and,
 * for Carrier.ct, requests a code through CailingManager; the login button checks the number and a
 * 6-character code and saves the number. Progress and toast helpers all post to the caller's
 * handler, so their UI work runs on that handler's thread in queue order.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SmsCodeObserver;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.widget.ToastUtil;

public class SmsAuthDialog extends Dialog {
    private final static String TAG="SmsAuthDialog";
    private TextView titleView;
    private ImageView typeIcon;
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button loginButton;
    private ImageButton closeButton;
    private ImageButton  getCodeButton;
    private ContentObserver smsObserver;
    private TextView hintView;


    /**
     * Read and written only inside Runnables posted to handler, so creating and dismissing it are
     * serialized on that handler's thread.
     */
    private ProgressDialog progressDialog = null;

    private Context context;
    private Carrier carrier;
    private String title;
    /**
     * Owned by the caller; used by the SmsCodeObserver and by every UI helper here, so it must be
     * non-null and tied to a thread with a Looper.
     */
    private Handler handler;

    /**
     * Only stores its arguments; all views, listeners and the observer are built later in
     * onCreate.
     */
    public SmsAuthDialog(Context context, int themeResId, Handler handler, Carrier type) {
        super(context, themeResId);
        this.context = context;
        this.handler = handler;
        this.carrier = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG,"onCreate");
        setContentView(R.layout.dialog_sms_auth);

        // Registered before smsObserver is created at the end of onCreate; the context check
        // guards the unregister call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.info(TAG, "dialog dismiss, unregister sms observer");
                if (context != null) {
                    context.getContentResolver().unregisterContentObserver(smsObserver);
                }
            }
        });
        // Carrier.cu gets an empty number string and an empty hint, and Carrier.ct uses the same
        // hint resource as Carrier.cm.
        String smsNumber = "";
        String hint = "";
        if (carrier == Carrier.cm) {
            smsNumber = "10658830";
            title = context.getResources().getString(R.string.cmcc_sms_auth_dialog_title);
            hint = context.getResources().getString(R.string.cmcc_auth_hint);
        } else if (carrier == Carrier.ct) {
            smsNumber = "118100";
            title = context.getResources().getString(R.string.ctcc_sms_auth_dialog_title);
            hint = context.getResources().getString(R.string.cmcc_auth_hint);
        } else if (carrier == Carrier.cu) {
            smsNumber = "";
            title = context.getResources().getString(R.string.cucc_sms_auth_dialog_title);
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        hintView = (TextView) findViewById(R.id.verify_ins);
        hintView.setText(hint);

        typeIcon = (ImageView) findViewById(R.id.type_icon);


        phoneEditText = (EditText) findViewById(R.id.et_phone_no);
        // The device's own number takes precedence over the saved one; when both are empty the
        // field stays blank.
        String myPhone = PhoneUtil.getLocalPhoneNumber();
        String phonePref = PrefsUtils.getString(this.getContext(), "pref_phone_num");

        if (!TextUtils.isEmpty(myPhone)) {
            phoneEditText.setText(myPhone);
        } else if(!TextUtils.isEmpty(phonePref)) {
            phoneEditText.setText(phonePref);
        }

        // Carrier.cu sets a field hint but no icon; any other carrier value sets neither.
        switch(carrier) {
            case cm:
                phoneEditText.setHint(R.string.cmcc_num);
                typeIcon.setImageResource(R.drawable.icon_cmcc);
                break;
            case cu:
                phoneEditText.setHint(R.string.cucc_num);
                break;
            case ct:
                phoneEditText.setHint(R.string.ctcc_num);
                typeIcon.setImageResource(R.drawable.icon_ctcc);
                break;
        }
        codeEditText = (EditText) findViewById(R.id.et_phone_code);
        closeButton = (ImageButton) findViewById(R.id.btn_phone_login_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loginButton = (Button) findViewById(R.id.btn_phone_no_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEditText.getText().toString();
                String code = codeEditText.getText().toString();
                // The number must pass isValidPhone and the code must be exactly 6 characters, so
                // "12345" is rejected; failures show as errors on the fields.
                if (phoneNum == null || PhoneUtil.isValidPhone(phoneNum) == false) {
                    phoneEditText.setError("请输入正确的手机号");
                } else if (code == null || code.length() != 6) {
                    codeEditText.setError("请输入正确的验证码");
                } else {
                    // The number is saved before any carrier-specific step, so it persists whether
                    // or not verification later succeeds.
                    PrefsUtils.putStringApply(getContext(), "pref_phone_num", phoneNum);
                    if (carrier == Carrier.cm) {
                        showProgress("请稍候...");
                        verifyPhoneCode(phoneNum, code);
                    } else if (carrier == Carrier.ct) {
                        Toast.makeText(getContext(), "注意：验证码十分钟内有效,过期会重新获取！", Toast.LENGTH_SHORT).show();
                        // 注意：此处不验证手机号和验证码是否正确。
                    }
                }
            }
        });

        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEditText.getText().toString();
                if (phoneNum == null ||
                        PhoneUtil.isValidPhone(phoneEditText.getText().toString()) == false) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog is shown before branching; the fallback branch dismisses
                    // it at once, and because both calls post to the same handler, the dismissal
                    // runs after the show.
                    showProgress("请稍候...");
                    if (carrier == Carrier.cm) {
                        requestCmSmsCode(phoneNum);
                    } else if (carrier == Carrier.ct){
                        requestVerifyCode(phoneNum);
                    } else {
                        dismissProgress();
                    }
                }
            }
        });

        smsObserver = new SmsCodeObserver(context, handler, codeEditText, smsNumber);
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, smsObserver);
    }

    /**
     * Both callbacks close the progress dialog opened by the get-code click, showing a success or
     * failure toast.
     */
    private void requestVerifyCode(String phone) {
        CailingManager.getInstance().requestSmsCode(phone, new com.soldaren.util.cailing.AsyncResultHandler() {
            @Override
            public void onResult(BaseResult result) {
                super.onResult(result);
                ToastUtil.show("验证码短信已发出，请注意查收");
                SmsAuthDialog.this.dismissProgress();
            }

            @Override
            public void onError(BaseResult result) {
                super.onError(result);
                ToastUtil.show("获取短信验证码失败，请重试");
                SmsAuthDialog.this.dismissProgress();
            }
        });
    }
    private void requestCmSmsCode(String userMobile) {

    }

    private void verifyPhoneCode(String userMobile, String token) {

    }

    /**
     * Posting lets callers on any thread show a toast on the handler's thread.
     */
    void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The null check runs inside the posted Runnable, so repeated calls before a dismissal keep
     * the first dialog and its message; the dialog cannot be cancelled by the user, so only
     * dismissProgress closes it.
     */
    void showProgress(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(msg);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Runs after any earlier queued showProgress, and clearing the field lets the next call create
     * a new dialog.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
