package com.velnenor.utility.graphics;

/**
 * Each constant holds its sides in pixels regardless of orientation: QVGA is 240 by 320.
 */
public enum Resolution {
    QVGA(240, 320);

    /** Short side in pixels. */
    public final int sw;
    /** Long side in pixels. */
    public final int lw;

    private Resolution(int sw, int lw) {
        this.sw = sw;
        this.lw = lw;
    }
}
