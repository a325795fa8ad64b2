package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.HashSet;
import java.util.Set;

/**
 * Get Image/Video metadata for Event highlight creation.
 */
public class EventLocalMetadataGetter extends LocalMetadataGetter{

    /**
     * This is passed as the sort order so each query yields only the top row in descending order.
     */
    private static final String SORT_ORDER = " DESC LIMIT 1";

    /**
     * Get latest datetaken in the given range.
     * @param from last queried time
     * @param to current time
     * @return latest datetaken. Return 0 if there are no photo nor video.
     */
    public long getLatestDatetaken(Context context, long from, long to) {
        // A null where adds no condition beyond the from/to range.
        String where = null;

        Set<PhotoData> photos = new HashSet<PhotoData>();
        Set<VideoData> videos = new HashSet<VideoData>();

        getPhotoMeta(context, from, to, where, SORT_ORDER, photos);
        getVideoMeta(context, from, to, where, SORT_ORDER, videos);

        return getLatestDatetaken(context, photos, videos);
    }

    long getLatestDatetaken(Context context, Set<PhotoData> photos, Set<VideoData> videos) {
        // Starting at 0 makes empty sets return 0, and items with a takenDate of 0 or less never
        // win.
        long latestDatetaken = 0;
        for (PhotoData photo: photos) {
            if (photo.takenDate > latestDatetaken) {
                latestDatetaken = photo.takenDate;
            }
        }
        for (VideoData video: videos) {
            if (video.takenDate > latestDatetaken) {
                latestDatetaken = video.takenDate;
            }
        }

        return latestDatetaken;
    }
}
