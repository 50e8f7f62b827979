/*
 * Lets the user pick a video from device storage, preview it in a looping player and hand its
 * path, duration and album to UploadVideoActivity. onCreate hides the source choice, selects the
 * local source and runs scanLocalTask on a worker thread, which posts the scan result to handler.
 * The handler fills the grid adapter and starts playing the first video. Thumbnail taps and the
 * next button then work through the shared fields videoPath, selectedVideo, player and isPlaying.
 * The surface callback saves the playback position when the surface goes away and resumes from it
 * when the surface comes back.
 */
package com.soldaren.ui.makevideo;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makevideo.media.bean.VideoItem;
import com.soldaren.ui.makevideo.media.loader.VideoLoader;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SelectVideoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String LOG_TAG = "SelectVideo";
    /**
     * Message codes sent from the scan runnables to handler; the two album codes come only from
     * scanAlbumTask.
     */
    private static final int MSG_LOCAL_SCAN_OK = 1;
    private static final int MSG_LOCAL_SCAN_FAILED = 2;
    private static final int MSG_ALBUM_SCAN_OK = 3;
    private static final int MSG_ALBUM_SCAN_FAILED = 4;
    private RecyclerView localRecyclerView;
    private RecyclerView albumRecyclerView;
    /**
     * Maps an album name to its videos, plus one key holding the whole scanned list. Each scan
     * task rebuilds it from scratch on its worker thread.
     */
    private Map<String, List<VideoItem>> groupedVideos;
    private SurfaceView videoSurface; //video 播放控件
    /**
     * Path of the video now previewed. A tapped item with the same path is not reloaded. replay,
     * the error listener and surface recovery restart playback from this path.
     */
    private String videoPath;
    /**
     * Stays null until a scan result or a tap picks a video; btn_next refuses to go on while it is
     * null.
     */
    private VideoItem selectedVideo;
    /**
     * Set true in onPrepared and false on release or error. The error listener reads it to decide
     * whether to restart.
     */
    private boolean isPlaying;
    private RadioGroup videoTypeGroup; // check button
    /**
     * Null until the radio listener sets it. The handler only autoplays the scan result that
     * matches it, and btn_next only forwards a local pick.
     */
    private SourceType sourceType;
    private LinearLayout loadingView;    //  正在加载中
    private LinearLayout failView;
    /**
     * Set by the handler once the matching adapter is installed; until then the visibility methods
     * show the loading view instead of the grid.
     */
    private boolean localLoaded;
    private boolean albumLoaded;
    private VideoAdapter localAdapter;
    private VideoAdapter albumAdapter;
    /**
     * Replaced by every startPlayback and set to null by releasePlayer, so its value depends on
     * the last of those two calls.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * Milliseconds reached when the surface was destroyed during playback; 0 means there is
     * nothing to resume.
     */
    private int savedPosition = 0;


    /**
     * Which grid is current; see sourceType.
     */
    private enum SourceType {
        local,
        album
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        com.jaeger.library.StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.bkg_green), 0);

        loadingView = (LinearLayout) findViewById(R.id.loading);
        failView = (LinearLayout) findViewById(R.id.fail);
        videoTypeGroup = (RadioGroup) findViewById(R.id.video_type_layout);
        localRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_local);
        // Four columns, matching the square thumbnail width computed in bindItemHolder.
        localRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        albumRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_album);
        albumRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // 未登录或粉丝数不够时不显示相册上传
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        // The choice is shown only to a logged-in user who has more than 100 fans or is a super
        // user. For example, a logged-in user with 100 fans who is not a super user gets it
        // hidden, while one with 101 fans sees it.
        if (!userInfo.isLogin() || (userInfo.getFansNum() <= 100 && !userInfo.isSuperUser())) {
            Logger.debug(LOG_TAG, "user not login or fansnum < " + 100 + ", not show album upload");
            videoTypeGroup.setVisibility(View.GONE);
        } else {
            videoTypeGroup.setVisibility(View.VISIBLE);;
        }

        // 相册上传入口始终隐藏
        videoTypeGroup.setVisibility(View.GONE);

        // Each switch stores the new source and then refreshes the views for it. Registering the
        // listener before the check call below lets that call reach it.
        videoTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.btn_local) {
                        sourceType = SourceType.local;
                        updateLocalVisibility();
                } else if (checkedId == R.id.btn_album) {
                        sourceType = SourceType.album;
                        updateAlbumVisibility();
                }
            }
        });

        // When this changes the checked button, the listener above sets sourceType to local and
        // shows the loading view until the scan ends.
        videoTypeGroup.check(R.id.btn_local); // 默认选择“本地”按钮

        // 视屏播放控件
        videoSurface = (SurfaceView) findViewById(R.id.video_surfaceview);
        // Playback needs a live surface, so the callback saves and restores the position around
        // surface loss.
        videoSurface.getHolder().addCallback(surfaceCallback);
        // Draws the preview surface above the window, so the video is not hidden behind other
        // views.
        videoSurface.setZOrderOnTop(true);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        // The scan runs off the UI thread; its result comes back through handler.
        ThreadUtils.execute(scanLocalTask);  // 扫描存储器中的本地视频信息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();   // the preview goes with the screen
    }

    /**
     * Acts only while local is the current source. It shows the local grid once it is loaded,
     * otherwise the loading view, and always clears the fail view and hides the album grid.
     */
    private void updateLocalVisibility() {
        if (sourceType == SourceType.local) {
            if (localLoaded) {
                loadingView.setVisibility(View.INVISIBLE);
                failView.setVisibility(View.GONE);
                albumRecyclerView.setVisibility(View.INVISIBLE);
                localRecyclerView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                albumRecyclerView.setVisibility(View.INVISIBLE);
                localRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same pattern for the album grid, except that the fail view is left as it is.
     */
    private void updateAlbumVisibility() {
        if (sourceType == SourceType.album) {
            if (albumLoaded) {
                loadingView.setVisibility(View.INVISIBLE);
                albumRecyclerView.setVisibility(View.VISIBLE);
                localRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                albumRecyclerView.setVisibility(View.INVISIBLE);
                localRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Releases the player in any state; only a playing one is stopped first.
     */
    protected void releasePlayer() {
        // The null check lets this be called repeatedly. After the call, player is null, so
        // playback has to go through startPlayback, which creates a new one.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            isPlaying = false;
        }
    }

    /**
     * 开始播放
     */
    protected void startPlayback(final int position, String path) {
        File videoFile = new File(path);
        // On a missing file a toast is shown and nothing else changes, so player keeps whatever
        // value it had, often null after a release.
        if (!videoFile.exists()) {
            Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // A fresh player on each call. Callers release the previous one first so only one
            // holds the surface.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(videoFile.getAbsolutePath());
            player.setDisplay(videoSurface.getHolder());  // 设置屏幕
            Logger.info(LOG_TAG, "开始装载");
            player.setLooping(true); // 循环播放
            // Preparation runs asynchronously; playback starts only in onPrepared.
            player.prepareAsync();  // 准备
            // 设置回调，装载完成开始播放
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.info(LOG_TAG, "装载完成");
                    // Starts, then jumps to the requested position. For example, a surface
                    // destroyed at 12000 ms restarts here with a seek to 12000; a normal pick
                    // passes 0.
                    player.start();
                    isPlaying = true;
                    player.seekTo(position);  // 开始播放
                }
            });

            // With looping on, this listener has nothing to do.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The failed player is released; only a video that was playing starts again,
                    // so a file that cannot be prepared is not retried over and over.
                    boolean wasPlaying = SelectVideoActivity.this.isPlaying;
                    releasePlayer();
                    if (wasPlaying) {
                        SelectVideoActivity.this.startPlayback(0, videoPath);
                    }
                    SelectVideoActivity.this.isPlaying = false;
                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the completion listener, which is empty.
                    return false;
                }
            });

            // 在视频的大小发生改变时回调
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Logger.debug(LOG_TAG, "onVideoSizeChanged, width:" + width + ",height:" + height);
                    // Skips zero sizes, which also keeps fitVideoToView from dividing by zero.
                    if (width > 0 && height > 0) {
                        fitVideoToView(videoSurface, width, height);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Letterboxes the surface inside its parent. The side that is relatively wider is fitted, and
     * the other side is centred with equal margins.
     */
    private void fitVideoToView(View videoView, int videoWidth, int videoHeight) {
        ViewGroup parentView = (ViewGroup) videoView.getParent();
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        Logger.debug(LOG_TAG, "videowidth:" + videoWidth + ",videoHeight:" + videoHeight);
        Logger.debug(LOG_TAG, "parent view width:" + parentWidth + ",height:" + parentHeight);
        // The parent is not laid out yet, so the current layout params are kept.
        if (parentWidth <= 0 || parentHeight <= 0) {
            return;
        }

        // The cast requires the surface to sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        float videoRatio = (float) videoWidth / (float) videoHeight;
        // Example with a 1080x600 parent (ratio 1.8). A 1280x540 video (ratio 2.37) takes this
        // branch: width 1080, height 455, top and bottom margins 72. A 1920x1080 video (ratio
        // 1.78) takes the other branch: height 600, width 1066, side margins 7.
        if (videoRatio > (float) parentWidth / (float) parentHeight) {
            // 用视频宽度做适配
            layoutParams.width = parentWidth;
            layoutParams.height = (int) ((float) parentWidth / videoRatio);
            layoutParams.setMargins(0, (parentHeight - layoutParams.height)/2, 0, (parentHeight - layoutParams.height)/2);
        } else {
            layoutParams.height = parentHeight;
            layoutParams.width = (int) ((float) parentHeight * videoRatio);
            layoutParams.setMargins((parentWidth - layoutParams.width)/2, 0, (parentWidth - layoutParams.width)/2, 0);
        }
        videoView.setLayoutParams(layoutParams);
    }


    /**
     * Ties playback to the surface's life. Destruction stops a playing player and records its
     * position, and re-creation rebuilds the player from that position.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.info(LOG_TAG, "SurfaceHolder 被创建");
            // 恢复销毁前的播放位置
            if (savedPosition > 0) {
                releasePlayer();   // the player stopped when the surface went
                startPlayback(savedPosition, videoPath);
                // Clearing the position stops a later surface creation from restarting playback
                // again.
                savedPosition = 0;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Logger.info(LOG_TAG, "SurfaceHolder 大小被改变");

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logger.info(LOG_TAG, "SurfaceHolder 被销毁");
            // A paused or missing player leaves savedPosition at 0, so no resume happens. The
            // stopped player stays allocated until the next release.
            if (player != null && player.isPlaying()) {
                savedPosition = player.getCurrentPosition();
                player.stop();
            }
        }
    };


    /**
     * 重新播放视频
     */
    protected void replay() {
        if (player != null && player.isPlaying()) {     // 调回0s位置，并且立即播放
            player.seekTo(0);
            Toast.makeText(this, "重新播放", Toast.LENGTH_SHORT).show();
            return;
        }
        // Otherwise the player is rebuilt from videoPath and played from the start.
        isPlaying = false;
        releasePlayer();
        startPlayback(0, videoPath);
    }

    /**
     * 暂停或继续播放视频
     */
    protected void togglePlayPause() {
        // Resumes a player that is not playing and pauses one that is, showing a toast either way.
        if (!player.isPlaying()) {
            player.start();
            Toast.makeText(this, "继续播放", Toast.LENGTH_SHORT).show();
            return;
        }
        if (player != null && player.isPlaying()) {
            player.pause();
            Toast.makeText(this, "暂停播放", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 扫描本地视频
     */
    private Runnable scanLocalTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(LOG_TAG, "scan local video");
            VideoLoader videoLoader = new VideoLoader(SelectVideoActivity.this);
            // The integer argument selects what VideoLoader scans; this task passes 1 and the
            // album task passes 0.
            List<VideoItem> videos = videoLoader.loadVideos(1);  // 读取本地视频信息
            List<VideoItem> items = new ArrayList<VideoItem>();
            groupedVideos = new HashMap<>();
            groupedVideos.put( "所有视频", videos);
            for (VideoItem item : videos) {
                String album = item.getAlbum();
                if (TextUtils.isEmpty(album)) {
                    album = "Camera";
                }
                if (groupedVideos.containsKey(album)) {
                    List<VideoItem> videoItems = groupedVideos.get(album);
                    videoItems.add(item);
                } else {
                    List<VideoItem> videoItems = new ArrayList<>();
                    videoItems.add(item);
                    groupedVideos.put(album, videoItems);
                }
            }
            // An empty result is reported as a failure so the handler can show the fail view.
            if (videos == null || videos.size() == 0) { // 本地视频数目为0，扫描失败
                Logger.debug(LOG_TAG, "scan local video failed");
                Message msg = new Message();
                msg.what = MSG_LOCAL_SCAN_FAILED;
                handler.sendMessage(msg);
            } else {
                Logger.debug(LOG_TAG, "scan success, size:" + videos.size());
                Message msg = new Message();
                msg.what = MSG_LOCAL_SCAN_OK;
                // The whole list, not the grouping, is what the grid displays.
                msg.obj = videos;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Mirrors scanLocalTask with loader argument 0 and the album message codes.
     */
    private Runnable scanAlbumTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(LOG_TAG, "scan album video");
            VideoLoader videoLoader = new VideoLoader(SelectVideoActivity.this);
            List<VideoItem> videos = videoLoader.loadVideos(0);  // 读取相册视频信息
            List<VideoItem> items = new ArrayList<VideoItem>();
            groupedVideos = new HashMap<>();
            groupedVideos.put( "所有视频", videos);
            for (VideoItem item : videos) {
                String album = item.getAlbum();
                if (TextUtils.isEmpty(album)) {
                    album = "Camera";
                }
                if (groupedVideos.containsKey(album)) {
                    List<VideoItem> videoItems = groupedVideos.get(album);
                    videoItems.add(item);
                } else {
                    List<VideoItem> videoItems = new ArrayList<>();
                    videoItems.add(item);
                    groupedVideos.put(album, videoItems);
                }
            }
            if (videos == null || videos.size() == 0) { // 相册视频数目为0，扫描失败
                Logger.debug(LOG_TAG, "scan album failed");
                Message msg = new Message();
                msg.what = MSG_ALBUM_SCAN_FAILED;
                handler.sendMessage(msg);
            } else {
                Logger.debug(LOG_TAG, "scan album success, size:" + videos.size());
                Message msg = new Message();
                msg.what = MSG_ALBUM_SCAN_OK;
                msg.obj = videos;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Created along with the activity on the UI thread, so its messages run there and may update
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOCAL_SCAN_OK:
                    failView.setVisibility(View.GONE);

                    // A new adapter per scan. Its selectedPosition starts at 0, so the first item
                    // shows as checked, matching the autoplay below.
                    localAdapter = new VideoAdapter(SelectVideoActivity.this, (List<VideoItem>) msg.obj);
                    localRecyclerView.setAdapter(localAdapter);
                    localLoaded = true;
                    updateLocalVisibility();

                    List<VideoItem> videos = (List<VideoItem>)msg.obj;
                    // Autoplays only if local is still the current source when the result arrives.
                    if (videos != null && videos.size() > 0 && sourceType == sourceType.local) {
                        videoPath = videos.get(0).getPath();
                        selectedVideo = videos.get(0);
                        releasePlayer();
                        startPlayback(0, videoPath);    // 如果有，播放第一个视频
                    }
                    break;
                case MSG_LOCAL_SCAN_FAILED:
                    // Replaces the loading view with the fail view.
                    loadingView.setVisibility(View.INVISIBLE);
                    failView.setVisibility(View.VISIBLE);
                    break;
                case  MSG_ALBUM_SCAN_OK:
                    albumAdapter = new VideoAdapter(SelectVideoActivity.this, (List<VideoItem>) msg.obj);
                    albumRecyclerView.setAdapter(albumAdapter);
                    albumLoaded = true;
                    updateAlbumVisibility();

                    videos = (List<VideoItem>)msg.obj;
                    if (videos != null && videos.size() > 0 && sourceType == sourceType.album) {
                        videoPath = videos.get(0).getPath();
                        selectedVideo = videos.get(0);
                        releasePlayer();
                        startPlayback(0, videoPath);    // 如果有，播放第一个视频
                    }
                    break;
                // An album failure leaves the views as they are.
                case MSG_ALBUM_SCAN_FAILED:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * RecyclerView视频列表.
     */
    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        private Context context;
        private List<VideoItem> videos;
        private LayoutInflater inflater;
        private ItemClickListener itemClickListener;  // 选中视频后的回调
        /**
         * Index of the checked item, default 0; each tap updates it and redraws the list.
         */
        private int selectedPosition;

        public VideoAdapter(Context context, List<VideoItem> videoItems) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.videos = videoItems;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.adapter_select_video_item, parent, false);
            return new VideoViewHolder(itemView);
        }

        public void bindItemHolder(VideoViewHolder holder, final int position) {
            VideoItem item = videos.get(position);
            // Formats milliseconds as hh:mm:ss by subtracting the whole hours and minutes already
            // counted. For example, 3725000 ms gives 1 hour, 62−60=2 minutes and 3725−3720=5
            // seconds, shown as "01:02:05".
            String duration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(item.getDuration()),
                    TimeUnit.MILLISECONDS.toMinutes(item.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(item.getDuration())),
                    TimeUnit.MILLISECONDS.toSeconds(item.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.getDuration())));
            holder.durationText.setText(duration);

            // Square side for four columns. For example, a 1080 px screen gives (1080−4)/4 = 269
            // px.
            int width = (ScreenUtils.getScreenWidth() - 4) / 4;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            holder.thumbnailView.setLayoutParams(layoutParams);

            // Records the tap and, unless the path is null or already previewed, makes this video
            // current and restarts playback from 0. The list is redrawn in every case to move the
            // check mark.
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;

                    String path = videos.get(position).getPath();
                    if (path == null) {
                        notifyDataSetChanged();
                        return;
                    }

                    if (path.equals(videoPath)) {
                        notifyDataSetChanged();
                        return;
                    }
                    try {
                        Logger.debug(LOG_TAG, "local videoPath:" + path);
                        videoPath = path;
                        selectedVideo = videos.get(position);
                        Logger.debug(LOG_TAG, "duration:" + selectedVideo.getDuration());

                        // 重新开始播放视频
                        releasePlayer();
                        startPlayback(0, videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(LOG_TAG, "exception");
                    }
                    notifyDataSetChanged(); // 刷新界面
                }
            });
            // Only the selected position shows the check mark; rebinding after
            // notifyDataSetChanged moves it.
            holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            // Glide loads the thumbnail straight from the local video file.
            Glide.with(SelectVideoActivity.this)
                    .load(Uri.fromFile(new File(item.getPath())))
                    .into(holder.thumbnailView);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return videos == null ? 0 : videos.size();
        }

        /**
         * Item 信息
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            private TextView durationText;
            private ImageView thumbnailView;
            private CheckBox checkView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                durationText = (TextView) itemView.findViewById(R.id.text_duration);
                thumbnailView = (ImageView) itemView.findViewById(R.id.simpleDraweeView);
                checkView = (CheckBox) itemView.findViewById(R.id.choose_check);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back :
                finish();
                break;

            case R.id.btn_next :
                // The preview is released before the selection check, so playback stops even when
                // the toast is shown.
                releasePlayer();
                if (selectedVideo == null) {
                    ToastUtil.showToast("请选择视频");
                    return;
                }
                // goto upload activity
                finish();

                // Only a local pick starts the upload screen, carrying the path, duration and
                // album of the selected video.
                if (sourceType == sourceType.local) {
                    Intent intent = new Intent(RingDDApp.getContext(), UploadVideoActivity.class);
                    intent.putExtra("video_source", "local");
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("duration", selectedVideo.getDuration());
                    intent.putExtra("video_album", selectedVideo.getAlbum());
                    startActivity(intent);
                }
                break;

            case R.id.video_surfaceview :
                togglePlayPause();
                break;

            default:
                break;
        }
    }

    /**
     * Callback type the adapter stores through setItemClickListener.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

}
