package com.mivorio.dev623845.app660126;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 uses four bytes per pixel, so a 1080x1920 photo decodes to about 8.3 MB.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
