// Stand-in for Umeng social share's ShareAction (com.umeng.socialize, not on Maven Central):
// open() shows a plain share board, one button per platform of the display list and per added
// button, and hands the tapped one to the board's click callback; sharing itself is not available
// here, so share() reports an error to the callback. Nothing is sent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final String[] PLATFORM_NAMES = {"微信", "朋友圈", "QQ", "QQ空间", "新浪微博", "人人网"};

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<String[]> buttons = new ArrayList<>();   // show word, keyword
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        for (SHARE_MEDIA media : list) displayList.add(media);
        return this;
    }

    // showWord names a string resource of the app, as the SDK reads it; the icons are not drawn
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new String[]{showWord, keyword});
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withMedia(UMusic media) {
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withMedia(UMMin media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        open(null);
    }

    public void open(ShareBoardConfig config) {
        final Dialog board = new Dialog(activity);
        board.setTitle("分享到");
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (SHARE_MEDIA media : displayList) {
            list.addView(boardButton(board, PLATFORM_NAMES[media.ordinal()], media.name().toLowerCase(), media));
        }
        for (String[] button : buttons) {
            int id = activity.getResources().getIdentifier(button[0], "string", activity.getPackageName());
            list.addView(boardButton(board, id != 0 ? activity.getString(id) : button[0], button[1], null));
        }
        board.setContentView(list);
        board.show();
    }

    private Button boardButton(final Dialog board, String text, final String keyword, final SHARE_MEDIA media) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.dismiss();
                if (boardListener != null) {
                    SnsPlatform snsPlatform = new SnsPlatform();
                    snsPlatform.mKeyword = keyword;
                    boardListener.onclick(snsPlatform, media);
                }
            }
        });
        return button;
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new UnsupportedOperationException("sharing is not available"));
        }
    }
}
