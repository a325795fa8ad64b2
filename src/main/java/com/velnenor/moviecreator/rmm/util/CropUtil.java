package com.velnenor.moviecreator.rmm.util;

import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.logdog.Dog;

/**
 * Utilities for crop and focus logic.
 */
public class CropUtil {

    /**
     * The focus point is grown into the full-size crop for the output aspect, centred on that
     * point where the image bounds allow.
     */
    public static Rect getDefaultCrop(int width, int height, int degree, int outWidth,
            int outHeight) {
        Rect crop = getDefaultFocus(width, height, degree, outWidth, outHeight);
        inflateFocus(width, height, degree, outWidth, outHeight, crop);
        return crop;
    }

    /**
     * @param width the full width of the image (pre rotation) in pixels
     * @param height the full height of the image (pre rotation) in pixels
     * @param degree the current rotation applied to the image
     * @param outWidth the desired aspect ratio on the final (rotated) crop
     * @param outHeight
     * @return The suggested default mFocus point for the supplied states
     */
    public static Rect getDefaultFocus(int width, int height,
                                       int degree, int outWidth, int outHeight) {
        // Square outputs sit 20% from the leading edge and others 30%. For 90 and 270 the output
        // aspect is swapped and the fraction moves to the horizontal axis. Any degree other than
        // 0, 90 or 180 is handled as 270.
        float posFraction = outWidth == outHeight ? 0.2f : 0.3f;
        if (degree == 0) {
            return getDefaultFocus(width, height, outWidth, outHeight, 0.5f, posFraction);
        } else if (degree == 90) {
            return getDefaultFocus(width, height, outHeight, outWidth, posFraction, 0.5f);
        } else if (degree == 180) {
            return getDefaultFocus(width, height, outWidth, outHeight, 0.5f, 1 - posFraction);
        } else {
            return getDefaultFocus(width, height, outHeight, outWidth, 1 - posFraction, 0.5f);
        }
    }

    /**
     * Example: a 4000x3000 image with a 16:9 output and vertical position 0.3. The input (1.33) is
     * narrower than the target (1.78), so the crop is 4000x2250. It is shifted down (3000 - 2250)
     * * 0.3 = 225 to (0,225,4000,2475), then reduced to the point (2000,1350).
     */
    private static Rect getDefaultFocus(int width, int height, int outWidth, int outHeight,
                                        float horizontalPos, float verticalPos) {
        Rect focus = new Rect();

        // Grab default crop relative to the input image.
        float arTarget = outWidth / (float) outHeight;
        float arInput = width / (float) height;
        if (arInput > arTarget) {
            focus.bottom = height;
            focus.right = Math.round(height * arTarget);
            focus.offset((int) ((width - focus.right) * horizontalPos), 0);
        } else if (arInput < arTarget) {
            focus.right = width;
            focus.bottom = Math.round(width * (outHeight / (float) outWidth));
            focus.offset(0, (int) ((height - focus.bottom) * verticalPos));
        } else {
            focus.bottom = height;
            focus.right = width;
        }

        // Reduce the focus area to its center point.
        focus.set(focus.centerX(), focus.centerY(),
                focus.centerX(), focus.centerY());
        return focus;
    }

    /**
     * Make sure the supplied {@param focus} is big enough to handle the maximum zoom bounds for
     * the supplied image state
     *
     * @param width the full width of the image (pre rotation) in pixels
     * @param height the full height of the image (pre rotation) in pixels
     * @param degree the current rotation applied to the image
     * @param outWidth the desired aspect ratio on the final (rotated) crop
     * @param outHeight
     * @param focus The point / fixed crop Rect to inflate to the correct size for the supplied
     *              settings
     */
    public static void inflateFocus(int width, int height,
                                    int degree, int outWidth, int outHeight, Rect focus) {
        // Start by flipping the aspect ratio if the image is rotated in 90 deg steps.
        if (degree % 180 != 0) {
            // XOR swap of the two ints, so 16x9 becomes 9x16.
            outWidth ^= outHeight;
            outHeight ^= outWidth;
            outWidth ^= outHeight;
        }

        // Grab default crop relative to the input image.
        float arTarget = outWidth / (float) outHeight;
        float arInput = width / (float) height;

        // Keep the center to properly support off-center auto selection
        int x = focus.centerX();
        int y = focus.centerY();

        // Always reset the rect to grow it in all directions that is not already
        // touching the edge.
        focus.setEmpty();
        if (arInput > arTarget) {
            // Image is wider than the aspect ratio, so fill up to the bottom/top.
            focus.bottom = height;
            focus.right = Math.round(focus.bottom * arTarget);

            // Center on the x-position.
            focus.offset(x - focus.centerX(), 0);

            // Keep inside respective view bounds
            if (focus.left < 0) {
                focus.offset(-focus.left, 0);
            } else if (focus.right > width) {
                focus.offset(width - focus.right, 0);
            }

        } else if (arInput < arTarget) {
            // Image is narrower than the aspect ratio, so fill up to left/right.
            focus.right = width;
            focus.bottom = Math.round(focus.right * (outHeight / (float) outWidth));

            // Center on the y-position.
            focus.offset(0, y - focus.centerY());

            // Keep inside respective view bounds
            if (focus.top < 0) {
                focus.offset(0, -focus.top);
            } else if (focus.bottom > height) {
                focus.offset(0, height - focus.bottom);
            }

        } else {
            focus.bottom = height;
            focus.right = width;
        }
    }

    /**
     * @return the supplied {@code rect}, given relative to the non-rotated {@code iw} x
     * {@code ih} image, as it would look if the image was rotated by {@code degree}, scaled to
     * {@code dw} x {@code dh}
     */
    public static Rect getNonOrientationBasedRect(float iw, float ih, int degree,
            Rect rect, float dw, float dh) {
        float x1 = rect.left;
        float y1 = rect.top;
        float x2 = rect.right;
        float y2 = rect.bottom;

        // Translate the aspect ratio to the currently rotated window.
        float sx = dw / iw;
        float sy = dh / ih;

        if (degree % 180 != 0) {
            sx = dw / ih;
            sy = dh / iw;
        }

        if (degree == 90) {
            float y1Prime = x1;
            float x1Prime = ih - (y2);
            float y2Prime = (x2  - x1) + y1Prime;
            float x2Prime = (y2 - y1) + x1Prime;
            x1 = x1Prime; y1 = y1Prime;
            x2 = x2Prime; y2 = y2Prime;
        } else if (degree == 270) {
            float y1Prime = iw - (x2);
            float x1Prime = y1;
            float y2Prime = (x2  - x1) + y1Prime;
            float x2Prime = (y2 - y1) + x1Prime;
            x1 = x1Prime; y1 = y1Prime;
            x2 = x2Prime; y2 = y2Prime;
        } else if (degree == 180) {
            float x1Prime = iw - x2;
            float y1Prime = ih - (y2);
            float x2Prime = (x2 - x1) + x1Prime;
            float y2Prime = (y2 - y1) + y1Prime;
            x1 = x1Prime; y1 = y1Prime;
            x2 = x2Prime; y2 = y2Prime;
        }
        Rect outRect = new Rect((int) (x1 * sx), (int) (y1 * sy),
                (int) (x2 * sx), (int) (y2 * sy));

        Dog.d("UTIL").arg("sw", iw).arg("sh", ih).arg("orientation", degree)
                .arg("focus", rect).arg("dw", dw).arg("dh", dh).res(outRect).pet();

        return outRect;
    }

}
