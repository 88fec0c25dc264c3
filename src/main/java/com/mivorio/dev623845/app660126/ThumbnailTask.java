package com.mivorio.dev623845.app660126;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail on its view, unless the view has been recycled for another path
 * meanwhile (its tag no longer names this path).
 */
final class ThumbnailTask implements AsyncImageLoader.Callback {
    private final ImageView imageView;
    private final String imagePath;

    ThumbnailTask(ImageView imageView, String imagePath) {
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    @Override
    public void onImageLoaded(BitmapDrawable drawable) {
        if (imagePath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
