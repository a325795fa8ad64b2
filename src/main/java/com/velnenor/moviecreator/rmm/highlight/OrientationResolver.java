/*
 * Picks a highlight movie orientation from the aspect ratios of picked contents. getOrientation
 * yields portrait, landscape or square, and square is returned unchanged. Otherwise, when the
 * ultra-wide preference allows it, countUltraWideContents counts the contents at least as extreme
 * as the ultra-wide ratio for that orientation, and shouldUseUltraWideAspectRation may switch to
 * the ultra-wide variant. Contents with a negative rotation or a non-positive width or height are
 * skipped in both passes.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.Collection;

class OrientationResolver {

    private static final double SQUARE = 1.0;
    private static final double PORT = 9.0/16.0;
    private static final double LAND = 16.0/9.0;
    private static final double ULTRA_WIDE_PORT = 9.0/21.0;
    private static final double ULTRA_WIDE_LAND = 21.0/9.0;
    /**
     * Cube-root exponent for the cut-offs: portrait needs a mean at or below (9/16)^(1/3), about
     * 0.826, and landscape needs one at or above (16/9)^(1/3), about 1.211.
     */
    private static final double THRESHOLD = 1.0/3.0;
    private static final int PERCENTAGE = 20;
    private static final int BORDER_ULTRA_WIDE_CONTENT = 3;

    public static Orientation getHighlightMovieOrientation(Context context, Collection<PickedContent> contentList) {

        Orientation orientation = getOrientation(context, contentList);

        if (orientation == Orientation.SQUARE) {
            return orientation;
        }

        if (!PreferenceDataUtil.isUltraWideAvailable(context)) {
            return orientation;
        }

        int ultraWideContentCount = countUltraWideContents(context, contentList, orientation);
        if (shouldUseUltraWideAspectRation(ultraWideContentCount)) {
            switch (orientation) {
                case PORTRAIT:
                    orientation = Orientation.ULTRA_WIDE_PORT;
                    break;
                case LANDSCAPE:
                    orientation = Orientation.ULTRA_WIDE_LAND;
                    break;
                default:
                    /* Nothing to do */
            }
        }

        return orientation;
    }

    @VisibleForTesting
    static Orientation getOrientation(Context context, Collection<PickedContent> contentList) {
        int count = 0;
        double sum = 0;

        for (PickedContent content : contentList) {
            int rotation = content.getRotation(context);
            double width = content.getWidth(context);
            double height = content.getHeight(context);

            if (rotation > -1 && width > 0 && height > 0) {
                // A rotation of 90 or 270 swaps the sides, so 1920 by 1080 at 90 gives 0.5625.
                // Clamping to the 9:16 to 16:9 range keeps one extreme panorama from outweighing
                // the rest.
                double ratio = (rotation % 180) == 0 ? width / height : height / width;
                sum += Math.log(Math.max(Math.min(ratio, LAND), PORT));
                count++;
            }
        }

        // No content had a usable size and rotation, so landscape is the fallback.
        if (count <= 0) {
            return Orientation.LANDSCAPE;
        }

        // Geometric mean of the clamped ratios: three 16:9 contents and one 9:16 give
        // (16/9)^(1/2), about 1.333, hence landscape, while one of each gives 1.0, hence square.
        double geometricAverage = Math.exp(sum / count);

        if (geometricAverage < SQUARE && geometricAverage <= Math.pow(PORT, THRESHOLD)) {
            return Orientation.PORTRAIT;
        } else if (geometricAverage > SQUARE && geometricAverage >= Math.pow(LAND, THRESHOLD)) {
            return Orientation.LANDSCAPE;
        } else {
            return Orientation.SQUARE;
        }
    }

    @VisibleForTesting
    static int countUltraWideContents(Context context, Collection<PickedContent> contentList, Orientation orientation) {
        int count = 0;

        for (PickedContent content : contentList) {
            int rotation = content.getRotation(context);
            double width = content.getWidth(context);
            double height = content.getHeight(context);

            if (rotation > -1 && width > 0 && height > 0) {
                double contentAspectRatio;
                contentAspectRatio = (rotation % 180) == 0 ? width / height : height / width;

                // Ratios are not clamped here, and a square orientation never adds to the count.
                if (orientation == Orientation.LANDSCAPE && contentAspectRatio >= ULTRA_WIDE_LAND ||
                        orientation == Orientation.PORTRAIT && contentAspectRatio <= ULTRA_WIDE_PORT) {
                    count += 1;
                }
            }
        }

        return count;
    }

    private static boolean shouldUseUltraWideAspectRation(int ultraWideContentCount) {

        if (BORDER_ULTRA_WIDE_CONTENT <= ultraWideContentCount) {
            return true;
        }

        // With fewer than three ultra-wide contents, the switch happens only when
        // RandomUtil.getRandomInt(100) returns less than 20.
        return PERCENTAGE > RandomUtil.getRandomInt(100);
    }
}
