package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Facts about the device's display.
 */
public final class DeviceInfo {
    private DeviceInfo() {}

    /**
     * @return the bits per pixel of the default display
     */
    public static int getColorDepth() {
        WindowManager wm = (WindowManager) MivorioApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(wm.getDefaultDisplay().getPixelFormat(), info);
        return info.bitsPerPixel;
    }
}
