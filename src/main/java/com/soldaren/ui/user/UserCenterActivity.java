package com.soldaren.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.ListScreenActivity;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;

/**
 * The signed-in user's centre: name, VIP state, and the way to edit the profile (enabled once
 * the profile has been fetched from the server).
 */
public class UserCenterActivity extends ListScreenActivity {
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.screen_user_center));
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(info.getNickName());
        body.addView(name);
        TextView vip = new TextView(this);
        vip.setText(ModMgr.getUserInfoMgr().isVip() ? R.string.screen_vip_yes : R.string.screen_vip_no);
        body.addView(vip);
        final Button edit = new Button(this);
        edit.setText(R.string.screen_edit_info);
        edit.setEnabled(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, UserInfoEditActivity.class);
                intent.putExtra("userdata", userData);
                startActivity(intent);
            }
        });
        body.addView(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.screen_container)).addView(body);

        HttpRequestUtil.requestAsync("getuserinfo", "&tuid=" + info.getUid(), new HttpRequestUtil.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                userData = ListContentParser.parseUserData(result);
                edit.setEnabled(userData != null);
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
    }
}
