/*
 * A VideoIntervalImpl variant that produces a VideoThumbnailInputSource in place of a plain video
 * source. Trimming and effect handling are inherited unchanged.
 */
package com.velnenor.moviecreator.rmm.renderer.project;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;
import com.velnenor.moviecreator.rmm.renderer.VideoInputSource;
import com.velnenor.moviecreator.rmm.renderer.VideoThumbnailInputSource;

public class VideoThumbnailIntervalImpl extends VideoIntervalImpl {

    public VideoThumbnailIntervalImpl(Context context, int duration,
            String contentUri, int cutStart) {
        // The data argument is always null for thumbnail intervals.
        super(context, duration, contentUri, null, cutStart);
    }

    @Override
    protected VideoInputSource createVideoInputSource(Context context, Uri contentUri,
            TrimInterval interval) {
        // Receives the same trim window that VideoIntervalImpl computed from the cut start and
        // duration.
        return new VideoThumbnailInputSource(context, contentUri, interval);
    }

}
