/*
 * Test-only shim for the Robolectric host, not app code. Robolectric 4.18.1's
 * ShadowWallpaperManager names this API 36 type in its method signatures, and the SDK 35
 * android-all jar lacks it, so WallpaperManager cannot load without it. The shadow uses it only
 * on API 36 paths, which SDK 35 never takes, so the class needs no members.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
