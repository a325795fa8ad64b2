package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.highlight.PickedVideo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator implementation to sort {@link PickedVideo}
 * by shooting date and time of the target, then by start position.
 */
public class DateOrderVideoComparator implements Comparator<PickedVideo>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(PickedVideo l, PickedVideo r) {
        // Entries with the same shooting date fall back to their start position, so they keep a
        // stable, predictable order.
        int res = doCompare(l.takenDate(), r.takenDate());
        if (res == 0) {
            res = doCompare(l.startMs, r.startMs);
        }
        return res;
    }

    /**
     * Compares without subtracting, so large long differences cannot overflow an int result.
     */
    private int doCompare(long l, long r) {
        return l > r ? 1 : l == r ? 0 : -1;
    }
}
