/*
 * Video metadata type that can carry an optional cut start, fixed at construction. A cutStartMs of
 * -1 means no hint and leaves getCutHint() null; any other value, even another negative one,
 * creates a CutHint.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaFetcher;

class UserClusterVideo extends VideoData {

    private final CutHint mCutHint;
    public UserClusterVideo(long takenDate, int durationMs, String uri, String data, VideoMetaFetcher metaFetcher, int cutStartMs) {
        this(takenDate, durationMs, uri, data, metaFetcher, cutStartMs, null, null);
    }
    public UserClusterVideo(long takenDate, int durationMs, String uri, String data, VideoMetaFetcher metaFetcher, int cutStartMs, String source, String sourceExtra) {
        super(takenDate, durationMs, uri, data, metaFetcher, source, sourceExtra);
        if (cutStartMs != -1) {
            mCutHint = new CutHint(cutStartMs);
        } else {
            mCutHint = null;
        }
    }

    /**
     * Null when built with -1; UserClusterVideoCutPicker sends such videos to random cut picking.
     */
    public CutHint getCutHint() {
        return mCutHint;
    }

    public static class CutHint {

        public final int cutStartMs;

        /**
         * The constructor is private, so only UserClusterVideo creates hints.
         */
        private CutHint(int cutStartMs) {
            this.cutStartMs = cutStartMs;
        }

        @Override
        public String toString() {
            return "cutStartMs:" + cutStartMs;
        }
    }
}
