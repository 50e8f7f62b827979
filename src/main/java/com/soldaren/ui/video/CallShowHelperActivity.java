/*
 * Help and feedback screen. onCreate colors the status and navigation bars, refreshes the
 * permission manager and keeps its list, then binds the two input fields and wires three buttons.
 * The commit button checks the feedback text, rejects a repeat of the last accepted text, and
 * passes the text and an optional contact to PhoneUtil.submitFeedback. The common-problem button
 * logs an analytics event and opens a help page in CommonWebActivity.
 */
package com.soldaren.ui.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.video.permission.PermissionItem;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CallShowHelperActivity extends AppCompatActivity {
    private final int feedbackType = 1;

    private EditText contentInput;
    private EditText contactInput;
    private List<PermissionItem> permissionList;

    private String lastFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_show_helper);
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);

        // setNavigationBarColor exists only from API 21, so older devices keep the default
        // navigation bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
        }

        // refreshAll is called before the list is read, so permissionList holds the state after
        // the refresh.
        PermissionManager.getInstance().refreshAll();
        permissionList = PermissionManager.getInstance().getPermissions();

        bindViews();
        setListeners();
    }

    private void bindViews() {
        contentInput = (EditText) findViewById(R.id.edit_contain);
        contactInput = (EditText) findViewById(R.id.edit_contact);
    }

    private void setListeners() {
        findViewById(R.id.to_common_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCommonProblem();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentInput.getText() == null) {
                    ToastUtil.show("请输入反馈内容");
                    return;
                }

                // The text is trimmed first, so input made only of spaces counts as empty and gets
                // the same prompt as a null text.
                String content = contentInput.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.show("请输入反馈内容");
                    return;
                }

                // The check compares trimmed text, so " abc" and "abc" count as the same.
                // lastFeedback is set only after validation passes and lives only in this
                // instance. Submitting "abc" twice warns on the second tap, and a new activity
                // instance starts with no history.
                if (content.equals(lastFeedback)) {
                    ToastUtil.show("两次输入内容不能相同");
                    return;
                }
                lastFeedback = content;

                // The contact is optional, and a null text becomes an empty string, so
                // submitFeedback never gets null for it.
                String phone;
                if (contactInput.getText() != null) {
                    phone = contactInput.getText().toString().trim();
                } else {
                    phone = "";
                }

                PhoneUtil.submitFeedback(content, phone, true);
                // The toast is shown straight after the call returns, without reading any result
                // from submitFeedback.
                ToastUtil.show("反馈提交成功，多谢！");
            }
        });
    }

    private void openCommonProblem() {
        MobclickAgent.onEvent(this, "click_common_problem", "feedback");
        // The intent is built on the application context, and the page address is passed under the
        // "url" extra that CommonWebActivity reads.
        Intent intent = new Intent(RingDDApp.getContext(), CommonWebActivity.class);
        intent.putExtra("url", "http://www.app-help.example/question/problem.html");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
