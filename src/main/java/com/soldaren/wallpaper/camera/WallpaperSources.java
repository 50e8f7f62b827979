package com.soldaren.wallpaper.camera;

/**
 * Hands out the parser for the wallpaper list responses.
 */
public class WallpaperSources {

    public static ResponseParser createSource() {
        return new WallpaperListParser();
    }
}
