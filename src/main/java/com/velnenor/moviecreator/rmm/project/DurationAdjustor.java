package com.velnenor.moviecreator.rmm.project;

import com.velnenor.moviecreator.rmm.highlight.PickedVideo;

/**
 * Fits a picked video segment to a requested length.
 */
public class DurationAdjustor {
    /**
     * Longer requests try, in order: extend the end, move the start back and keep the end, then
     * start at 0. Returns null if the source is shorter than the request. Source 10000, segment
     * 8000-9000, duration 3000: 11000 is too long, so the result is 6000-9000.
     */
    public static PickedVideo adjust(PickedVideo pv, int duration) {
        int difference = duration - (pv.endMs - pv.startMs);
        if (difference > 0) {
            // The strict comparison sends a segment that would end exactly at the source end to
            // the next case.
            if (pv.startMs + duration < pv.sourceDurationMs) {
                // A longer interval totally fits in the video.
                return new PickedVideo(pv.takenDate(), pv.sourceDurationMs, pv.uri, pv.data,
                        pv.startMs, pv.startMs + duration,
                        pv.source, pv.sourceExtra);
            }
            if (pv.endMs - duration >= 0) {
                // A longer interval fits in the video when ending where the original ended.
                return new PickedVideo(pv.takenDate(), pv.sourceDurationMs, pv.uri, pv.data,
                        pv.endMs - duration, pv.endMs,
                        pv.source, pv.sourceExtra);
            }
            if (pv.sourceDurationMs >= duration) {
                // A longer interval fits in the video from the very beginning.
                return new PickedVideo(pv.takenDate(), pv.sourceDurationMs, pv.uri, pv.data,
                        0, duration,
                        pv.source, pv.sourceExtra);
            }

            // The video is too short.
            return null;
        }
        if (difference == 0) {
            // The PickedVideo interval fits perfectly.
            return pv;
        }
        // The difference is less than 0 and lets the PickedVideo interval start where it did but
        // ends earlier.
        return new PickedVideo(pv.takenDate(), pv.sourceDurationMs, pv.uri, pv.data,
                pv.startMs, pv.startMs + duration,
                pv.source, pv.sourceExtra);
    }
}
