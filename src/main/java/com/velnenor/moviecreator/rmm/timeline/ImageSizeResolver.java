/*
 * Computes pixel sizes for images from the device's real display size, with the short side capped
 * at 640 and the long side at 1280. Each static getter builds one resolver per size category on
 * first use, under the class lock, and keeps it for the life of the process, so the first Context
 * passed fixes the base for all later calls. FixedLongSide treats base as the longer edge and
 * derives the other edge at 9:16. FixedHeight keeps the height at base and scales the width.
 * Callers read width and height from the same resolver for a given Orientation.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Calculates image size relative to the current screen
 * resolution.
 */
public abstract class ImageSizeResolver {

    // Thumbnail maximum sizes
    private static final int MAX_BASE_SIZE_SHORT = 640;
    /**
     * The short cap bounds the half, quarter, thumbnail and editor bases; the long cap bounds only
     * the full size.
     */
    private static final int MAX_BASE_SIZE_LONG = 1280;

    /**
     * Pixel length the subclasses scale from; it is set once at construction.
     */
    public final int base;

    private ImageSizeResolver(final int basesize) {
        base = basesize;
    }

    private static int getShortSide(final Context context) {
        // Screen size should not be limited by the NavigationBar
        final Rect displaySize = SystemUtil.getDisplayRealSize(context);

        // Uses the smaller of the display's right and bottom edges, then clamps it. For example, a
        // 1080x1920 display gives min(1080, 640) = 640.
        return Math.min(Math.min(displaySize.right, displaySize.bottom), MAX_BASE_SIZE_SHORT);
    }

    private static int getLongSide(final Context context) {
        // Screen size should not be limited by the NavigationBar
        final Rect displaySize = SystemUtil.getDisplayRealSize(context);

        // Uses the larger edge, clamped to 1280. A 1080x1920 display gives min(1920, 1280) = 1280.
        return Math.min(Math.max(displaySize.right, displaySize.bottom), MAX_BASE_SIZE_LONG);
    }

    /**
     * Each cache stays null until its getter first runs and is never reset here, so a later change
     * in display size is not picked up.
     */
    private static ImageSizeResolver sHalfSize;
    private static ImageSizeResolver sQuarterSize;
    private static ImageSizeResolver sThumbnailSize;
    private static ImageSizeResolver sFullSize;
    private static ImageSizeResolver sEditorSize;

    public static synchronized ImageSizeResolver getHalfSize(final Context context) {
        if (sHalfSize == null) {
            // The cast truncates: a short side of 500 gives 250, and the capped 640 gives 320.
            sHalfSize = new FixedLongSide((int) (getShortSide(context) * 0.5f));
        }
        return sHalfSize;
    }

    public static synchronized ImageSizeResolver getQuarterSize(final Context context) {
        if (sQuarterSize == null) {
            sQuarterSize = new FixedLongSide((int) (getShortSide(context) * 0.25f));
        }
        return sQuarterSize;
    }

    public static synchronized ImageSizeResolver getThumbnailSize(final Context context) {
        if (sThumbnailSize == null) {
            sThumbnailSize = new FixedLongSide(getShortSide(context));
        }
        return sThumbnailSize;
    }

    public static synchronized ImageSizeResolver getFullSize(final Context context) {
        if (sFullSize == null) {
            sFullSize = new FixedLongSide(getLongSide(context));
        }
        return sFullSize;
    }

    public static synchronized ImageSizeResolver getEditorSize(final Context context) {
        if (sEditorSize == null) {
            // With FixedHeight, a landscape width grows past the short side. A base of 640 gives a
            // width of 640*16/9 = 1137 after integer division.
            sEditorSize = new FixedHeight(getShortSide(context));
        }
        return sEditorSize;
    }

    public abstract int getWidth(final Orientation orientation);

    public abstract int getHeight(final Orientation orientation);

    private static class FixedHeight extends ImageSizeResolver {

        private FixedHeight(final int baseSize) {
            super(baseSize);
        }

        @Override
        public int getWidth(final Orientation orientation) {
            if (orientation == Orientation.PORTRAIT) {
                // Multiplying before dividing keeps integer precision: 640*9/16 = 360.
                return base * 9 / 16;
            } else if (orientation == Orientation.LANDSCAPE) {
                return base * 16 / 9;
            } else {
                return base;
            }
        }

        @Override
        public int getHeight(final Orientation orientation) {
            if (orientation == Orientation.PORTRAIT) {
                return base;
            } else if (orientation == Orientation.LANDSCAPE) {
                return base;
            } else {
                return base;
            }
        }
    }

    /**
     * The longer edge always equals base: portrait narrows the width to 9/16 of it, landscape
     * lowers the height to 9/16, and any other orientation yields a base-by-base square.
     */
    private static class FixedLongSide extends ImageSizeResolver {

        private FixedLongSide(final int baseSize) {
            super(baseSize);
        }

        @Override
        public int getWidth(final Orientation orientation) {
            if (orientation == Orientation.PORTRAIT) {
                return base * 9 / 16;
            } else if (orientation == Orientation.LANDSCAPE) {
                return base;
            } else {
                return base;
            }
        }

        @Override
        public int getHeight(final Orientation orientation) {
            if (orientation == Orientation.PORTRAIT) {
                return base;
            } else if (orientation == Orientation.LANDSCAPE) {
                return base * 9 / 16;
            } else {
                return base;
            }
        }
    }

}
