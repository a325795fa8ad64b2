/*
 * A frame that can block touches: while the guard flag is set, onTouchEvent consumes any touch its
 * children leave unhandled, so the touch goes no further; while the flag is clear, it returns
 * false and the touch passes on.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class EffectGuardView extends FrameLayout {

    private boolean mIsGuard = false;

    public EffectGuardView(Context context) {
        super(context);
    }

    public EffectGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectGuardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsGuard;
    }

    public void setIsNeedGuard(boolean isGuard) {
        mIsGuard = isGuard;
    }

}
