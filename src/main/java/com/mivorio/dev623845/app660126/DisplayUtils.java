package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/**
 * Screen measures used to lay out grids.
 */
public final class DisplayUtils {
    /** The width, in dp, that grid items are designed for: a phone held upright. */
    private static final float REFERENCE_WIDTH_DP = 360f;

    private DisplayUtils() {}

    /**
     * @return true on a large or extra large screen
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return the reference width in pixels
     */
    public static int getReferenceWidth(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFERENCE_WIDTH_DP,
                context.getResources().getDisplayMetrics());
    }
}
