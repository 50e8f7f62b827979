/*
 * Opens share boards for rings, videos, comments and web pages, and turns a tapped platform into a
 * share call through the Umeng social library. The class is a single process-wide instance. The
 * ring and video board methods store the activity, ring and source in fields that the shared board
 * listener, the mini-program builder and the result listener read later, so a board must be opened
 * before its click arrives. Comment and web boards use their own click listeners with captured
 * arguments and only update shareType. AppConfig values decide which extra buttons appear and
 * whether WEIXIN taps go to the mini program instead of a music card.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.MusicAlbumActivity;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

public class SocialShareUtils {

    /**
     * Share kinds kept in shareType; only TYPE_VIDEO is ever tested, in shareMiniProgram, where it
     * picks the video page path over the ring path.
     */
    private final int TYPE_RING = 0;
    private final int TYPE_ALBUM = 1;
    private final static int TYPE_COMMENT = 2;
    private final int TYPE_VIDEO = 3;
    private int shareType = TYPE_RING;
    private static SocialShareUtils instance;
    private static final String TAG = "UmengSocialUtils";
    /**
     * Last ring, activity and source passed to showRingShareBoard or showWeixinShareBoard; each
     * call overwrites them, and the board listener, shareMiniProgram and umShareListener act on
     * whatever was stored most recently.
     */
    private RingData ringData;
    private Activity activity;
    private String shareFrom;

    /**
     * Creates the instance on first use; synchronized so two threads calling at once cannot build
     * two copies.
     */
    public static synchronized SocialShareUtils getInstance(){
        if(instance == null){
            instance = new SocialShareUtils();
        }
        return instance;
    }

    private SocialShareUtils(){
    }

    /**
     * Arguments are captured by the click callback rather than stored in fields, so opening this
     * board leaves the stored ring data untouched.
     */
    public void showWebShareBoard(final Activity activity, final String title, final String text, final String imageUrl, final String target){
        shareType = TYPE_ALBUM;
        ShareAction action = new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        shareWebPage(activity, title, text, imageUrl, target, share_media);
                    }
                });
        action.open();
    }

    /**
     * Stores the ring context, then picks one of three boards. With no wx_app_path there are only
     * the four platforms. With wx_app_first set there are the same four, and shareBoardListener
     * reroutes WEIXIN taps to the mini program. Otherwise an extra wx_app button is added that
     * starts the mini-program share.
     */
    public void showRingShareBoard(final Activity activity, final RingData ringData, final String shareFrom){
        this.shareFrom = shareFrom;
        this.ringData = ringData;
        this.activity = activity;
        shareType = TYPE_RING;
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        final String appPath = AppConfig.getInstance().getString("wx_app_path");
        if(StringUtils.isEmpty(appPath)){
            new ShareAction(activity)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .setShareboardclickCallback(shareBoardListener).open(config);
        } else if (AppConfig.getInstance().getBoolean("wx_app_first")) {
            new ShareAction(activity)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .setShareboardclickCallback(shareBoardListener).open(config);
        } else {
            new ShareAction(activity)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .addButton("wx_app", "wx_app", "wx_app", "wx_app")
                    .setShareboardclickCallback(shareBoardListener).open(config);
        }
    }

    /**
     * Offers WEIXIN only and marks shareType as video, so a mini-program share opens the video
     * page instead of the ring page.
     */
    public void showWeixinShareBoard(final Activity activity, final RingData ringData, final String shareFrom){
        this.shareFrom = shareFrom;
        this.ringData = ringData;
        this.activity = activity;
        shareType = TYPE_VIDEO;
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        final String appPath = AppConfig.getInstance().getString("wx_app_path");
        if(StringUtils.isEmpty(appPath)){
            new ShareAction(activity)
                    .setDisplayList(SHARE_MEDIA.WEIXIN)
                    .setShareboardclickCallback(shareBoardListener).open(config);
        } else {
            // Reached only when wx_app_path is set; ringData must be non-null here, and a
            // non-empty mp3 URL adds a share_set_ringtone button that opens SetRingDialog.
            if (!StringUtils.isEmpty(this.ringData.getMp3URL())){
                new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.WEIXIN)
                        .addButton("share_set_ringtone", "share_set_ringtone", "icon_set_ring", "icon_set_ring")
                        .setShareboardclickCallback(shareBoardListener).open(config);
            } else {
                new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.WEIXIN)
                        .setShareboardclickCallback(shareBoardListener).open(config);
            }

        }
    }

    /**
     * Does nothing until a ring or video board has stored both an activity and a ring.
     */
    private void showSetRingDialog(){
        if (activity != null && ringData != null) {
            new SetRingDialog(activity, ringData, shareFrom).show();
        }
    }

    /**
     * Five-platform board including SINA; the click callback passes the captured comment, play URL
     * and thumbnail to shareComment.
     */
    public void showCommentShareBoard(final Activity activity, final CommentData commentData, final String playUrl, final String defaultThumbUrl){
        shareType = TYPE_COMMENT;
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        shareComment(activity, commentData, share_media, playUrl, defaultThumbUrl);
                    }
                }).open(config);
    }

    /**
     * Result listener for ring and mini-program shares. On success it logs ring action 5 for the
     * stored ring, with the stored source appended as a from parameter, so ringData must already
     * be set when a share succeeds.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share onResult");
            RingActionLogger.logRingAction(ringData.rid, 5, "&from=" + shareFrom);
            ToastUtil.show("分享成功!");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show("分享失败!");
            // Only the log line depends on platform; the failure toast is shown either way.
            if(platform != null){
                Logger.debug(TAG, "share onError, media:" + platform.toString() + ", errormsg:" + t.toString());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.debug(TAG, "share onCancel");
            ToastUtil.show("分享取消!");
        }
    };

    /**
     * Toast-only listener for comment and web shares, which never set ringData.
     */
    private UMShareListener umShareListenerSimple = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.show("分享成功!");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show("分享失败!");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.show("分享取消!");
        }
    };

    /**
     * Shared click handler for the ring and video boards. A null share_media means a custom
     * addButton entry was tapped, and it is dispatched by its keyword. Otherwise a WEIXIN tap with
     * wx_app_first set goes to the mini program, and every other platform goes to shareRing with
     * the stored activity and ring.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if(share_media == null){
                if(snsPlatform.mKeyword.equals("music_album")){
                    // Opens the album creator for the stored ring id, starting it through the main
                    // activity's instance rather than the activity that opened the board.
                    Intent intent = new Intent(RingDDApp.getContext(), MusicAlbumActivity.class);
                    intent.putExtra("musicid", ringData.rid);
                    intent.putExtra("title", "音乐相册");
                    intent.putExtra("type", MusicAlbumActivity.AlbumType.create_album);
                    RingToneMelnodexActivity.getInstance().startActivity(intent);
                } else if (snsPlatform.mKeyword.equals("wx_app")) {
                    shareMiniProgram();
                }  else if (snsPlatform.mKeyword.equals("share_set_ringtone")) {
                    showSetRingDialog();
                }
            } else {
                if (AppConfig.getInstance().getBoolean("wx_app_first") && share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    shareMiniProgram();
                } else {
                    shareRing(activity, ringData, share_media);
                }
            }

        }
    };

    /**
     * Builds a mini-program card from AppConfig keys and the stored ring. For a video share the
     * path is the video list page with vid set to the ring id, and the thumbnail prefers the
     * ring's video cover over wx_app_thumburl. Otherwise the path is wx_app_path plus rid, so path
     * "pages/a" and rid 42 give "pages/a?rid=42".
     */
    private void shareMiniProgram() {
        String appId = AppConfig.getInstance().getString("wx_app_url");
        String imageUrl;
        String path;
        final String userName = AppConfig.getInstance().getString("wx_app_username");

        if (shareType == TYPE_VIDEO){
            path = "pages/svideolist/svideolist?vid="+ ringData.rid;
            imageUrl = AppConfig.getInstance().getString("wx_app_thumburl");
            if (!StringUtils.isEmpty(ringData.getVideoCoverUrl())) {
                imageUrl = ringData.getVideoCoverUrl();
            }

        } else {
            imageUrl = AppConfig.getInstance().getString("wx_app_thumburl");
            path = AppConfig.getInstance().getString("wx_app_path") + "?rid="+ ringData.rid;
        }
        // A configured title wins; without one the ring name is used, replaced by a fixed
        // set-ringtone sentence when the source is set_ring.
        String title = AppConfig.getInstance().getString("wx_app_title");
        if (StringUtils.isEmpty(title)) {
            title = ringData.name;
            if ("set_ring".equals(shareFrom)) {
                title = "我刚刚设置了一首好玩的铃声，快来听听吧！";
            }
        }

        UMMin umMin = new UMMin(appId);
        umMin.setTitle(title);                 //标题
        umMin.setPath(path);                         //小程序页面路径
        umMin.setUserName(userName);                    // 小程序原始id

        UMImage img;
        // Falls back to the bundled app icon when no thumbnail URL is configured.
        if (StringUtils.isEmpty(imageUrl)) {
            img = new UMImage(activity, R.drawable.melnodex_icon);
        } else {
            img = new UMImage(activity, imageUrl);
        }
        img.compressStyle = UMImage.CompressStyle.QUALITY;
        umMin.setThumb(img);
        // Always sent to WEIXIN with umShareListener, so a successful mini-program share is logged
        // as a ring action too.
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .share();
    }

    // 分享评论
    private void shareComment(final Activity activity, final CommentData commentData, final SHARE_MEDIA platform, final String playUrl, final String defaultThumbUrl){

        // Comments longer than 40 characters are cut to their first 39 plus "...", so a
        // 50-character comment becomes 42 characters; a null comment leaves the text empty.
        String shareText = "";
        if(commentData.comment != null){
            if(commentData.comment.length() > 40){
                shareText = commentData.comment.substring(0, 39) + "...";
            } else {
                shareText = commentData.comment;
            }
        }

        // The commenter's head image is the default thumbnail, replaced by the logged-in user's
        // head picture when one is set.
        String thumburl = commentData.head_url;
        if (ModMgr.getUserInfoMgr().isLogin()) {
            String headPic = ModMgr.getUserInfoMgr().getUserInfo().getHeadPic();
            if (!StringUtils.isEmpty(headPic)) {
                thumburl = headPic;
            }
        }
        // The target link is the share_comment URL passed through StringUtils.appendQuestionMark,
        // followed by ring id, the platform's toString, comment id and user id as query
        // parameters.
        String targeturl = AppConfig.getInstance().getString("share_comment");
        targeturl = StringUtils.appendQuestionMark(targeturl);
        targeturl += "ddsid="+commentData.rid+"&ddsrc="+platform.toString()+"&ddcid="+commentData.cid+"&dduid="+commentData.uid;

        Logger.debug(TAG, "[shareRing] targeturl:" + targeturl);
        Logger.debug(TAG, "pic url:" + thumburl);
        UMImage image;
        if (StringUtils.isEmpty(thumburl)) {
            image = new UMImage(activity, R.drawable.melnodex_icon);
        } else {
            image = new UMImage(activity, thumburl);
        }
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        String singerName = "来自铃声多多网友的神评论，赶紧来看看!";
        String songName = shareText;
        UMusic music = new UMusic(playUrl);
        music.setTitle(songName);
        music.setThumb(image);
        music.setmTargetUrl(targeturl);
        music.setDescription("来自铃声多多网友的神评论，赶紧来看看!");
        // Music-card platforms get the fixed tagline as text plus the playable card. SINA gets a
        // text post with the target link inlined and only the image. Any other platform is logged
        // and nothing is shared.
        switch (platform){
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case QQ:
            case QZONE:
                new ShareAction(activity)
                        .withText(singerName)
                        .withMedia(music)
                        .setPlatform(platform)
                        .setCallback(umShareListenerSimple)
                        .share();
                break;
            case SINA:
                String msg = "来自铃声多多网友的神评论，赶紧来看看! " + "试听地址>>" + targeturl;
                new ShareAction(activity)
                        .withText(msg)
                        .withMedia(image)
                        .setPlatform(platform)
                        .setCallback(umShareListenerSimple)
                        .share();
                break;
            default:
                Logger.error(TAG, "not support media");
                break;
        }
    }

    /**
     * Unlike the other share methods, imageUrl goes to UMImage with no empty check or icon
     * fallback.
     */
    private void shareWebPage(final Activity activity, String title, String text, String imageUrl, String target, final SHARE_MEDIA platform){
        UMImage image = new UMImage(activity, imageUrl);
        UMWeb web = new UMWeb(target);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(text);
        new ShareAction(activity).withMedia(web)
                .setPlatform(platform)
                .setCallback(umShareListenerSimple)
                .share();
    }

    /**
     * Shares a music card built from the ring's high-quality AAC play URL and the bundled icon.
     * Its link is share_url plus the ring id and the platform's toString.
     */
    private void shareRing(final Activity activity, final RingData ringData, final SHARE_MEDIA platform){
        String shareText = "分享手机铃声   “"+ringData.name+"”  来自  @铃声多多 ，快来听听吧!";
        String shareIcon = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "share_icon");
        if (TextUtils.isEmpty(shareIcon)) {
        }
        String targeturl = AppConfig.getInstance().getString("share_url");
        targeturl = StringUtils.appendQuestionMark(targeturl);
        // 加入分享来源
        targeturl += "ddsid="+ringData.rid+"&ddsrc="+platform.toString();
        Logger.debug(TAG, "[shareRing] targeturl:" + targeturl);
        String singerName = ringData.name;
        // Source set_ring swaps the card title for a fixed sentence, the same rule
        // shareMiniProgram applies to its title.
        if ("set_ring".equals(shareFrom)) {
            singerName = "我刚刚设置了一首好玩的铃声，快来听听吧！";
        }
        UMusic music = new UMusic(ringData.getPlayHighAACUrl());
        music.setTitle(singerName);
        music.setThumb(new UMImage(activity, R.drawable.melnodex_icon));
        music.setmTargetUrl(targeturl);
        music.setDescription(shareText);
        // Uses umShareListener, so a successful share logs ring action 5 for this ring.
        new ShareAction(activity)
                .withText(shareText)
                .withMedia(music)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Revokes the stored authorization for a platform; only completion and errors show a toast,
     * while start and cancel are ignored.
     */
    public void logoutPlatform(final Activity activity, SHARE_MEDIA platform){
        UMShareAPI.get(activity).deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtil.show("成功退出登录！");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.show("退出登录失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }
}
