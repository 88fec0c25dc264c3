package com.mivorio.dev623845.app660126;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

/**
 * Checks of what the device allows, and the app's own share intent.
 */
public final class DeviceCheck {
    private DeviceCheck() {}

    /**
     * @return true when the device has no wallpaper or this user may not set it
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wm = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
    }

    /**
     * @return a chooser for sending a text that recommends this app
     */
    public static Intent createShareIntent(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.share_app_text, appName, activity.getPackageName()));
        return Intent.createChooser(intent, activity.getString(R.string.share_using));
    }
}
