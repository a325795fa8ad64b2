package com.velnenor.moviecreator.rmm.util;

import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * NavigationBarSizeCalculator is a help class to calculate size of navigation bar.
 *
 */
public class NavigationBarSizeCalculator {

    /**
     * Calculate the height of navigation bar in portrait orientation.
     *
     * @param wm WindowManager of application.
     * @return height of navigation bar.
     */
    public static int calcPortrait(WindowManager wm) {
        // getRealSize includes the system decoration and getSize excludes it. For example, a real
        // height of 1920 minus an app height of 1776 gives 144. The result is 0 when no bar takes
        // that axis.
        return getRealDisplaySize(wm).y - getDisplaySize(wm).y;
    }

    /**
     * Calculate the width of navigation bar in landscape orientation.
     *
     * @param wm WindowManager of application.
     * @return width of navigation bar.
     */
    public static int calcLandscape(WindowManager wm) {
        // Same difference on the width, for a bar at the side in landscape.
        return getRealDisplaySize(wm).x - getDisplaySize(wm).x;
    }

    private static Point getRealDisplaySize(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getRealSize(size);
        return size;
    }

    private static Point getDisplaySize(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }
}
