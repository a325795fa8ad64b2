/*
 * Eases progress along a half cosine from 0 to 1 after clamping t to [0, 1]; t = 0.5 gives 0.5.
 */
package com.velnenor.moviecreator.rmm.effects;

import android.animation.TimeInterpolator;

/**
 * @hide
 */
class CommonTransitionInterpolator implements TimeInterpolator {
    static private final double PI = Math.PI;

    @Override
    public float getInterpolation(float t) {
        t = Math.max(t, 0);
        t = Math.min(t, 1);

        return (float) (Math.cos(PI * (t + 1)) / 2.0) + 0.5f;
    }
}
