package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.RingList;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;

/**
 * A user's page ("tuid"): name, follow and fan counts, and the user's uploaded rings and videos.
 * "video_first" opens on the videos.
 */
public class UserMainPageActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String tuid;
    private int fansNum;
    private int followNum;
    private DDListFragment ringFragment;
    private DDListFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_main);
        Intent intent = getIntent();
        tuid = intent.getStringExtra("tuid");
        fansNum = intent.getIntExtra("fansNum", 0);
        followNum = intent.getIntExtra("followNum", 0);
        showCounts();

        findViewById(R.id.screen_back).setOnClickListener(this);
        findViewById(R.id.user_main_follow).setOnClickListener(this);
        findViewById(R.id.user_main_fans).setOnClickListener(this);
        findViewById(R.id.user_main_rings).setOnClickListener(this);
        findViewById(R.id.user_main_videos).setOnClickListener(this);

        ringFragment = createList(new RingList(ListType.LIST_TYPE.list_ring_user_upload, tuid, true),
                DDListFragment.KEY_RING_LIST_ADAPTER);
        videoFragment = createList(new RingList(ListType.LIST_TYPE.list_video_user_upload, tuid, true),
                DDListFragment.KEY_VIDEO_LIST_ADAPTER);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.screen_container, ringFragment)
                .add(R.id.screen_container, videoFragment)
                .commit();
        showTab(intent.getBooleanExtra("video_first", false));
        loadUserInfo();
    }

    private DDListFragment createList(RingList list, String adapterType) {
        DDListFragment fragment = new DDListFragment();
        Bundle args = new Bundle();
        args.putString(DDListFragment.KEY_ADAPTER_TYPE, adapterType);
        args.putString(DDListFragment.KEY_USERLIST_TUID, tuid);
        fragment.setArguments(args);
        fragment.setDataList(list);
        return fragment;
    }

    private void showTab(boolean videos) {
        findViewById(R.id.user_main_rings).setSelected(!videos);
        findViewById(R.id.user_main_videos).setSelected(videos);
        getSupportFragmentManager().beginTransaction()
                .show(videos ? videoFragment : ringFragment)
                .hide(videos ? ringFragment : videoFragment)
                .commit();
    }

    private void showCounts() {
        ((TextView) findViewById(R.id.user_main_follow)).setText(getString(R.string.screen_follow, followNum));
        ((TextView) findViewById(R.id.user_main_fans)).setText(getString(R.string.screen_fans, fansNum));
    }

    private void loadUserInfo() {
        HttpRequestUtil.requestAsync("getuserinfo", "&tuid=" + tuid, new HttpRequestUtil.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                UserData user = ListContentParser.parseUserData(result);
                if (user == null || isFinishing()) {
                    return;
                }
                ((TextView) findViewById(R.id.screen_title)).setText(user.userName);
                fansNum = user.followerNum;
                followNum = user.followingNum;
                showCounts();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_back:
                finish();
                break;
            case R.id.user_main_follow:
            case R.id.user_main_fans:
                Intent intent = new Intent(this, FollowAndFansActivity.class);
                intent.putExtra("type", v.getId() == R.id.user_main_fans ? "fans" : "follow");
                intent.putExtra("tuid", tuid);
                intent.putExtra("fansNum", fansNum);
                intent.putExtra("followNum", followNum);
                startActivity(intent);
                break;
            case R.id.user_main_rings:
                showTab(false);
                break;
            case R.id.user_main_videos:
                showTab(true);
                break;
        }
    }
}
