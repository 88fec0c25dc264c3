package com.mivorio.dev623845.app660126;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

/**
 * The app's identity, and the app-info items of the dashboard's options menu.
 */
public final class AppInfo {
    private AppInfo() {}

    /**
     * @return the app's Linux user id
     */
    public static int getAppId(Context context) {
        return context.getApplicationInfo().uid;
    }

    /**
     * Handles the items of dashboard_options_menu.
     *
     * @return false for an item that is not one of them
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.about) {
            return false;
        }
        String version;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
        return true;
    }
}
