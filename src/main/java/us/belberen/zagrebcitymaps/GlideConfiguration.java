package us.belberen.zagrebcitymaps;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Asks Glide to prefer 32-bit ARGB_8888 decoding, keeping full colour and alpha at a
        // higher memory cost per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
