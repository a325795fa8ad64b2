/*
 * Picks a landscape, portrait or square orientation for a highlight from the share of picked
 * contents whose displayed shape is portrait. getOrientation asks each content for its rotation
 * and size and counts the portrait ones with isPortrait. It then compares that count, divided by
 * the total number of contents, against the two thresholds.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.project.Orientation;

import java.util.Collection;

public class OrientationJudge {

    /**
     * Ratios at or below this give LANDSCAPE; ratios between the two thresholds give SQUARE.
     */
    private static final float LANDSCAPE_THRESHOLD = 0.4f;

    private static final float PORTRAIT_THRESHOLD = 0.6f;

    /**
     * Decides what the orientation will set for the highlight.
     * @param context
     *            provided context
     * @param pickedContents
     *            the picked contents
     * @return the orientation
     */
    public static Orientation getOrientation(Context context, Collection<PickedContent> pickedContents) {
        Orientation orientation = Orientation.LANDSCAPE;
        int countPortrait = 0;
        int totalSize = pickedContents.size();
        for (PickedContent media : pickedContents) {
            int rotation = media.getRotation(context);
            int width = media.getWidth(context);
            int height = media.getHeight(context);
            // Contents that report -1 for any value are not counted as portrait, but they still
            // add to totalSize, so they pull the ratio toward landscape.
            if (rotation != -1 && width != -1 && height != -1) {
                if (isPortrait(rotation, width, height)) {
                    countPortrait++;
                }
            }
        }

        // With 10 contents, 6 portrait gives 0.6 and PORTRAIT, 5 gives SQUARE, and 4 gives
        // LANDSCAPE. An empty collection gives 0/0, which is NaN; both comparisons are then false,
        // so the result is SQUARE.
        if (((float) countPortrait) / totalSize >= PORTRAIT_THRESHOLD) {
            orientation = Orientation.PORTRAIT;
        } else if (((float) countPortrait) / totalSize <= LANDSCAPE_THRESHOLD) {
            orientation = Orientation.LANDSCAPE;
        } else {
            orientation = Orientation.SQUARE;
        }

        return orientation;
    }

    static boolean isPortrait(int rotation, int width, int height) {
        boolean portrait = false;
        // Java's % keeps the sign, so a rotation such as -90 matches neither branch and is never
        // portrait. Equal width and height counts as portrait in both branches.
        if (rotation % 360 == 0 || rotation % 360 == 180) {
            if (height >= width) {
                portrait = true;
            }
        } else if (rotation % 360 == 90 || rotation % 360 == 270) {
            if (width >= height) {
                portrait = true;
            }
        }
        return portrait;
    }
}
