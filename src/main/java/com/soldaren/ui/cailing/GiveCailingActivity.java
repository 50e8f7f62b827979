package com.soldaren.ui.cailing;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.ListScreenActivity;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.widget.ToastUtil;

/**
 * Gives the ringback "ringdata" to the phone number typed in, through the carrier named by
 * "operator_type" (0 China Mobile, 1 China Telecom).
 */
public class GiveCailingActivity extends ListScreenActivity {
    private RingData ring;
    private int operatorType;
    private String listId;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ring = intent.getParcelableExtra("ringdata");
        operatorType = intent.getIntExtra("operator_type", -1);
        listId = intent.getStringExtra("listid");
        if (ring == null) {
            finish();
            return;
        }
        setScreenTitle(getString(R.string.screen_give_cailing, ring.name));

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        phoneEdit = new EditText(this);
        phoneEdit.setHint(R.string.screen_give_phone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        body.addView(phoneEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button give = new Button(this);
        give.setText(R.string.screen_give);
        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                give();
            }
        });
        body.addView(give, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.screen_container)).addView(body);
    }

    private void give() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.show(getString(R.string.screen_give_phone_hint));
            return;
        }
        if (operatorType == 0) {
            ChinaMobileWebManager.getInstance().orderRingWithPhone(this, phone, ring, listId);
        } else if (operatorType == 1) {
            String params = "&ctcid=" + ring.ctcid + "&from=" + listId + "&phone=" + phone;
            CailingManager.getInstance().orderCtcc(phone, ring.ctcid, params, new AsyncResultHandler() {
                @Override
                public void onResult(RequestResults.BaseResult result) {
                    super.onResult(result);
                    ToastUtil.show(getString(R.string.screen_give_done));
                    finish();
                }

                @Override
                public void onError(RequestResults.BaseResult error) {
                    super.onError(error);
                    ToastUtil.show(error.getMessage());
                }
            });
        } else {
            ToastUtil.show("不支持的运营商类型!");
        }
    }
}
