/*
 * Immutable holder of one background music slot: the track URI and three millisecond values
 * (start, duration and cut start), which fromInterval copies from a BgmInterval.
 */
package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.project.BgmInterval;

/**
 * Bgm position slot.
 */
public class BgmSlot {
    public final String bgmUri;
    public final int startTimeMs;
    public final int cutStartMs;
    public final int durationMs;

    public static BgmSlot fromInterval(BgmInterval interval) {
        return new BgmSlot(interval.getStartTimeMs(),
                    interval.getDurationMs(),
                    interval.getCutStartMs(),
                    interval.getUri());
    }

    /**
     * The argument order differs from the field order: cut start comes third, before the URI.
     */
    public BgmSlot(int startTimeMs, int durationMs, int cutStartTimeMs, String bgmUri) {
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.cutStartMs = cutStartTimeMs;
        this.bgmUri = bgmUri;
    }
}
