/*
 * A FrameLayout that pads itself by the system-window insets that LayoutUtil computes. Each
 * constructor applies the padding right after the superclass constructor, so inflated and
 * code-built instances behave the same.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.util.LayoutUtil;

public class FitSystemWindowsLayout extends FrameLayout {

    public FitSystemWindowsLayout(Context context) {
        super(context);
        applySystemWindowPadding();
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySystemWindowPadding();
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySystemWindowPadding();
    }

    /**
     * Pads by the insets that LayoutUtil works out as margins for the system bars.
     */
    private void applySystemWindowPadding() {
        // The zero-sized layout params serve only to receive four margin values from LayoutUtil.
        ViewGroup.MarginLayoutParams insets = new ViewGroup.MarginLayoutParams(0, 0);
        LayoutUtil.applySystemWindowPadding(getContext(), insets);
        // The margins are read back as padding, so children are laid out inside the system bars.
        setPadding(insets.leftMargin, insets.topMargin, insets.rightMargin, insets.bottomMargin);
    }

}
