/*
 * Sets a wallpaper, or saves an image to the album, for a WallpaperData item while driving a
 * loading view through the download and apply steps. setWallpaper reuses the copy under
 * DCIM/Camera named by the item id if it exists. Otherwise it downloads the link to a file named
 * by the link's MD5 in StoragePaths.getDirPath(13), then applies that file on success. saveToAlbum
 * downloads into DCIM/Camera and scans the file. WallpaperHelper does the downloading and applying
 * through callbacks. Each view call first checks that getView() is non-null, so callbacks that
 * arrive after the view detaches change nothing.
 */
package com.soldaren.wallpaper.preview;

import android.os.Environment;

import com.soldaren.base.bean.WallpaperData;
import com.soldaren.base.mvp.MvpPresenter;
import com.soldaren.base.mvp.MvpView;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.RingActionLogger;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

class WallpaperPreviewPresenter extends MvpPresenter<WallpaperPreviewPresenter.WallpaperPreviewView> {

    /**
     * This is resolved once per presenter. setWallpaper and saveToAlbum build the same path under
     * it, so a file saved by saveToAlbum is found by a later setWallpaper.
     */
    private final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String cameraDirPath = "DCIM/Camera";
    private final String albumSavedMessage = "已保存至手机相册";

    private WallpaperHelper model;

    WallpaperPreviewPresenter() {
        model = new WallpaperHelper();
    }

    void setWallpaper(String source, WallpaperData data, int type) {
        if (data != null) {
            RingActionLogger.logPicSet(data.getId(), 0, source);

            // For example, id 42 gives storageRoot/DCIM/Camera/42.jpg, the exact path saveToAlbum
            // writes to.
            String fileName = storageRoot + File.separator + cameraDirPath + File.separator + data.getId() + ".jpg";
            if (FileUtils.isFileExist(fileName)) {
                // Loading is shown here because download, which normally shows it, is skipped on
                // this path.
                showLoading();
                applyWallpaper(fileName, type);
            } else {
                String tempFile = StoragePaths.getDirPath(13) + PhoneUtil.getMd5(data.getLink()) + ".jpg";
                download(tempFile, data, new WallpaperHelper.DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        updateProgress(progress);
                    }

                    @Override
                    public void onFailure() {
                        // A failed download only hides the loading view; unlike saveToAlbum, no
                        // toast is shown.
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String file) {
                        // Loading stays visible here: applyWallpaper switches the view to
                        // showApplying, and the SetCallback hides it on either outcome.
                        applyWallpaper(file, type);
                    }
                });
            }
        }
    }

    private void showLoading() {
        WallpaperPreviewView view = getView();
        if (view != null) {
            view.showLoading();
        }
    }

    private void updateProgress(int progress) {
        WallpaperPreviewView view = getView();
        if (view != null) {
            view.updateProgress(progress);
        }
    }

    private void applyWallpaper(String file, int type) {
        WallpaperPreviewView view = getView();
        if (view != null) {
            view.showApplying();
        }
        model.applyWallpaper(file, type, new WallpaperHelper.SetCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                ToastUtil.show("设置成功");
                MobclickAgent.onEvent(RingDDApp.getContext(), "set_photo_wallpaper", "success");
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show("设置失败");
                MobclickAgent.onEvent(RingDDApp.getContext(), "set_photo_wallpaper", "fail");
            }
        });
    }

    /**
     * 隐藏进度条
     */
    private void hideLoading() {
        WallpaperPreviewView view = getView();
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * Showing loading before the request means every download starts with the loading view up, so
     * progress updates have something to update.
     */
    private void download(String filePath, WallpaperData data, WallpaperHelper.DownloadCallback callback) {
        showLoading();
        model.downloadWallpaper(filePath, data.getLink(), callback);
    }

    void saveToAlbum(WallpaperData data) {
        // Null data is ignored without any message.
        if (data == null) {
            return;
        }
        String fileName = storageRoot + File.separator + cameraDirPath + File.separator + data.getId() + ".jpg";
        download(fileName, data, new WallpaperHelper.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                updateProgress(progress);
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtil.show("下载失败，请稍后重试");
            }

            @Override
            public void onSuccess(String file) {
                hideLoading();
                PhoneUtil.scanFile(file);
                ToastUtil.show(albumSavedMessage);
            }
        });
    }

    interface WallpaperPreviewView extends MvpView {
        void updateProgress(int progress);

        void showLoading();

        void hideLoading();

        void showApplying();
    }
}
