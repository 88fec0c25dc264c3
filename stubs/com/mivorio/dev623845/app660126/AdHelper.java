/*
 * Stand-in for the ad service, which is not part of this build. It takes the app's calls and
 * shows no ad: each ad place is left empty and hidden.
 */
package com.mivorio.dev623845.app660126;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
    private AdHelper() {}

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    public static void notifyActivityCreated() {
        // No ad service to tell.
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    public static void displayBanner(Activity activity, LinearLayout adLayout,
            AdConfig.AdPlacement placement) {
        hide(adLayout);
    }

    private static void hide(LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
