/*
 * Computes the time line thumbnail sides once, from the real display size, and shares them through
 * a lazily created singleton.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Time line thumbnail size.
 */
class TimeLineThumbSize {

    /**
     * time line thumbnail short side length.
     */
    private static final int THUMBNAIL_SHORT_SIDE = 540;

    private static TimeLineThumbSize sInstance;

    public final int shortSide;
    public final int longSide;

    private TimeLineThumbSize(Context context) {
        Rect displayRect = SystemUtil.getDisplayRealSize(context);
        int screenShortSide = Math.min(displayRect.right, displayRect.bottom);
        // Half the screen's short side, capped at 540; a 1080-pixel short side gives 540, and 720
        // gives 360.
        shortSide =  Math.min(screenShortSide / 2, THUMBNAIL_SHORT_SIDE);
        // 16:9 with integer division: 540 gives 960, and 360 gives 640.
        longSide = shortSide * 16 /9;
    }

    /**
     * Get instance.
     *
     * @param context
     *            The context.
     * @return The instance.
     */
    public static synchronized TimeLineThumbSize getInstance(Context context) {
        // The context of the first call fixes the sizes; later contexts are ignored.
        if (sInstance == null) {
            sInstance = new TimeLineThumbSize(context);
        }
        return sInstance;
    }
}
