/*
 * Routes screen starts through one static call, which hands the intent to the given activity
 * unchanged.
 */
package com.mivorio.dev623845.app660126;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {
    private Navigator() {}

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
