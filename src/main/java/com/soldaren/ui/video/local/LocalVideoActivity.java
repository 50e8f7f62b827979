/*
 * Screen that shows the local video list. It tints the status bar and, from Lollipop on, the
 * navigation bar, wires the back button to finish, and places one LocalVideoFragment in the
 * container, reusing one the fragment manager restored.
 */
package com.soldaren.ui.video.local;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.ResUtils;

public class LocalVideoActivity extends SwipeBackActivity{

    private LocalVideoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.main_navi_bkg));
        }
        setContentView(R.layout.activity_local_video);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so looking it
        // up first avoids adding a second copy.
        fragment = (LocalVideoFragment) manager.findFragmentById(R.id.local_video_contain);
        if (fragment != null) {
            return;
        }
        fragment = new LocalVideoFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.local_video_contain, fragment);
        // A state-loss commit lets the add go through even if the activity's state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start marks the fragment as visible to the user again.
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
