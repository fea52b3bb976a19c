/*
 * Makes an ImageDecoder put its decoded bitmap in software memory instead of leaving the allocator
 * to the default.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class ImageDecoderCompat {
    private ImageDecoderCompat() {
    }

    // A software bitmap can be compressed and recycled on the io thread, which a hardware bitmap can't.
    public static void configure(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
