package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

/**
 * Helper class to get meta data of videos.
 *
 */
class SomcVideoMetaGetter {
    /**
     * Gets meta data of a video.
     * @param context android context
     * @param videoId id of video to fetch meta data from
     * @return meta data - null when no meta data
     */
    static byte[] getSomcVideoMeta(Context context, long videoId) {
        // Returns null for every videoId, so callers always get the no-meta-data case.
        return null;
    }
}
