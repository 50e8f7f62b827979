package com.soldaren.wallpaper;

import android.service.wallpaper.WallpaperService;

import com.soldaren.wallpaper.engine.CameraWallpaperEngine;

/**
 * The transparent wallpaper: the back camera's preview.
 */
public class CameraWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new CameraWallpaperEngine(this);
    }
}
