/*
 * Opens a full-screen page with a message for the permission type in its "type" extra and closes
 * on any touch. Both start and PermissionListDialog supply that extra. Type 0, or a type with no
 * message, makes the page finish at once. Open and close animations are turned off.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalvevik.accessibility.AppResources;

/**
 * describe：引导界面
 **/
public class GuideActivity extends AppCompatActivity {

    private String message;

    private int guideType = 0;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(AppResources.layout.activity_guide);
        // finish() does not end onCreate, so the message view below is still filled in when this
        // closes the page.
        readTypeAndShow();
        TextView messageView = findViewById(AppResources.id.guide_message);
        messageView.setText(message);
    }

    private void readTypeAndShow() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            finish();
            return;
        }
        guideType = type;
        message = getMessageForType(type);
        if (TextUtils.isEmpty(message)) {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it and is consumed.
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() to suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    private String getMessageForType(int type) {
        switch (type) {
            case 1:
                return "【来电嗨嗨】 需要开启悬浮窗权限";
            case 2:
                return "【来电嗨嗨】 需要开启通知使用权限";
            case 100:
                return "【来电嗨嗨】 需要开启后台弹出界面权限";
            case 3:
                return "【来电嗨嗨】 需要开启自启动权限";
            case 31:
                return "【来电嗨嗨】 需要开启修改系统设置权限";
            case 32:
                return "【来电嗨嗨】 需要开启锁屏显示权限";
            default:
                break;
        }
        // The empty string makes readTypeAndShow finish; for example, type 100 gets a message
        // while type 4 closes the page.
        return "";
    }
}
