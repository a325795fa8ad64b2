package com.velnenor.moviecreator.rmm.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Centralized utility class that provides unit converter of pixel dimension.
 *
 */
public class Dimensions {

    /**
     * This utility class shall be initialized when the application startup.
     *
     * @param context Context
     */
    public static void initialize(Context context) {
        // Call this before any conversion. Until then all densities are 0 and every converter
        // returns 0.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        sDensity = displayMetrics.density;
        sScaledDensity = displayMetrics.scaledDensity;
        float scale = 1.0f;
        if (configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            // Example: smallest width 411 dp gives scale 411/360 ≈ 1.142. With density 3.0,
            // sExpandedDensity is ≈ 3.425, so wp(10) = ceil(34.25) = 35 px. If the smallest width
            // is undefined, wp equals dp.
            scale = configuration.smallestScreenWidthDp / (float)REFERENCE_SCREEN_WIDTH;
        }
        sExpandedDensity = sDensity * scale;
    }

    //==============================================================================================
    // Private
    //==============================================================================================

    private static final int REFERENCE_SCREEN_WIDTH = 360;  // in dp

    private static float sDensity;
    private static float sScaledDensity;
    private static float sExpandedDensity;

    private Dimensions() { }

    //==============================================================================================
    // Public
    //==============================================================================================

    /**
     * Returns without conversion.
     *
     * @param px Pixel
     * @return Pixel
     */
    public static int px(float px) {
        // Rounds up, toward positive infinity: px(2.1) = 3 and px(-2.1) = -2.
        return (int)Math.ceil(px);
    }

    /**
     * Returns without conversion.
     *
     * @param px Pixel
     * @return Pixel
     */
    public static int pxOffset(float px) {
        // Rounds down, for offsets: pxOffset(2.1) = 2 and pxOffset(-2.1) = -3.
        return (int)Math.floor(px);
    }

    /**
     * Converts to pixel based on dp(display pixel).
     *
     * @param dp Dp
     * @return Pixel
     */
    public static int dp(float dp) {
        return px(sDensity * dp);
    }

    /**
     * Converts to pixel based on dp(display pixel).
     *
     * @param dp Dp
     * @return Pixel
     */
    public static int dpOffset(float dp) {
        return pxOffset(sDensity * dp);
    }

    /**
     * Converts to pixel based on sp(scale independent pixel).
     *
     * @param sp Sp
     * @return Pixel
     */
    public static int sp(float sp) {
        return px(sScaledDensity * sp);
    }

    /**
     * Converts to pixel based on sp(scale independent pixel).
     *
     * @param sp Sp
     * @return Pixel
     */
    public static int spOffset(float sp) {
        return pxOffset(sScaledDensity * sp);
    }

    /**
     * Converts to pixel based on the difference from reference screen width.
     *
     * @param wp Wp
     * @return Pixel
     */
    public static int wp(float wp) {
        return px(sExpandedDensity * wp);
    }

    /**
     * Converts to pixel based on the difference from reference screen width.
     *
     * @param wp Wp
     * @return Pixel
     */
    public static int wpOffset(float wp) {
        return pxOffset(sExpandedDensity * wp);
    }

}
