/*
 * Finds device media taken in the time gap around a position in a project's main track. It reads
 * the taken dates of the nearest dated intervals before and after that position. It then queries
 * photos and videos in that date range through the fetcher from getMetadataFetcher, both across
 * the general storage folders and inside the folders of the two boundary files. Rows at or beyond
 * the boundary files, short videos and repeated URIs are dropped. The remaining rows are merged,
 * ordered by taken date and then file path, cut to the limit and returned as URIs in ascending
 * order.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentsFinder;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.LocalVideoMetaGetter;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocalContentsFinder extends ContentsFinder {

    /**
     * fromIndex and toIndex are main-track positions, with -1 meaning there is nothing on that
     * side. Each scan starts at the index itself, so the interval at fromIndex or toIndex is used
     * when it has a date.
     */
    @Override
    protected List<Uri> doFindAvailableContents(Context context, Project<VisualIntervalBase,
            VisualIntervalBase, BgmInterval> project, int fromIndex, int toIndex, int limit) {

        List<VisualIntervalBase> intervals = project.mainTrackIntervals();

        // A date of -1 means no dated interval was found, and the matching file path then stays
        // null.
        long fromDate;
        long toDate;
        String fromFilePath;
        String toFilePath;

        {   // find previous interval taken date
            fromDate = -1;
            fromFilePath = null;
            if (fromIndex != -1) {
                // Walks backwards until an interval yields a taken date. Intervals that are
                // neither photo nor video, or whose metadata lookup returns nothing, give -1 and
                // are skipped.
                for (int i = fromIndex; i >= 0; --i) {
                    VisualIntervalBase interval = intervals.get(i);

                    fromDate = getTakenDate(context, interval);
                    if (fromDate != -1) {
                        fromFilePath = getData(interval);
                        break;
                    }
                }
            }
        }

        {   // find next interval taken date
            toDate = -1;
            toFilePath = null;

            if (toIndex != -1) {
                // Same scan forwards to the end of the track, stopping at the first interval with
                // a taken date.
                for (int i = toIndex; i < intervals.size(); ++i) {
                    VisualIntervalBase interval = intervals.get(i);

                    toDate = getTakenDate(context, interval);
                    if (toDate != -1) {
                        toFilePath = getData(interval);
                        break;
                    }
                }
            }
        }

        // If there was no previous meta data found,
        // we should search from older media.
        boolean searchOlder = false;
        // With no lower bound the range starts at 0 and the query runs newest-first, so the LIMIT
        // keeps the media closest to the upper boundary instead of the oldest ones on the device.
        if (fromDate == -1) {
            fromDate = 0;
            searchOlder = true;
        }

        // If there was no next meta data found, or
        // if the next one was actually older than
        // the previous one, we search in a range to current
        if (toDate == -1 || fromDate > toDate) {
            // Example: a previous date of 5000 and a next date of 3000 would give an empty range,
            // so the upper bound is opened to Long.MAX_VALUE and everything from 5000 on
            // qualifies.
            toDate = Long.MAX_VALUE;
        }

        String sortOrder = searchOlder ? " DESC" : " ASC";
        // The LIMIT goes into every query separately. With up to three queries per media type,
        // each set can hold up to three times limit rows before getUris cuts the merged list down.
        sortOrder += " LIMIT " + limit;

        // All queries add into these two shared sets, and the same row can arrive from several of
        // them, so repeats are removed by URI afterwards.
        Set<PhotoData> photoMeta = new HashSet<PhotoData>();
        Set<VideoData> videoMeta = new HashSet<VideoData>();

        getMetaData(context, fromDate, fromFilePath, toDate, toFilePath,
                photoMeta, videoMeta, sortOrder);

        return getUris(photoMeta, videoMeta, limit, searchOlder);
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> getMetadataFetcher() {
        return new LocalMetadataFetcher();
    }

    /**
     * Dispatches on the interval's runtime type; any other kind of interval has no taken date and
     * gives -1.
     */
    long getTakenDate(Context context, VisualIntervalBase interval) {
        if (interval instanceof PhotoInterval) {
            return getTakenDate(context, (PhotoInterval) interval);
        }
        if (interval instanceof VideoInterval) {
            return getTakenDate(context, (VideoInterval) interval);
        }
        return -1;
    }

    /**
     * Looks up one photo through ImageMetaGetter with a one-element URI list built from
     * contentUri. It returns the first record's dateTaken, or -1 when no record comes back.
     */
    long getTakenDate(Context context, final PhotoInterval interval) {
        Set<ImageMeta> imageMetas = new ImageMetaGetter().getMeta(context,
                new ArrayList<Uri>() {
                    {
                        add(Uri.parse(interval.contentUri));
                    }
                });
        if (imageMetas.isEmpty()) {
            return -1;
        }
        ImageMeta meta = imageMetas.iterator().next();
        return meta.dateTaken;
    }

    /**
     * Video counterpart of the photo lookup, using LocalVideoMetaGetter; -1 when no record is
     * found.
     */
    private long getTakenDate(Context context, final VideoInterval interval) {
        Set<VideoMeta> videoMetas = new LocalVideoMetaGetter().getMeta(context,
                new ArrayList<Uri>() {
                    {
                        add(Uri.parse(interval.contentUri));
                    }
                });
        if (videoMetas.isEmpty()) {
            return -1;
        }
        VideoMeta meta = videoMetas.iterator().next();
        return meta.dateTaken;
    }

    private void getMetaData(Context context, long fromDate, String fromFilePath,
            long toDate, String toFilePath, Set<PhotoData> photoMeta,
            Set<VideoData> videoMeta, String sortOrder) {

        // A new fetcher is made per call. The general date-range queries run first, then the same
        // range is queried inside each boundary file's directory, so media lying next to the
        // boundary files are found even outside the folders the general query covers.
        IMetaDataFetcher<PhotoData, VideoData> metaGetter = getMetadataFetcher();

        metaGetter.getPhotoMeta(context, fromDate, toDate, photoMeta, sortOrder);
        metaGetter.getVideoMeta(context, fromDate, toDate, videoMeta, sortOrder);

        // Get in directory where fromFilePath and toFilePath exists
        {
            String directory;
            // getDirectory gives null for a null or empty path, which skips that side's directory
            // query. When both boundary files share a folder it is queried twice, and the copies
            // are removed below.
            directory = getDirectory(fromFilePath);
            if (directory != null) {
                metaGetter.getPhotoMeta(context, fromDate, toDate, directory, photoMeta, sortOrder);
                metaGetter.getVideoMeta(context, fromDate, toDate, directory, videoMeta, sortOrder);
            }
            directory = getDirectory(toFilePath);
            if (directory != null) {
                metaGetter.getPhotoMeta(context, fromDate, toDate, directory, photoMeta, sortOrder);
                metaGetter.getVideoMeta(context, fromDate, toDate, directory, videoMeta, sortOrder);
            }
        }

        {   // avoid duplicated results
            // One URI set serves photos and is cleared before videos, so a photo and a video are
            // never treated as duplicates of each other.
            Set<String> foundUri = new HashSet<String>();

            {   // remove if
                //  data is outside range (same date as a boundary and file path not inside)
                //  duplicated uri
                //  video is too short
                for (Iterator<PhotoData> itor = photoMeta.iterator(); itor.hasNext();) {
                    PhotoData meta = itor.next();
                    // The query bounds are inclusive, so rows taken exactly at a boundary date are
                    // judged by file path in isOutside.
                    if (isOutside(meta.takenDate, meta.data, fromDate, fromFilePath, toDate,
                            toFilePath)) {
                        itor.remove();
                        continue;
                    }

                    if (foundUri.contains(meta.uri)) {
                        itor.remove();
                        continue;
                    }

                    foundUri.add(meta.uri);
                }

                foundUri.clear();

                for (Iterator<VideoData> itor = videoMeta.iterator(); itor.hasNext();) {
                    VideoData meta = itor.next();
                    if (isOutside(meta.takenDate, meta.data,
                            fromDate, fromFilePath, toDate, toFilePath)) {
                        itor.remove();
                        continue;
                    }

                    // getRequiredVideoDuration is called for each video, and any video shorter
                    // than its result is dropped.
                    if (meta.durationMs < getRequiredVideoDuration(context)) {
                        itor.remove();
                        continue;
                    }

                    if (foundUri.contains(meta.uri)) {
                        itor.remove();
                        continue;
                    }

                    foundUri.add(meta.uri);
                }
            }
        }
    }

    /**
     * Breaks ties at the boundaries by file path. Example: with timeFrom 1000 and dataFrom
     * "/DCIM/b.jpg", a row at 1000 with "/DCIM/a.jpg" or "/DCIM/b.jpg" compares at or below and is
     * outside, while "/DCIM/c.jpg" stays. At timeTo, paths at or above dataTo are outside. Rows
     * strictly between the two dates are never outside.
     */
    private boolean isOutside(long target, String targetData,
            long timeFrom, String dataFrom, long timeTo, String dataTo) {

        if (target == timeFrom && dataFrom != null) {
            if (targetData.compareTo(dataFrom) <= 0) {
                return true;
            }
        }

        if (target == timeTo) {
            if (targetData.compareTo(dataTo) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges both sets, sorts them, keeps the first limit entries and returns their URIs in
     * ascending date order.
     */
    private List<Uri> getUris(Set<PhotoData> photoMeta,
            Set<VideoData> videoMeta, int limit, boolean descending) {

        List<Uri> foundUri = new ArrayList<Uri>();
        List<SourceData> metaList = new ArrayList<SourceData>();

        {   // merge found data to one list
            metaList.addAll(photoMeta);
            metaList.addAll(videoMeta);
        }

        {   // sort
            Comparator<SourceData> comparator = new Comparator<SourceData>() {
                @Override
                public int compare(SourceData lhs, SourceData rhs) {
                    // Earlier taken date first; equal dates fall back to file path order, the same
                    // order isOutside uses for boundary ties.
                    if (lhs.takenDate > rhs.takenDate) {
                        return 1;
                    } else if (lhs.takenDate == rhs.takenDate) {
                        return lhs.data.compareTo(rhs.data);
                    } else {
                        return -1;
                    }
                }
            };
            if (descending) {
                // The descending order makes the cut below keep the newest entries.
                Collections.sort(metaList, Collections.reverseOrder(comparator));
            } else {
                Collections.sort(metaList, comparator);
            }
        }

        for (SourceData meta : metaList) {
            foundUri.add(Uri.parse(meta.uri));
            // A limit of -1 means no cap; otherwise the loop stops once limit URIs are collected.
            if (limit != -1 && foundUri.size() >= limit)   {
                break;
            }
        }

        if (descending) { // must re-order
            // Example: dates 1, 2, 3 with limit 2 sort to 3, 2, 1, the loop takes 3 and 2, and the
            // reverse returns 2, 3 in chronological order.
            Collections.reverse(foundUri);
        }

        return foundUri;
    }


    private String getDirectory(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            return new File(filePath).getParent();
        }
        return null;
    }

    /**
     * Only a ContentInterval carries a file path. Other intervals give null, which skips the
     * directory query and the path tie-break for that side.
     */
    private String getData(VisualIntervalBase interval) {
        if (interval instanceof ContentInterval) {
            ContentInterval contentInterval = (ContentInterval) interval;
            return contentInterval.data;
        }
        return null;
    }
}
