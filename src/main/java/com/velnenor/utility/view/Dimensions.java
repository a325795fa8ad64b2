package com.velnenor.utility.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Helper class for dimensions and dp/sp usage, mainly to prevent loads of float-casts and floats
 * in source code and methods.
 *
 * This will initialize a few values on the static singleton which will be re-usable and does not
 * have to be re-created each time the context is changed.
 */
public class Dimensions {

    /**
     * The reference screen-width in DP. This value is used to calculate the
     * approximate {@link #wp(float)}
     */
    private static final int REFERENCE_SCREEN_WIDTH = 360;

    /**
     * These stay 0 until initialize() runs; every conversion made before that returns 0.
     */
    private static float sDensity;
    private static float sScaledDensity;
    private static float sExpandedDensity;

    /**
     * Initializes this class' statics.
     * @param context The context to use
     */
    public static void initialize(Context context) {
        // Values are read only once; after a change in font scale or screen size, initialize() has
        // to be called again, or conversions keep the old factors.
        final Resources res = context.getResources();
        final Configuration config = res.getConfiguration();
        final DisplayMetrics dm = res.getDisplayMetrics();
        sDensity = dm.density;
        sScaledDensity = dm.scaledDensity;
        float multiplier = 1f;
        // When the smallest width is undefined, the multiplier stays 1 and wp gives the same
        // result as dp.
        if (config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            // The float cast keeps the fraction. Example: 600 / 360f ≈ 1.667, while integer
            // division would give 1. With a density of 2, the expanded density is about 3.333, so
            // wp(10) ≈ 33.3 and rounds up to 34 px.
            multiplier = config.smallestScreenWidthDp / (float) REFERENCE_SCREEN_WIDTH;
        }
        sExpandedDensity = sDensity * multiplier;
    }

    /**
     * Private (static) constructor. No instances needed.
     */
    private Dimensions() { }

    /**
     * Converts <strong>Pixels</strong> to <strong>pixels</strong> (pixels to pixels, lol).
     * @param px A pixel value float
     * @return The number of px represented as an int
     */
    public static int px(float px) {
        // Rounds up, so small positive sizes never collapse to 0 px: 0.3 becomes 1, and -0.3
        // becomes 0.
        return (int) Math.ceil(px);
    }

    /**
     * Converts <strong>Pixels</strong> to <strong>pixels</strong> (pixels to pixels, lol).
     * @param px A pixel value float
     * @return The number of px represented as an int
     */
    public static int pxOffset(float px) {
        // Rounds down for offsets: 2.7 becomes 2, and -2.3 becomes -3.
        return (int) Math.floor(px);
    }

    /**
     * Converts <strong>DP</strong> to <strong>pixels</strong>.
     * @param dp A dp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int dp(float dp) {
        return px(dp * sDensity);
    }

    /**
     * Converts <strong>DP</strong> to <strong>pixels</strong>.
     * @param dp A dp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int dpOffset(float dp) {
        return pxOffset(dp * sDensity);
    }

    /**
     * Converts <strong>SP</strong> to <strong>pixels</strong>.
     * @param sp A sp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int sp(float sp) {
        return px(sp * sScaledDensity);
    }

    /**
     * Converts <strong>SP</strong> to <strong>pixels</strong>.
     * @param sp A sp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int spOffset(float sp) {
        return pxOffset(sp * sScaledDensity);
    }

    /**
     * Converts <strong>WP</strong> (dp scaled by the smallest screen width relative to the
     * reference width) to <strong>pixels</strong>.
     * @param wp A wp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int wp(float wp) {
        return px(wp * sExpandedDensity);
    }

    /**
     * Converts <strong>WP</strong> (dp scaled by the smallest screen width relative to the
     * reference width) to <strong>pixels</strong>.
     * @param wp A wp value float
     * @return The number of px represented as an <strong>int</strong>.
     */
    public static int wpOffset(float wp) {
        return pxOffset(wp * sExpandedDensity);
    }

}
