package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Calculates appropriate frame size for a given orientation.
 */
public abstract class ImageSizeResolver {

    /**
     * Each resolver is built on the first call and kept for the life of the process. Later calls
     * ignore their context, so display changes after that are not reflected.
     */
    private static ImageSizeResolver sHalfSize;
    private static ImageSizeResolver sQuarterSize;
    private static ImageSizeResolver sThumbnailSize;
    private static ImageSizeResolver sFullSize;
    private static ImageSizeResolver sEditorSize;

    private static final int MAX_BASE_SIZE_SHORT = 640;
    /**
     * The long side is capped at 1280.
     */
    private static final int MAX_BASE_SIZE_LONG = MAX_BASE_SIZE_SHORT * 2;

    public final int base;

    private ImageSizeResolver(int base) {
        this.base = base;
    }

    /**
     * Get appropriate short side for a display.
     * <p/>
     * Returns the shorter side of the display, limited to 640 pixels.
     *
     * @param context the context whose display is used.
     * @return length of the short side.
     */
    private static int getShortSide(Context context) {
        // The Rect's right and bottom are taken as the display width and height.
        Rect displaySize = SystemUtil.getDisplayRealSize(context);
        int displayWidth = displaySize.right;
        int displayHeight = displaySize.bottom;
        int shortSide = Math.min(displayWidth, displayHeight);
        shortSide = Math.min(shortSide, MAX_BASE_SIZE_SHORT);
        return shortSide;
    }

    /**
     * Get appropriate long side for a display.
     * <p/>
     * Returns the longer side of the display, limited to 1280 pixels.
     *
     * @param context the context whose display is used.
     * @return length of the long side.
     */
    private static int getLongSide(Context context) {
        Rect displaySize = SystemUtil.getDisplayRealSize(context);
        int displayWidth = displaySize.right;
        int displayHeight = displaySize.bottom;
        int longSide = Math.max(displayWidth, displayHeight);
        longSide = Math.min(longSide, MAX_BASE_SIZE_LONG);
        return longSide;
    }

    /**
     * Get drawable size with a long side of half the short display side.
     * (Size unit is pixels)
     *
     * @param context the context of window.
     */
    public static synchronized ImageSizeResolver getHalfSize(Context context) {
        if (sHalfSize == null) {
            // Example: a 1080x1920 display gives a short side of min(1080, 640) = 640, so the long
            // side here is 320.
            sHalfSize = new FixedLongSide((int) (getShortSide(context) * 0.5f));
        }
        return sHalfSize;
    }

    /**
     * Get drawable size with a long side of a quarter of the short display side.
     * (Size unit is pixels)
     *
     * @param context the context of window.
     */
    public static synchronized ImageSizeResolver getQuarterSize(Context context) {
        if (sQuarterSize == null) {
            // Example: a short side of 640 gives 160.
            sQuarterSize = new FixedLongSide((int) (getShortSide(context) * 0.25f));
        }
        return sQuarterSize;
    }

    /**
     * Get thumbnail drawable size.
     * (Size unit is pixels)
     */
    public static synchronized ImageSizeResolver getThumbnailSize(Context context) {
        if (sThumbnailSize == null) {
            sThumbnailSize = new FixedLongSide(getShortSide(context));
        }
        return sThumbnailSize;
    }

    /**
     * Get drawable size for a big window assumption.
     * (Size unit is pixels)
     */
    public static synchronized ImageSizeResolver getFullSize(Context context) {
        if (sFullSize == null) {
            // This uses the long side instead. Example: 1920 is capped to 1280.
            sFullSize = new FixedLongSide(getLongSide(context));
        }
        return sFullSize;
    }

    /**
     * Get drawable size for an editor.
     * (Size unit is pixels)
     */
    public static synchronized ImageSizeResolver getEditorSize(Context context) {
        if (sEditorSize == null) {
            // The height is fixed and the width follows the ratio. Example: base 640 in landscape
            // gives a width of 640*16/9 = 1137, because integer division truncates.
            sEditorSize = new FixedHeight(getShortSide(context));
        }
        return sEditorSize;
    }

    /**
     * Calculates drawable width.
     */
    public abstract int getWidth(Orientation orientation);

    /**
     * Calculates drawable height.
     */
    public abstract int getHeight(Orientation orientation);

    /**
     * Always same specific height.
     */
    private static class FixedHeight extends ImageSizeResolver {

        /**
         * Height is always base. Width is derived from the orientation's aspect ratio.
         */
        private FixedHeight(int base) {
            super(base);
        }

        @Override
        public int getWidth(Orientation orientation) {
            switch (orientation) {
                case LANDSCAPE:
                    // Multiplying before dividing keeps precision. The result is truncated toward
                    // zero.
                    return (base * 16 / 9); // 16:9
                case ULTRA_WIDE_LAND:
                    return (base * 21 / 9); // 21:9
                case PORTRAIT:
                    return (base * 9 / 16); // 9:16
                case ULTRA_WIDE_PORT:
                    return (base * 9 / 21); // 9:21
                case SQUARE:
                    return base;
                default:
                    // Only reached for an orientation not listed above. A null orientation throws
                    // NullPointerException at the switch.
                    throw new IllegalArgumentException("illegal orientation");
            }
        }

        @Override
        public int getHeight(Orientation orientation) {
            switch (orientation) {
                case LANDSCAPE:
                    return base;
                case ULTRA_WIDE_LAND:
                    return base;
                case PORTRAIT:
                    // Height is short side.
                    return base;
                case ULTRA_WIDE_PORT:
                    return base;
                case SQUARE:
                    return base;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        }
    }

    /**
     * Long side is always the same size.
     */
    private static class FixedLongSide extends ImageSizeResolver {

        /**
         * The long side is always base and the short side is derived. Example: base 640 gives a
         * landscape height of 360 and an ultra-wide height of 640*9/21 = 274.
         */
        private FixedLongSide(int base) {
            super(base);
        }

        @Override
        public int getWidth(Orientation orientation) {
            switch (orientation) {
                case LANDSCAPE:
                    // Width is long side.
                    return base;
                case ULTRA_WIDE_LAND:
                    return base;
                case PORTRAIT:
                    return (base * 9 / 16); // 9:16
                case ULTRA_WIDE_PORT:
                    return (base * 9 / 21); // 9:21
                case SQUARE:
                    return base;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        }

        @Override
        public int getHeight(Orientation orientation) {
            switch (orientation) {
                case LANDSCAPE:
                    return (base * 9 / 16); // 16:9
                case ULTRA_WIDE_LAND:
                    return (base * 9 / 21); // 21:9
                case PORTRAIT:
                    // Height is long side.
                    return base;
                case ULTRA_WIDE_PORT:
                    return base;
                case SQUARE:
                    return base;
                default:
                    throw new IllegalArgumentException("illegal orientation");
            }
        }
    }
}
