/*
 * A TextureView registers itself as its own surface listener, opens camera 0 once its surface is
 * available and releases that camera when the surface is destroyed.
 */
package com.soldaren.ringtone.show.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;

/**
 * @desription 摄像头预览 View
 */

public class CameraPreviewView extends TextureView implements
        TextureView.SurfaceTextureListener {
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    /**
     * Every constructor chains into the three-argument one, so the listener is registered however
     * the view is created.
     */
    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListener();
    }

    private void setupListener() {
        setSurfaceTextureListener(this);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Camera.open throws a RuntimeException if the camera cannot be opened, and it runs on
        // each new surface.
        camera = Camera.open(0);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The null check covers a destroy without a successful open. Clearing the field lets a
        // later surface open the camera again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
