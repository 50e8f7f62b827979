/*
 * Collects a problem description and optional contact text and, on submit, sends them through
 * PhoneUtil.submitFeedback. A submit with an empty description only prompts for input, and a
 * submit identical to the last pair sent is logged but not sent again. The back button and a right
 * swipe both close the screen.
 */
package com.soldaren.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;

public class UserFeedbackActivity extends SlidingActivity implements View.OnClickListener {
    private static final String TAG = "UserFeedbackActivity";

    private EditText mFeedbackEdit;
    private EditText mContactInfoEdit;
    /**
     * Holds the last pair actually sent; because both start empty, the first non-empty description
     * is always sent.
     */
    private String mLastFeedbackText = "";
    private String mLastContactText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_feedback_activity);
        mFeedbackEdit = (EditText) findViewById(R.id.user_feedback_edit);
        mContactInfoEdit = (EditText) findViewById(R.id.contact_info_edit);

        findViewById(R.id.btn_submit_advice).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.btn_submit_advice) {
            String fbText = mFeedbackEdit.getText().toString();
            String contactText = mContactInfoEdit.getText().toString();

            if (!StringUtils.isEmpty(fbText)) {
                // Skips sending only when both texts match the last ones, so changing just the
                // contact field sends again; the success toast shows in both branches.
                if (mLastFeedbackText.equals(fbText) && mLastContactText.equals(contactText)) {
                    Logger.log(TAG, "反馈内容相同，不用重复提交");
                } else {
                    mLastContactText = contactText;
                    mLastFeedbackText = fbText;
                    PhoneUtil.submitFeedback(fbText, contactText);
                    Logger.log(TAG, "提交至服务器");
                }
                ToastUtil.show("反馈提交成功，多谢！");
            } else {
                ToastUtil.show("请输入问题描述");
            }
        }
    }
}
