/*
 * A TextureView hosts a camera preview through a CameraProxy. When its surface becomes available
 * it creates a proxy, opens the camera, binds the surface and notifies the PreviewCallback. When
 * the surface is destroyed it releases the camera. Callers start and stop the preview through
 * startPreview and stopPreview, which act only while a proxy exists. With zoom enabled, touches
 * drive the proxy: one finger focuses at the touch point, and two fingers zoom in or out depending
 * on how their spacing changes between move events.
 */
package com.soldaren.ringtone.show.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.soldaren.ringtone.util.LogUtil;
import com.soldaren.wallpaper.camera.CameraProxy;

import java.io.IOException;

/**
 * @desription 相机预览 TextureView
 */

public class CameraTextureView extends TextureView {
    private final String tag = "CameraTextureView";
    /**
     * Kept from onSurfaceTextureAvailable so that the retry in startPreview can bind a new proxy
     * to the same surface.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Null until the surface is available and again after releaseCamera.
     */
    private CameraProxy cameraProxy;
    private PreviewCallback previewCallback;//相机预览回调
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * 缩放相关
     */
    private float lastPinchDistance;
    /**
     * Off by default, so touches fall through to TextureView's default handling.
     */
    private boolean zoomEnabled = false;

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListener();
    }

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The callback fires from onSurfaceTextureAvailable, so it must be set before the surface is
     * created to be heard.
     */
    public void setCameraTextureListener(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    private void setupListener() {
        setSurfaceTextureListener(surfaceListener);
    }

    @Deprecated
    public void setSize(int width, int height) {
        // A negative size throws and zero is accepted. requestLayout asks for a new measure pass
        // with the stored values.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        viewWidth = width;
        viewHeight = height;
        requestLayout();
    }

    public CameraProxy getCameraProxy() {
        return cameraProxy;
    }

    /**
     * 开启相机预览
     */
    public void startPreview() {
        if (cameraProxy != null) {
            // On failure it retries once: it releases the proxy, builds and opens a new one,
            // rebinds the saved surface and starts again. Errors on the second attempt are only
            // printed.
            try {
                cameraProxy.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug(tag, "startPreview : error msg - " + e.getMessage());
                //重试逻辑
                releaseCamera();
                cameraProxy = new CameraProxy(getContext());
                cameraProxy.openCamera();
                try {
                    cameraProxy.setPreviewTexture(surfaceTexture);
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                try {
                    cameraProxy.startPreview();
                } catch (Exception eee) {
                    eee.printStackTrace();
                }

            }
        }
    }

    public void stopPreview() {
        if (cameraProxy != null) {
            try {
                cameraProxy.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug(tag, "stopPreview : error msg - " + e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        // Nulling after release turns later preview calls into no-ops until the next surface
        // creates a proxy.
        if (cameraProxy != null) {
            cameraProxy.releaseCamera();
            cameraProxy = null;
        }
    }

    /**
     * 设置屏幕缩放
     *
     * @param enable 是否允许缩放
     */
    public void setZoomEnabled(boolean enable) {
        zoomEnabled = enable;
    }

    private SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtil.debug(tag, "onSurfaceTextureAvailable: "+Thread.currentThread().getName());
            surfaceTexture = surface;
            // A fresh proxy is made each time a surface appears, to match the release on destroy.
            cameraProxy = new CameraProxy(getContext());
            try {
                // An open failure is only logged and execution still reaches setPreviewTexture.
                // Only an IOException there skips onPreviewReady.
                cameraProxy.openCamera();
            } catch (Exception e) {
                e.getMessage();
                LogUtil.debug(tag, "openCamera: error msg - " + e.getMessage());
            }
            try {
                cameraProxy.setPreviewTexture(surface);
                // Fires only after the texture is bound, so a listener can call startPreview from
                // here.
                if (previewCallback != null) {
                    previewCallback.onPreviewReady();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.debug(tag, "setPreviewTexture: error msg - " + e.getMessage());
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.debug(tag, "onSurfaceTextureDestroyed: ");
            releaseCamera();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() == 1) {
            // Every single-pointer event, moves included, asks the proxy to focus at that view
            // coordinate, passing the view's size as well.
            cameraProxy.focusAt((int) event.getX(), (int) event.getY(), getWidth(), getHeight());
            return true;
        } else {
            // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN matches whichever
            // finger goes down.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastPinchDistance = spacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newPinchDistance = spacing(event);
                    // Spacing that grows from 200 to 230 px zooms in one step, and unchanged
                    // spacing does nothing.
                    if (newPinchDistance > lastPinchDistance) {
                        cameraProxy.zoom(true);
                    } else if (newPinchDistance < lastPinchDistance) {
                        cameraProxy.zoom(false);
                    }
                    lastPinchDistance = newPinchDistance;
                    break;
            }
        }
        // Multi-touch events still go on to default handling after the zoom logic.
        return super.onTouchEvent(event);
    }

    /**
     * 触屏两指间距
     */
    private static float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1: dx 30 and dy 40 give 50. It is called only
        // when at least two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 相机预览回调
     */
    public interface PreviewCallback {
        void onPreviewReady();
    }

}
