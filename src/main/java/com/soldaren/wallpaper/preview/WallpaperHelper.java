/*
 * Downloads a wallpaper image to a local file and sets a file as the system wallpaper.
 * downloadWallpaper reports through DownloadCallback and skips the network when the target file
 * already exists. applyWallpaper decodes the file on a ThreadUtils thread and crops and scales it
 * to the screen's aspect ratio. It then sets the result with WallpaperManager and posts
 * SetCallback results to the main handler. TARGET_LOCK, TARGET_HOME and TARGET_BOTH choose the
 * screens, and the WallpaperTarget annotation limits target arguments to them at compile time.
 */
package com.soldaren.wallpaper.preview;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.ToastUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class WallpaperHelper {
    /**
     * Values 1, 2 and 3 for lock, home and both. TARGET_BOTH is also what every version before N
     * uses.
     */
    public static final int TARGET_LOCK = 1;
    public static final int TARGET_HOME = 2;
    public static final int TARGET_BOTH = 3;

    @IntDef({TARGET_LOCK, TARGET_HOME, TARGET_BOTH})
    @Retention(RetentionPolicy.SOURCE)
    @interface WallpaperTarget {}

    /**
     * callback must be non-null, since every path calls it. An empty url or filename fails at
     * once. An existing file at filename succeeds at once without downloading. With no network, a
     * toast is shown and the call fails.
     */
    void downloadWallpaper(final String filename, final String url, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)) {
            callback.onFailure();
            return;
        }
        if (FileUtils.fileExists(filename)) {
            callback.onSuccess(filename);
            return;
        }
        if (!PhoneUtil.isNetworkAvailable()) {
            ToastUtil.show("网络异常，请检查网络");
            callback.onFailure();
            return;
        }
        // setPath with false treats filename as the file path rather than a directory. Progress is
        // delivered at most 300 times over the download.
        FileDownloader.getImpl()
         .create(url)
         .setPath(filename, false)
         .setCallbackProgressTimes(300)
         .setMinIntervalUpdateSpeed(400)
         .setListener(new FileDownloadSampleListener() {
             @Override
             protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                 super.progress(task, soFarBytes, totalBytes);
                 int progress = 0;
                 // An unknown total of 0 reports 0. Otherwise, for example, 1,500,000 of 3,000,000
                 // bytes gives (int)(0.5 * 100) = 50. The float math avoids overflowing int when
                 // multiplying by 100.
                 if (totalBytes != 0) {
                     progress = (int) ((float)soFarBytes/(totalBytes * 1.0f) * 100);
                 }
                 callback.onProgress(progress);
             }

             @Override
             protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                 super.error(task, e);
                 callback.onFailure();
             }

             @Override
             protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                 super.completed(task);
                 callback.onSuccess(filename);
             }
         })
         .start();
    }

    /**
     * Unlike downloadWallpaper, callback may be null here. A missing file fails at once on the
     * calling thread; all later results are posted to the main thread.
     */
    void applyWallpaper(final String filePath, @WallpaperTarget final int target, final SetCallback callback) {
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding and cropping run off the main thread because both allocate full-size
                // bitmaps.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                Bitmap adoptedBitmap = cropToScreen(bitmap);
                try {
                    WallpaperManager manager = WallpaperManager.getInstance(RingDDApp.getContext());
                    manager.suggestDesiredDimensions(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    // Per-screen flags exist only from API 24. TARGET_BOTH, and every older
                    // version, use the single-argument setBitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && target != TARGET_BOTH) {
                        // A null crop hint uses the whole bitmap, and true allows the wallpaper to
                        // be backed up.
                        manager.setBitmap(adoptedBitmap, null, true, target == TARGET_HOME ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK);
                    }else {
                        manager.setBitmap(adoptedBitmap);
                    }
                    if (callback != null) {
                        RingDDApp.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        RingDDApp.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });

                    }
                } finally {
                    // Both bitmaps are recycled whatever the outcome. createBitmap may return the
                    // source itself, and recycling an already recycled bitmap has no effect.
                    if (adoptedBitmap != null) {
                        adoptedBitmap.recycle();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });

    }

    /**
     * Cuts the centered region whose height-to-width ratio matches the screen, then scales it so
     * its limiting side equals the screen's. For example, with a 1080x1920 screen (ratio 1.778)
     * and a 1000x2000 image (ratio 2.0), the image is taller. So scale = 1080/1000 = 1.08,
     * cropHeight = (int)(1000 * 1.778) = 1777, and y = (2000 - 1777)/2 = 111, giving about
     * 1080x1919 after scaling. A null bitmap returns null.
     */
    private Bitmap cropToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            int screenHeight = ScreenUtils.getScreenHeight();
            int screenWidth = ScreenUtils.getScreenWidth();
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            float screenRatio = (float) screenHeight / (1.0f * screenWidth);
            float bitmapRatio = ((float) bitmapHeight) / (1.0f * bitmapWidth);
            float scale;
            int cropWidth = bitmapWidth;
            int cropHeight = bitmapHeight;
            if (bitmapRatio > screenRatio) {
                scale = (float) screenWidth / (1.0f * bitmapWidth);
                cropHeight = (int) (bitmapWidth * screenRatio);
            } else {
                scale = (float) screenHeight / (bitmapHeight * 1.0f);
                cropWidth = (int) (bitmapHeight / screenRatio);
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // A negative difference is clamped to 0 so the offset never starts outside the bitmap.
            int x = ((bitmapWidth - cropWidth) <= 0 ? 0 : bitmapWidth - cropWidth)/2;
            int y = ((bitmapHeight - cropHeight) <= 0 ? 0 : bitmapHeight - cropHeight)/2;
            return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight, matrix, true);
        } catch (Exception e) {
            // Any exception yields null rather than propagating.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Results of downloadWallpaper. onSuccess receives the local file path, and onProgress
     * receives a 0 to 100 percentage.
     */
    interface DownloadCallback {
        void onProgress(int progress);
        void onSuccess(String filename);
        void onFailure();
    }

    /**
     * Results of applyWallpaper, delivered on the main thread except when the file is missing.
     */
    interface SetCallback {
        void onSuccess();
        void onFailure();
    }
}
