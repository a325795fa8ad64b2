/*
 * Computes a 9:16 project thumbnail size once from the display's real size, capping the short side
 * at 1080, and caches it for the whole process.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.graphics.Rect;

/**
 * Have the size of project thumbnail.
 */

public class PrjThumbSize {

    private static final int PRJ_THUMB_SHORT_SIDE = 1080;

    private static PrjThumbSize sInstance = null;

    public final int shortSide;
    public final int longSide;

    private PrjThumbSize(Context context) {
        Rect displaySize = SystemUtil.getDisplayRealSize(context);
        // For example, 1440×3040 gives 1080 and 1920, and 720×1280 gives 720 and 1280.
        shortSide = Math.min(Math.min(displaySize.right, displaySize.bottom), PRJ_THUMB_SHORT_SIDE);
        longSide = shortSide * 16 / 9;
    }

    public static synchronized PrjThumbSize getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrjThumbSize(context);
        }
        return sInstance;
    }
}
