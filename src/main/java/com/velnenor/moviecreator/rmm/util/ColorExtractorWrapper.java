/*
 * Picks one representative RGB color from a bitmap with the support Palette library, falling back
 * to white.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

import java.util.List;

public class ColorExtractorWrapper{
    private static final Target[] PRIORITY = {
            Target.VIBRANT,
            Target.LIGHT_VIBRANT,
            Target.DARK_VIBRANT,
            Target.LIGHT_MUTED,
            Target.MUTED,
            Target.DARK_MUTED
    };

    /**
     * Palette generation runs synchronously on the calling thread. The first non-null swatch in
     * PRIORITY order wins; if none of the six targets matched, the first generated swatch is used,
     * and a bitmap with no swatches gives Color.WHITE.
     */
    public static int extract(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch;
        for (Target target : PRIORITY) {
            swatch = palette.getSwatchForTarget(target);
            if (swatch != null) {
                // Use the first available color in priority order.
                return swatch.getRgb();
            }
        }
        List<Palette.Swatch> swatches = palette.getSwatches();
        if (swatches.size() > 0) {
            // Use a first extracted color.
            return swatches.get(0).getRgb();
        }
        return Color.WHITE;
    }
}
