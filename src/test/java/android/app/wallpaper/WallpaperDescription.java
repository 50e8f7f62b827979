package android.app.wallpaper;

/**
 * Host setup, not app code: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in
 * its method signatures, and SDK 35's android-all lacks it, so every WallpaperManager call failed
 * with NoClassDefFoundError. Nothing of the SDK 35 host uses it; the shadow only needs it to load.
 */
public final class WallpaperDescription {
}
