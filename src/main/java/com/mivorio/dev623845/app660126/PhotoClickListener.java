package com.mivorio.dev623845.app660126;

/**
 * Receives taps on the photo index's thumbnails.
 */
public interface PhotoClickListener {
    void openPhotoDetail(int position);
}
