package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * This is a base class of periodical clusters.
 */
abstract class PeriodicalClusterBase extends
        ContentsCluster<PhotoData, VideoData, HighlightCluster> {

    /**
     * Get ranged cluster start date in Calendar from timestamp in millis.
     *
     * @param millis the timestamp.
     * @return ranged cluster start Calendar.
     */
    protected abstract Calendar getFrom(long millis);

    /**
     * Get ranged cluster end date in Calendar from timestamp in millis.
     *
     * @param millis timestamp.
     * @return ranged cluster end Calendar.
     */
    protected abstract Calendar getTo(long millis);

    /**
     * Make HighlightCluster object.
     *
     * @param from cluster start date in millis.
     * @param to cluster end date in millis.
     * @param photos Set of photos.
     * @param videos Set of videos.
     * @param context the Context object.
     * @return HighlightCluster object.
     */
    protected abstract HighlightCluster makeCluster(long from, long to, Set<PhotoData> photos,
            Set<VideoData> videos, Context context);

    /**
     * Matches are removed from "from", which lets the doCluster loop finish.
     */
    private Set<PhotoData> pullPhotosTakenBetween(
            Calendar begin, Calendar end, Set<PhotoData> from) {

        Set<PhotoData> photos = photosTakenBetween(begin, end, from);

        for (PhotoData photo : photos) {
            from.remove(photo);
        }

        return photos;
    }

    private Set<VideoData> pullVideosTakenBetween(
                    Calendar begin, Calendar end, Set<VideoData> from) {
        Set<VideoData> videos = videosTakenBetween(begin, end, from);

        for (VideoData video : videos) {
            from.remove(video);
        }

        return videos;
    }

    @Override
    protected Set<HighlightCluster> doCluster(
            Set<PhotoData> photos, Set<VideoData> videos, Context context) {
        Set<HighlightCluster> periodicalClusters = new HashSet<HighlightCluster>();
        // Working copies, so the caller's sets are not emptied.
        Set<PhotoData> ps = new HashSet<PhotoData>(photos);
        Set<VideoData> vs = new HashSet<VideoData>(videos);

        // Each pass seeds from any remaining item, photos before videos, and removes everything in
        // that item's period. The seed always lies in its own period, so each pass removes at
        // least one item. Empty periods never form clusters, and the order of the clusters is not
        // fixed.
        while (ps.size() > 0 || vs.size() > 0) {
            long dateMillis;

            if (ps.size() > 0) {
                dateMillis = ps.iterator().next().takenDate;
            } else {
                dateMillis = vs.iterator().next().takenDate;
            }

            Calendar begin = getFrom(dateMillis);
            Calendar end = getTo(dateMillis);

            Set<PhotoData> ts1 = pullPhotosTakenBetween(begin, end, ps);
            Set<VideoData> ts2 = pullVideosTakenBetween(begin, end, vs);

            HighlightCluster c =
                    makeCluster(begin.getTimeInMillis(), end.getTimeInMillis(), ts1, ts2, context);

            // If makeCluster returns null, its items are still consumed and are not clustered
            // again.
            if (c != null) {
                periodicalClusters.add(c);
            }
        }

        return periodicalClusters;
    }

    private boolean takenBetween(long millis, Calendar begin, Calendar end) {
        // Both bounds are inclusive, matching getTo returning the period's last millisecond.
        return millis >= begin.getTimeInMillis() && millis <= end.getTimeInMillis();
    }

    private Set<PhotoData> photosTakenBetween(Calendar begin, Calendar end, Set<PhotoData> from) {
        Set<PhotoData> ret = new HashSet<PhotoData>();

        for (PhotoData c : from) {
            if (takenBetween(c.takenDate, begin, end)) {
                ret.add(c);
            }
        }

        return ret;
    }

    private Set<VideoData> videosTakenBetween(Calendar begin, Calendar end, Set<VideoData> from) {
        Set<VideoData> ret = new HashSet<VideoData>();

        for (VideoData c : from) {
            if (takenBetween(c.takenDate, begin, end)) {
                ret.add(c);
            }
        }

        return ret;
    }

    @Override
    public HighlightCluster createOneCluster(Context context,
            Set<PhotoData> photos, Set<VideoData> movies) {
        // Always returns null.
        return null;
    }
}
