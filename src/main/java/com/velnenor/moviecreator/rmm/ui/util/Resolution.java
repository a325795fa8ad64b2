/*
 * Pairs a smaller side sw with a larger side lw; QVGA gives 240 and 320.
 */
package com.velnenor.moviecreator.rmm.ui.util;

public enum Resolution {
    QVGA(240, 320);

    public final int sw;
    public final int lw;

    Resolution(int smallWidth, int largeWidth) {
        this.sw = smallWidth;
        this.lw = largeWidth;
    }
}
