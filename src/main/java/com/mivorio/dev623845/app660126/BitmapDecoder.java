package com.mivorio.dev623845.app660126;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sampled down by a power of two, to no less than the requested size.
 */
public final class BitmapDecoder {
    /** The size that images are decoded to; 0 until set. */
    static int targetWidth;
    static int targetHeight;

    private BitmapDecoder() {}

    static boolean isInitialized() {
        return targetWidth > 0 && targetHeight > 0;
    }

    static int getTargetWidth() {
        return targetWidth;
    }

    static int getTargetHeight() {
        return targetHeight;
    }

    /**
     * @return the decoded image, each side no less than the given one (unless the image itself is
     *         smaller), or null if the stream holds no image
     */
    static Bitmap decode(InputStream is, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // Without a positive target the image is decoded whole.
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
