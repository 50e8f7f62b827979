package android.app.wallpaper;

/**
 * Host fix, not a stand-in: Robolectric 4.18.1's own ShadowWallpaperManager names this SDK 36 type in
 * its fields and method signatures, and the SDK 35 android-all that runs the app lacks it, so
 * WallpaperManager could not even load (Robolectric issue 11520: a build tool usually puts the newer
 * compile SDK on the test class path). This empty type only lets the shadow's signatures resolve;
 * nothing makes one on SDK 35, and Robolectric's WallpaperManager does all the work.
 */
public final class WallpaperDescription {
}
