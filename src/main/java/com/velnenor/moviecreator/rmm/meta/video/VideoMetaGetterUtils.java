package com.velnenor.moviecreator.rmm.meta.video;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for video meta getters.
 */
public class VideoMetaGetterUtils {

    /**
     * Static helpers only; no instances.
     */
    private VideoMetaGetterUtils() {
    }

    /**
     * Gets the video duration (in ms).
     * @param context
     * @param video video file uri.
     * @return duration in ms.
     */
    public static int getVideoDurationMs(Context context, Uri video) {
        VideoMeta meta = getVideoMeta(context, video);
        // Returns 0 when no metadata is found, which callers cannot tell apart from a zero-length
        // video.
        return meta != null ? meta.durationMs : 0;
    }

    /**
     * Get video durations for a set of video uris.
     * @param context
     * @param videos The videos.
     * @return a map from uri (in string format) to duration (ms), for all given video uris.
     */
    public static Map<String, Integer> getVideoDurations(Context context, List<Uri> videos) {
        // Keys are VideoMeta.uri. URIs without metadata get no entry in the map.
        Map<String, Integer> durations = new HashMap<String, Integer>();
        Set<VideoMeta> allMetas = new VideoMetaGetter().getMeta(context, videos);
        Iterator<VideoMeta> metaIterator = allMetas.iterator();
        while (metaIterator.hasNext()) {
            final VideoMeta current = metaIterator.next();
            durations.put(current.uri, current.durationMs);
        }
        return durations;
    }

    /**
     * Gets the video meta for a single uri.
     * @param context
     * @param video video file uri.
     * @return the video meta.
     */
    public static VideoMeta getVideoMeta(Context context, Uri video) {
        List<Uri> toBeScanned = new ArrayList<Uri>();
        toBeScanned.add(video);
        Set<VideoMeta> metas = new VideoMetaGetter().getMeta(context, toBeScanned);
        // A single input URI matches at most one row, so taking the first element of the unordered
        // set is enough. Returns null when nothing matches.
        return metas.size() > 0 ? metas.iterator().next() : null;
    }

}
