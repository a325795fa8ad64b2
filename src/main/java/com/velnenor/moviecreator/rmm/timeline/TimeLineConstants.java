/*
 * Thumbnail extraction sizes, visible only inside this package.
 */
package com.velnenor.moviecreator.rmm.timeline;

class TimeLineConstants {
    /**
     * Thumbnail extract sizes
     */
    public static final int THUMBNAIL_WIDTH = 960;
    /**
     * 960 by 540 gives 16:9.
     */
    public static final int THUMBNAIL_HEIGHT = 540;
}
