/*
 * Shows a horizontally paged, one-per-screen viewer for a list of wallpapers handed over through
 * RingDDApp's extra store, opened at the intent's current_index. getLayoutId loads that list and
 * initViews builds the PhotoAdapter over the same object, so loading must happen before initViews.
 * Set, save and collect clicks each pass a storage-permission gate, then reach the
 * WallpaperPreviewPresenter or the user-list manager. Views and actions are logged against
 * list_id. The presenter reports back through the loading-dialog methods of WallpaperPreviewView.
 * A rightward swipe while the first page shows closes the activity, driven by the atFirstPage flag
 * that readIntent and the scroll listener maintain.
 */
package com.soldaren.wallpaper.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvevik.accessibility.utils.AndroidUtils;
import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpActivity;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpView;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.RomUtil;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtil;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends MvpActivity implements WallpaperPreviewPresenter.WallpaperPreviewView {
    /**
     * Created in loadWallpaperList. PhotoAdapter receives this same instance, so positions from
     * the adapter index straight into it.
     */
    private List<WallpaperData> wallpapers;
    private RecyclerView recyclerView;
    /**
     * Created lazily on the first showLoading and then reused. updateProgress and showApplying
     * only change its text and do nothing before it exists.
     */
    private LoadingDialog progressDialog;
    /**
     * "0" unless the intent carries a list_id. It is sent with every log call and every
     * setWallpaper call.
     */
    private String listId = "0";
    /**
     * True while the first page is showing. When true, touchListener intercepts gestures so that a
     * rightward swipe can close the screen.
     */
    private boolean atFirstPage;



    @Override
    protected int getLayoutId() {
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.main_navi_bkg));
        }
        overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
        // Loading happens here so that wallpapers exists before initViews hands it to the adapter.
        loadWallpaperList();
        return R.layout.activity_photo_view;
    }

    @Override
    protected void initViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.photo_list);
        ImageView backBtn = (ImageView)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)backBtn.getLayoutParams();
        // Pushes the back button below the status bar. The cast requires the button's parent to
        // give it margin layout params.
        layoutParams.topMargin = AndroidUtils.getStatusBarHeight(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper settles the list on exactly one item, so the first visible position is
        // the page being shown.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        PhotoAdapter adapter = new PhotoAdapter(wallpapers);
        adapter.setItemActionListener(new PhotoAdapter.ItemActionListener() {
            @Override
            public void onSetWallpaperClick(int position) {
                setWallpaperWithPermission(position);
            }

            @Override
            public void onSaveClick(int position) {
                saveImageWithPermission(position);
            }

            @Override
            public void onCollectClick(int position) {
                collectWithPermission(position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Cleared on every state change and set again only when the list rests on, or
                // starts a drag from, item 0.
                atFirstPage = false;
                LinearLayoutManager layoutManager = null;
                // When scrolling stops, a view is logged for the settled page and a toast marks
                // either end. The first-page toast and flag are skipped once the activity is
                // finishing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int position = layoutManager.findFirstVisibleItemPosition();
                        reportPreview(position);
                        if (position == 0 && !isFinishing()) {
                            ToastUtil.show("已经是第一张了");
                            atFirstPage = true;
                        } else if (position == wallpapers.size() - 1) {
                            ToastUtil.show("已经是最后一张了");
                        }
                    }

                } else  if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int pos = layoutManager.findFirstVisibleItemPosition();
                        if (pos == 0) {
                            atFirstPage = true;
                        }
                    }
                }
            }
        });
        // Runs after the adapter is attached so scrollToPosition has items to scroll to.
        readIntent();
    }

    /**
     * Flips the collected state. A collected entry is deleted and logged with code 2. Otherwise
     * the entry is added, a toast is shown, and it is logged with code 1. Positions out of range,
     * including -1, and null entries are ignored.
     */
    private void toggleCollect(int position) {
        if (position < 0 || position >= wallpapers.size()) {
            return;
        }
        WallpaperData data = wallpapers.get(position);
        if (data == null) {
            return;
        }
        if (ModMgr.getUserListMgr().isWallpaperAt(data.getId())) {
            // is collected
            ModMgr.getUserListMgr().deleteWallpaper(data);
            RingActionLogger.logPicSet(data.getId(), 2, listId);
        }  else {
            ModMgr.getUserListMgr().addWallpaper(data);
            ToastUtil.show("收藏成功");
            RingActionLogger.logPicSet(data.getId(), 1, listId);
        }

    }

    /**
     * If storage permission is missing, PermissionUtil asks for it with the prompt and denial
     * texts below. toggleCollect then runs only from onGranted, and refusal does nothing. The
     * position is the one captured at click time.
     */
    private void collectWithPermission(int position) {
        boolean hasStoragePermission = com.yanzhenjie.permission.AndPermission.hasPermissions(this, Permission.Group.STORAGE);
        if (!hasStoragePermission) {
            PermissionUtil.requestStoragePermission(this, new PermissionUtil.PermissionCallback() {
                @Override
                public String getMessage() {
                    return "收藏图片需要[存储]权限";
                }

                @Override
                public String getDeniedMessage() {
                    return "收藏图片失败，收藏图片需要 [存储] 权限";
                }

                @Override
                public void onGranted() {
                    toggleCollect(position);
                }

                @Override
                public void onRefused() {

                }
            });
        }  else {
            toggleCollect(position);
        }
    }

    /**
     * Same storage-permission gate as collectWithPermission, leading to saveImage.
     */
    private void saveImageWithPermission(final int position) {
        boolean hasStoragePermission = com.yanzhenjie.permission.AndPermission.hasPermissions(this, Permission.Group.STORAGE);
        if (!hasStoragePermission) {
            PermissionUtil.requestStoragePermission(this, new PermissionUtil.PermissionCallback() {
                @Override
                public String getMessage() {
                    return "保存图片到相册需要[存储]权限";
                }

                @Override
                public String getDeniedMessage() {
                    return "保存图片失败，保存图片需要 [存储] 权限";
                }

                @Override
                public void onGranted() {
                    saveImage(position);
                }

                @Override
                public void onRefused() {

                }
            });
        }  else {
            saveImage(position);
        }
    }

    /**
     * Same storage-permission gate as collectWithPermission, leading to setWallpaper.
     */
    private void setWallpaperWithPermission(final int position) {
        boolean hasStoragePermission = com.yanzhenjie.permission.AndPermission.hasPermissions(this, Permission.Group.STORAGE);
        if (!hasStoragePermission) {
            PermissionUtil.requestStoragePermission(this, new PermissionUtil.PermissionCallback() {
                @Override
                public String getMessage() {
                    return "设置壁纸需要[存储]权限";
                }

                @Override
                public String getDeniedMessage() {
                    return "设置壁纸失败，设置壁纸需要 [存储] 权限";
                }

                @Override
                public void onGranted() {
                    setWallpaper(position);
                }

                @Override
                public void onRefused() {

                }
            });
        }  else {
            setWallpaper(position);
        }
    }

    /**
     * The presenter's saveToAlbum is called for the entry, and a log with code 3 is written only
     * when the entry is non-null.
     */
    void saveImage(int position) {
        if (position < 0 || position >= wallpapers.size()) {
            return;
        }
        WallpaperData data = wallpapers.get(position);
        ((WallpaperPreviewPresenter) getPresenter()).saveToAlbum(data);
        if (data != null) {
            RingActionLogger.logPicSet(data.getId(), 3, listId);
        }
    }

    /**
     * From Android N the user picks a target in a popup. Earlier versions always request
     * TARGET_BOTH, matching WallpaperHelper, which can set lock or home alone only from N.
     */
    void setWallpaper(int position) {
        if (position < 0 || position >= wallpapers.size()) {
            return;
        }
        WallpaperData data = wallpapers.get(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showSetWallpaperPopup(data);
        } else {
            ((WallpaperPreviewPresenter) getPresenter()).setWallpaper(listId, data, WallpaperHelper.TARGET_BOTH);
        }
    }

    /**
     * On vivo devices, for any target other than home, the lock_screen_theme_id system setting is
     * read first. If it is 18, it is written to 15 before applying. If the app cannot write system
     * settings, a permission dialog is shown instead. Any other value, or an exception while
     * reading, falls through to the normal apply below.
     */
    private void showSetWallpaperPopup(final WallpaperData data) {
        WallpaperMenuPopup menuPopup = new WallpaperMenuPopup(this,
                new WallpaperMenuPopup.OnWallpaperMenuListener() {
                    @Override
                    public void onTypeSelected(int type) {
                        if (RomUtil.isVivo() && type != WallpaperHelper.TARGET_HOME) {
                            try {
                                int id = Settings.System.getInt(getContentResolver(),"lock_screen_theme_id",0);
                                if(id == 18)
                                {
                                    if (PhoneUtil.canWriteSettings(PhotoViewActivity.this)) {
                                        Settings.System.putInt(getContentResolver(),"lock_screen_theme_id", 15);
                                        ((WallpaperPreviewPresenter) getPresenter()).setWallpaper(listId, data, type);
                                    } else {
                                        showLockScreenPermissionDialog(data, type);
                                    }
                                    // Returns so the fall-through apply below does not run again
                                    // for this selection.
                                    return;
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        ((WallpaperPreviewPresenter) getPresenter()).setWallpaper(listId, data, type);
                    }
                });
        // recyclerView only supplies the window for the popup, which is placed at the bottom of
        // the screen.
        menuPopup.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The positive button opens the system settings screen through AndPermission. Once permission
     * is granted, the theme id is written to 15, with a write failure only logged, and the
     * wallpaper is applied either way. Denial and the negative button close without applying.
     */
    private void showLockScreenPermissionDialog(final WallpaperData data, final int type) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle("权限申请");
        builder.setMessage("设置 [锁屏壁纸] 需要 [修改系统设置] 权限");
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                com.yanzhenjie.permission.AndPermission.with(PhotoViewActivity.this).setting().onDenied(new com.yanzhenjie.permission.Action<Void>() {
                    @Override
                    public void onAction(Void data) {

                    }
                }).onGranted(new com.yanzhenjie.permission.Action<Void>() {
                    @Override
                    public void onAction(Void result) {
                        try {
                            Settings.System.putInt(getContentResolver(),"lock_screen_theme_id", 15);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((WallpaperPreviewPresenter) getPresenter()).setWallpaper(listId, data, type);
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Opens at current_index, or 0 when it is absent. A view is logged here because the scroll
     * listener logs only after a scroll settles. atFirstPage is also set here, since no
     * scroll-state change happens for the starting page.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int position = intent.getIntExtra("current_index", 0);
            atFirstPage = (position == 0);
            recyclerView.scrollToPosition(position);
            reportPreview(position);

        }
    }

    /**
     * Logs a successful view for the entry at position. Positions out of range and null entries
     * are skipped.
     */
    private void reportPreview(int position) {
        if (position < 0 || position >= wallpapers.size()) {
            return;
        }
        WallpaperData data = wallpapers.get(position);
        if (data != null) {
            RingActionLogger.logPicView(data.getId(), "success", listId);
        }
    }

    private void loadWallpaperList() {
        // Starts empty even when the intent is null, so the size checks elsewhere never meet a
        // null list.
        wallpapers = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            Object extra = RingDDApp.getInstance().getExtra("wallpaper_list");
            List<WallpaperData> list = null;
            try {
                // The cast is checked only against List. A non-List extra lands in the catch and
                // leaves the list empty, and element types are not checked until an entry is read.
                list = (List<WallpaperData>) extra;
            } catch (Exception e) {
                e.printStackTrace();
            }
            listId = intent.getStringExtra("list_id");
            if (listId == null) {
                listId = "0";
            }
            if (list != null) {
                // The entries are copied into this activity's own list, so later changes to the
                // stored list do not reach the adapter.
                wallpapers.addAll(list);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the same slide animation on close as on open.
        overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared extra is cleared only on a real finish. A destroy for recreation keeps it, so
        // loadWallpaperList can read it again.
        if (isFinishing()) {
            RingDDApp.getInstance().putExtra("wallpaper_list", null);
        }
    }

    @Override
    protected MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Subclasses can override this to supply a different presenter.
     */
    protected WallpaperPreviewPresenter newPresenter() {
        return new WallpaperPreviewPresenter();
    }

    @Override
    protected MvpView createView() {
        return newView();
    }

    /**
     * Subclasses can override this to supply a different view.
     */
    protected WallpaperPreviewPresenter.WallpaperPreviewView newView() {
        return this;
    }


    @Override
    public void updateProgress(int progress) {
        if (progressDialog != null ) {
            // Only changes the dialog text, as a percentage; it does nothing if showLoading has
            // never run.
            progressDialog.setMessage("已下载 " + String.valueOf(progress) + " %");
        }
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            // Back and outside touches cannot dismiss it, so it stays until hideLoading.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("下载中，请稍后");
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null ) {
            // cancel leaves the instance in place for the next showLoading to reuse.
            progressDialog.cancel();
        }
    }

    @Override
    public void showApplying() {
        if (progressDialog != null ) {
            progressDialog.setMessage("设置中，请稍后");
        }
    }

    /**
     * Acts only while atFirstPage is true; otherwise it returns false and RecyclerView handles the
     * touch. ACTION_DOWN records the start x. A leftward move returns false so the list can page
     * forward. A rightward move is consumed. On release, a rightward distance greater than
     * PhoneUtil.dpToPx(10) finishes the activity. For example, a release right of the start by
     * more than that threshold closes the screen, while a release 10 px left of the start returns
     * false.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float lastX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!atFirstPage) {
                return false;
            }
            if (event == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - lastX;
                    if (moveX < 0) {
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    moveX = event.getX() - lastX;
                    if (moveX > PhoneUtil.dpToPx( 10.0F)) {
                        finish();
                    } else {
                        return false;
                    }
                default:
                    break;
            }
            return true;
        }
    };
}
