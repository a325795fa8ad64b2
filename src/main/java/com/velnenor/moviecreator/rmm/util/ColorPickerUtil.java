/*
 * Picks a UI color from a bitmap's Palette and can reduce any color to one of twelve fixed
 * representative colors chosen by hue. colorPick tries six swatch targets in a fixed order, then
 * falls back to the first generated swatch, and returns -1 for a null bitmap or an empty palette.
 * changePickedColorHSV converts the color to HSV, keeps only the hue and looks up the matching
 * HueSection, whose colors are computed once when the enum loads.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

import java.util.List;

/**
 * Color picker utility.
 */
public class ColorPickerUtil {

    /**
     * Search order for extract: the first target that has a swatch wins, so vibrant swatches are
     * always preferred over muted ones.
     */
    private static final Target[] PRIORITY = new Target[] {
            Target.VIBRANT,
            Target.LIGHT_VIBRANT,
            Target.DARK_VIBRANT,
            Target.LIGHT_MUTED,
            Target.MUTED,
            Target.DARK_MUTED
    };

    /**
     * Picks the color for UI from the bitmap.
     *
     * @param bitmap Bitmap image.
     * @return Color for UI, or -1 if none.
     */
    public static int colorPick(Bitmap bitmap) {
        return bitmap != null ? extract(bitmap) : -1;
    }

    /**
     * Change picked color to representative color.
     *
     * @param pickColor Color picked from bitmap.
     * @return Representative color.
     */
    public static int changePickedColorHSV(int pickColor) {

        float[] hsv = new float[3];
        // colorToHSV puts hue in degrees (0 to 360) in hsv[0]; saturation and value are ignored
        // below.
        Color.colorToHSV(pickColor, hsv);

        float hue = hsv[0];
        return getColorFromHue(hue);
    }

    private static int getColorFromHue(float hue) {

        // Section 1 is the default and covers hues from 0 to 20 inclusive. Upper bounds are
        // inclusive, so hue 45 maps to section 2 and 45.5 maps to section 3.
        HueSection section = HueSection.HUE_SECTION_1;
        if (20.0 < hue && hue <= 45.0) {
            section = HueSection.HUE_SECTION_2;
        } else if (45.0 < hue && hue <= 70.0) {
            section = HueSection.HUE_SECTION_3;
        } else if (70.0 < hue && hue <= 100.0) {
            section = HueSection.HUE_SECTION_4;
        } else if (100.0 < hue && hue <= 150.0) {
            section = HueSection.HUE_SECTION_5;
        } else if (150.0 < hue && hue <= 180.0) {
            section = HueSection.HUE_SECTION_6;
        } else if (180.0 < hue && hue <= 210.0) {
            section = HueSection.HUE_SECTION_7;
        } else if (210.0 < hue && hue <= 260.0) {
            section = HueSection.HUE_SECTION_8;
        } else if (260.0 < hue && hue <= 275.0) {
            section = HueSection.HUE_SECTION_9;
        } else if (275.0 < hue && hue <= 310.0) {
            section = HueSection.HUE_SECTION_10;
        } else if (310.0 < hue && hue <= 330.0) {
            section = HueSection.HUE_SECTION_11;
        } else if (330.0 < hue && hue <= 360.0) {
            section = HueSection.HUE_SECTION_12;
        }

        return section.getColor();
    }

    private static int extract(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        for (Target target : PRIORITY) {
            Palette.Swatch swatch = palette.getSwatchForTarget(target);
            if (swatch != null) {
                return swatch.getRgb();
            }
        }

        // Used only when none of the six targets matched.
        List<Palette.Swatch> swatches = palette.getSwatches();
        if (swatches.size() > 0) {
            return swatches.get(0).getRgb();
        }

        return -1;
    }

    private enum HueSection {

        HUE_SECTION_1(5, 85, 80),
        HUE_SECTION_2(30, 60, 65),
        HUE_SECTION_3(60, 100, 70),
        HUE_SECTION_4(90, 75, 65),
        HUE_SECTION_5(145, 100, 70),
        HUE_SECTION_6(170, 55, 60),
        HUE_SECTION_7(205, 100, 80),
        HUE_SECTION_8(225, 85, 85),
        HUE_SECTION_9(265, 75, 85),
        HUE_SECTION_10(295, 70, 75),
        HUE_SECTION_11(330, 60, 100),
        HUE_SECTION_12(350, 80, 100),
        ;

        private int mColor;

        /**
         * Saturation and value are given as percentages and scaled to the 0 to 1 range HSVToColor
         * expects; for example, (5, 85, 80) becomes {5, 0.85, 0.80}.
         */
        HueSection(int hue, int saturation, int value) {
            float[] hsv = new float[3];
            hsv[0] = hue;
            hsv[1] = saturation / 100f;
            hsv[2] = value / 100f;
            mColor = Color.HSVToColor(hsv);
        }

        private int getColor() {
            return mColor;
        }
    }
}
