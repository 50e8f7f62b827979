/*
 * Live-wallpaper engine that shows the camera preview as the wallpaper, working through
 * CameraProxy. The camera is opened and bound to the engine's surface when the surface is created.
 * It is released when the surface is destroyed or the screen turns off. Its preview is stopped and
 * restarted as the wallpaper's visibility changes. A CameraManager availability callback retries
 * the start after a failed open, and the pendingStart flag puts off a full reopen until the next
 * visible moment when the user unlocks while the wallpaper is hidden.
 */
package com.soldaren.wallpaper.engine;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.soldaren.wallpaper.camera.CameraProxy;
import com.soldaren.wallpaper.camera.WallpaperLog;

import java.io.IOException;

/**
 * 系统相机壁纸引擎
 *
 */

public class CameraWallpaperEngine extends BaseWallpaperEngine {

    private static final String TAG = "CameraWallpaperEngine";


    private CameraProxy camera;

    public CameraWallpaperEngine(WallpaperService service) {
        super(service);
        // Created once here and never replaced, so every method works on the same proxy, including
        // the calls that open and release the camera.
        camera = new CameraProxy(service);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        WallpaperLog.debug(TAG, "onCreate: ");
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        // The base call registers the screen-lock receiver, because this engine returns true from
        // wantsScreenLockEvents.
        super.onSurfaceCreated(holder);
        WallpaperLog.debug(TAG, "onSurfaceCreated: ");
        // 注册需要的Callback
        registerCameraCallback();

        // Runs after the availability callback is registered. If the open below fails and
        // previewing stays false, the next report that a camera is available triggers another
        // attempt.
        startCameraPreview();
    }

    /**
     * 开启预览
     */
    private void startCameraPreview() {
        WallpaperLog.debug(TAG, "startCameraPreview: ");

        SurfaceHolder surfaceHolder = getSurfaceHolder();
        // Without a surface there is nothing to show the preview on, so the camera is left closed.
        if (surfaceHolder == null) {
            return;
        }

        if (camera != null) {
            try {
                WallpaperLog.debug(TAG, "startCameraPreview: open camera ");
                // 打开相机
                camera.openCamera();
                // Set only here and in the failure branch below; the availability callback reads
                // it to decide whether to retry.
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
                WallpaperLog.error(TAG, "startCameraPreview: open camera error msg - " + e.getMessage());
                previewing = false;
                // A failed open releases whatever the proxy holds and skips binding the surface.
                stopCameraPreview();
                return;
            }
            try {
                WallpaperLog.debug(TAG, "startCameraPreview: setPreviewDisplay");
                // 设置预览
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
                // A display error is only logged; the code still goes on to start the preview.
                Log.e(TAG, "startCameraPreview: set preview error msg - " + e.getMessage());
            }
            // When the wallpaper is hidden, the camera stays open and bound but the preview waits;
            // onVisibilityChanged starts it once the wallpaper shows.
            if (isVisible()) {
                try {
                    WallpaperLog.debug(TAG, "startCameraPreview: startPreview");
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    WallpaperLog.error(TAG, "startCameraPreview : error msg - " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        WallpaperLog.debug(TAG, "onSurfaceChanged: ");
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        WallpaperLog.debug(TAG, "onSurfaceDestroyed: ");
        unregisterCameraCallback();

        // The availability callback is removed before the camera is released, so availability
        // changes during teardown no longer start a preview.
        stopCameraPreview();
    }

    /**
     * 停止预览
     */
    private void stopCameraPreview() {
        WallpaperLog.debug(TAG, "stopCameraPreview: ");
        if (camera != null) {
            camera.releaseCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WallpaperLog.debug(TAG, "onDestroy: ");
    }

    /**
     * Set by onScreenOpen when the user unlocks while the wallpaper is hidden. It is cleared by
     * onScreenLock, or when the next visible change uses it. While set, it tells
     * onVisibilityChanged to reopen the camera rather than just resume the preview.
     */
    private boolean pendingStart;

    @Override
    public void onVisibilityChanged(boolean b) {
        /*
         * 当Visibility发生改变时可以根据
         * b的值判断是否需要启动/暂停预览
         */
        WallpaperLog.debug(TAG, "onVisibilityChanged: " + b);
        try {
            if (b) {
                // Example: the screen turns off and the camera is released. The user then unlocks
                // while an app covers the wallpaper, so pendingStart becomes true. Going back to
                // the home screen later makes the wallpaper visible and takes this branch, which
                // does a full open instead of a plain resume.
                if (pendingStart) {
                    pendingStart = false;
                    WallpaperLog.debug(TAG, "onVisibilityChanged: first open screen");
                    startCameraPreview();
                } else {
                    camera.startPreview();
                }
            } else {
                camera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WallpaperLog.error(TAG, "onVisibilityChanged: stop or start preview error - " + e.getMessage());
            // Any error while resuming or pausing falls back to releasing the camera and running
            // the full start sequence again.
            stopCameraPreview();
            startCameraPreview();
        }

    }

    private CameraManager.AvailabilityCallback cameraCallback;

    private boolean previewing = false;

    /**
     * 注册相机打开的回调，避免出现相机被占用导致壁纸无法启动
     */
    private void registerCameraCallback() {
        // 判断API版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 创建回调实例
            cameraCallback = new CameraManager.AvailabilityCallback() {

                @Override
                public void onCameraAvailable(String cameraId) {
                    super.onCameraAvailable(cameraId);

                    WallpaperLog.debug(TAG, "onCameraAvailable : camera id - " + cameraId);
                    // Only retries while no open has succeeded; once previewing is true, these
                    // reports are ignored.
                    if (!previewing) {
                        WallpaperLog.debug(TAG, "onCameraAvailable: start camera preview !");
                        startCameraPreview();
                    }
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    WallpaperLog.debug(TAG, "onCameraUnavailable : camera id - " + cameraId);
                }
            };
            // 获取相机管理类实例
            CameraManager cameraManager = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
            // 获取主线程的Handler
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // 注册回调，以便监听相机的可用性
            cameraManager.registerAvailabilityCallback(cameraCallback, mainHandler);
        }
    }

    @Override
    public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
        super.onSurfaceRedrawNeeded(holder);
        WallpaperLog.debug(TAG, "onSurfaceRedrawNeeded : ");
    }

    /**
     * 取消注册相机回调
     */
    private void unregisterCameraCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraCallback != null) {
            CameraManager cameraManager = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
            // 取消注册
            cameraManager.unregisterAvailabilityCallback(cameraCallback);
            cameraCallback = null;
        }
    }

    @Override
    protected void onScreenLock() {
        super.onScreenLock();
        WallpaperLog.debug(TAG, "onScreenLock: ");
        // The camera is fully released when the screen turns off, not just paused, and any
        // deferred start is dropped.
        stopCameraPreview();

        pendingStart = false;
    }

    @Override
    protected void onScreenUnlock() {
        super.onScreenUnlock();
        WallpaperLog.debug(TAG, "onScreenUnlock: ");
    }

    @Override
    protected void onScreenOpen() {
        super.onScreenOpen();
        WallpaperLog.debug(TAG, "onScreenOpen: ");
        // If the wallpaper is already visible at unlock, the camera is reopened at once; otherwise
        // the reopen is put off through pendingStart.
        if (isVisible()) {
            startCameraPreview();
        } else {
            pendingStart = true;
        }
    }

    @Override
    protected boolean wantsScreenLockEvents() {
        return true;
    }
}
