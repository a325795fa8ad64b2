package com.velnenor.utility.graphics;

import android.graphics.Bitmap;

/**
 * Helpers for {@link Bitmap}.
 */
public class Bitmaps {

    private Bitmaps() {
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its short side fits in the short
     * side of the resolution and its long side in the long side. The source is kept as it is.
     *
     * @return the source if it fits already, else a new scaled bitmap.
     */
    public static Bitmap resize(Bitmap src, Resolution resolution) {
        int shortSide = Math.min(src.getWidth(), src.getHeight());
        int longSide = Math.max(src.getWidth(), src.getHeight());
        float scale = Math.min((float) resolution.sw / shortSide, (float) resolution.lw / longSide);
        if (scale >= 1f) {
            return src;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
