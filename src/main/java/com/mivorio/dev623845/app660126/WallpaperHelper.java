package com.mivorio.dev623845.app660126;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the device's ways of setting a wallpaper.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {}

    /**
     * @return true when an app takes images through ACTION_ATTACH_DATA ("Set as")
     */
    public static boolean isChooserSupported() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return hasActivityFor(intent);
    }

    /**
     * @return true when the device has a wallpaper picker
     */
    public static boolean hasWallpaperPicker() {
        return hasActivityFor(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean hasActivityFor(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
