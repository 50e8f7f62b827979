package com.soldaren.wallpaper.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Collections;

/**
 * The back camera, whose preview makes the screen look see-through: open, show on a surface,
 * release.
 */
public class CameraProxy {

    private final Context context;
    private Camera camera;
    private int cameraId = -1;

    public CameraProxy(Context context) {
        this.context = context;
    }

    /**
     * Throws when there is no back camera or it can't be opened.
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("no back camera");
        }
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation((info.orientation - getDisplayDegrees() + 360) % 360);
    }

    private int getDisplayDegrees() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager == null ? Surface.ROTATION_0 : manager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void setPreviewTexture(SurfaceTexture texture) throws IOException {
        camera.setPreviewTexture(texture);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Focuses on the area around a point of a view of the given size.
     */
    public void focusAt(int x, int y, int viewWidth, int viewHeight) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() <= 0) {
            return;
        }
        // Focus areas run from -1000 to 1000 across the preview.
        int centerX = x * 2000 / viewWidth - 1000;
        int centerY = y * 2000 / viewHeight - 1000;
        Rect area = new Rect(clamp(centerX - 100), clamp(centerY - 100), clamp(centerX + 100), clamp(centerY + 100));
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.cancelAutoFocus();
        camera.setParameters(parameters);
        camera.autoFocus(null);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * One zoom step in or out, within the camera's range.
     */
    public void zoom(boolean in) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom() + (in ? 1 : -1);
        if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
