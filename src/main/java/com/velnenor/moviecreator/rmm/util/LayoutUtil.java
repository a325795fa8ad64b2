package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velnenor.moviecreator.rmm.R;

/**
 * Static helpers for hit-testing views, reading system bar sizes and adding system bar insets to
 * layout margins.
 */
public class LayoutUtil {

    /**
     * Check whether the coordinate is located under the view area.
     *
     * @param view The {@link View} instance.
     * @param x    X coordinate.
     * @param y    Y coordinate.
     * @return {@code true} if the view overlap with coordinate (x, y).
     */
    public static boolean isTargetViewUnder(View view, float x, float y) {
        Rect rect = new Rect();
        // The rect is filled in global coordinates, so x and y must be global too, not relative to
        // the view.
        view.getGlobalVisibleRect(rect);

        // Every edge is inclusive, so a point exactly on the right or bottom edge counts as
        // inside.
        return ((x >= rect.left) && (x <= rect.right) && (y >= rect.top) && (y <= rect.bottom));
    }

    public static boolean isRtlLayout(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Gets the navigation-bar height in pixels.<br>
     * <br>
     * When a physical capacitive menu key is present, this method returns 0.<br>
     *
     *
     * @param context {@link Context}
     * @return Navigation-bar height in pixels
     */
    public static int getNavigationBarHeight(final Context context) {
        // For the three bar-size getters: getIdentifier returns 0 when the platform has no such
        // dimen, and reading id 0 throws NotFoundException, so the catch supplies the app's own
        // fallback dimen.
        final Resources resources = context.getResources();
        // if device has the capacitive menu key, skip to assign the ID of navigation_bar_height
        if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            try {
                return resources.getDimensionPixelSize(resources.getIdentifier(
                        "navigation_bar_height",
                        "dimen",
                        "android")
                );
            } catch (Resources.NotFoundException e) {
                return resources.getDimensionPixelSize(R.dimen.navigation_bar_margin_bottom);
            }
        }
        // If device has physical menu key, return zero
        return 0;
    }

    /**
     * Gets the status-bar height in pixels.<br>
     * <br>
     * When a physical capacitive menu key is present, this method returns 0.<br>
     *
     *
     * @param context {@link Context}
     * @return Status-bar height in pixels
     */
    public static int getStatusBarHeight(final Context context) {
        final Resources resources = context.getResources();
        // if device has the capacitive menu key, skip to assign the ID of status_bar_height
        if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            try {
                return resources.getDimensionPixelSize(resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android")
                );
            } catch (Resources.NotFoundException e) {
                return resources.getDimensionPixelSize(R.dimen.status_bar_margin_top);
            }
        }
        // If device has physical menu key, return zero
        return 0;
    }

    /**
     * Gets the navigation-bar width in pixels.<br>
     * <br>
     * When a physical capacitive menu key is present, this method returns 0.<br>
     *
     *
     * @param context {@link Context}
     * @return Navigation-bar width in pixels
     */
    public static int getNavigationBarWidth(final Context context) {
        final Resources resources = context.getResources();
        // if device has the capacitive menu key, skip to assign the ID of navigation_bar_width
        if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            try {
                return resources.getDimensionPixelSize(resources.getIdentifier(
                        "navigation_bar_width",
                        "dimen",
                        "android")
                );
            } catch (Resources.NotFoundException e) {
                return resources.getDimensionPixelSize(R.dimen.navigation_bar_margin_right);
            }
        }
        // If device has physical menu key, return zero
        return 0;
    }

    /**
     * Returns out navigation bar display width. On phones in landscape layout, it subtracts the
     * navigation bar width from the display width. Otherwise (portrait layout or tablets) this
     * returns the width from getDisplayRealSize unchanged.
     */
    public static int getOutNavBarDisplayWidth(final Context c) {
        // Example: a real width of 1920 and a bar width of 126 give 1794 on a phone in landscape.
        int size = SystemUtil.getDisplayRealSize(c).width();
        int navBarWidth = LayoutUtil.getNavigationBarWidth(c);
        if (!SystemUtil.isTablet(c) && SystemUtil.isLandScape(c)) {
            size -= navBarWidth;
        }
        return size;
    }

    /**
     * Applies navigation bar Padding to the View, so it does not overlap it.
     *
     *
     * @param context {@link Context}
     * @param params  layout params whose margins are increased
     */
    public static void applySystemWindowPadding(final Context context, final ViewGroup.MarginLayoutParams params) {
        // Margins are added to, not set, so applying this twice to the same params doubles the
        // inset.
        boolean isPortrait = !SystemUtil.isLandScape(context);

        // If we have a Tablet or we are in portrait. Add a bottom margin.
        if (SystemUtil.isTablet((context)) || isPortrait) {
            // The navigation bar is down, so apply just bottom padding.
            params.bottomMargin += LayoutUtil.getNavigationBarHeight(context);
        } else {
            // Otherwise set the margin based.
            WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = window.getDefaultDisplay();
            // Only ROTATION_270 on N_MR1 or later puts the bar on the left; every other landscape
            // case uses the right margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && defaultDisplay.getRotation() == Surface.ROTATION_270) {
                // The navigation bar is in the left, so apply left margin
                params.leftMargin += LayoutUtil.getNavigationBarWidth(context);
            } else {
                // The navigation bar is in the right, so apply a right margin.
                params.rightMargin += LayoutUtil.getNavigationBarWidth(context);
            }
        }
    }

    /**
     * The arrays from getRects are edited in place; nothing is returned.
     */
    public static void reCalculationRectForBidi(TextLayout textLayout1, TextLayout textLayout2) {
        if (textLayout1 == null || textLayout2 == null) {
            return;
        }

        // maxWidth is the largest right edge across both layouts, and it stays 0 if both arrays
        // are empty.
        Rect[] textLayout1PaddingRect = textLayout1.getRects();
        Rect[] textLayout2PaddingRect = textLayout2.getRects();
        int maxWidth = 0;
        for (Rect tempRect : textLayout1PaddingRect) {
            if (maxWidth < tempRect.right) {
                maxWidth = tempRect.right;
            }
        }

        for (Rect tempRect : textLayout2PaddingRect) {
            if (maxWidth < tempRect.right) {
                maxWidth = tempRect.right;
            }
        }

        if (textLayout1.getIsRTLDirection()) {
            for (Rect tempRect : textLayout1PaddingRect) {
                // Only left moves and right stays. Example: left 10, right 60, maxWidth 100 gives
                // left 50.
                tempRect.left = (tempRect.left + maxWidth) - tempRect.right;
            }
        }
        if (textLayout2.getIsRTLDirection()) {
            for (Rect tempRect : textLayout2PaddingRect) {
                tempRect.left = (tempRect.left + maxWidth) - tempRect.right;
            }
        }
    }
}
