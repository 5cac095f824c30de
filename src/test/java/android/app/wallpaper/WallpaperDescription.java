package android.app.wallpaper;

/**
 * Empty stand-in for a class of a newer SDK: Robolectric 4.18.1's wallpaper shadow names it, and
 * SDK 35 lacks it, so without it WallpaperManager fails to load in the tests.
 */
public final class WallpaperDescription {
}
