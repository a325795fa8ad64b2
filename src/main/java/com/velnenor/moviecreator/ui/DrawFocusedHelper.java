package com.velnenor.moviecreator.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.velnenor.moviecreator.lib.R;

/**
 * Helper class for drawing the focus of the View that does not have FOCUSED state.
 *
 */
public final class DrawFocusedHelper {

    /**
     * Creates new instance.
     */
    private DrawFocusedHelper() {
    }

    /**
     * Built on the first call and shared by every later caller, so colour and width come from the
     * first caller's resources.
     */
    private static Paint sBorderPaint = null;

    /**
     * Drawes a border to indicate that the View has focus.
     * The border is drawn in the entire View.
     *
     * @param canvas The View's canvas.
     * @param caller The caller View.
     */
    public static void drawFocused(Canvas canvas, View caller) {
        if (sBorderPaint == null) {
            Paint borderPaint = new Paint();
            Resources resources = caller.getContext().getResources();
            borderPaint.setColor(resources.getColor(R.color.actionbar_button_focus_border_color));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(resources.getDimensionPixelSize(
                    R.dimen.actionbar_button_focus_border_width));
            sBorderPaint = borderPaint;
        }
        // A stroke is centred on the rectangle's edge, so half of the border width lies outside
        // the view's bounds.
        canvas.drawRect(
                0, 0,
                caller.getWidth(),
                caller.getHeight(),
                sBorderPaint);
    }
}
