/*
 * Builds at most one highlight cluster for random highlights. doGetClusters first fetches photo
 * and video metadata for the requested window. Only if that window holds something does it fetch
 * the whole library up to the end time, and only if the library reaches MIN_CONTENT_NUM items does
 * doCluster run over it. doCluster wraps all the given contents in one HighlightCluster with
 * RANDOM-flavor theme candidates, the BASIC type and a span running from the earliest to the
 * latest positive taken date.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.random;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class RandomCluster extends ContentsCluster<PhotoData, VideoData, HighlightCluster> {

    /**
     * Minimum combined count of library photos and videos needed before a cluster is built; for
     * example, 30 photos plus 19 videos give 49 and yield no cluster.
     */
    private static final int MIN_CONTENT_NUM = 50;

    @Override
    protected Set<HighlightCluster> doCluster(Set<PhotoData> photos,
            Set<VideoData> videos, Context context) {
        Set<HighlightCluster> clusters = new HashSet<HighlightCluster>();
        Set<PhotoData> targetPhotos = new HashSet<PhotoData>();
        Set<VideoData> targetVideos = new HashSet<VideoData>();
        IHighlightPicker.HighlightType background = IHighlightPicker.HighlightType.BASIC;
        // At most 10 photos
        PhotoData[] photoDataArray = new PhotoData[photos.size()];
        photos.toArray(photoDataArray);
        // Draws up to 10 distinct photos by retrying random indexes until the set accepts a new
        // one; with fewer than 10 photos, every photo ends up drawn.
        int photoNum = photos.size() < 10 ? photos.size() : 10;
        for (int i = 0; i < photoNum; i++) {
            PhotoData photoData = photoDataArray[RandomUtil.getRandomInt(photos.size())];
            // add returns false for a photo already drawn, so another index is tried; because
            // photoNum never exceeds the pool size, an undrawn photo always remains.
            while (!targetPhotos.add(photoData)) {
                photoData = photoDataArray[RandomUtil.getRandomInt(photos.size())];
            }
        }

        VideoData[] videoDataArray = new VideoData[videos.size()];
        videos.toArray(videoDataArray);
        // Same capped distinct draw as for photos, applied to the videos.
        int videoNum = videos.size() < 10 ? videos.size() : 10;
        // At most 10 videos
        for (int i = 0; i < videoNum; i++) {
            VideoData videoData = videoDataArray[RandomUtil.getRandomInt(videos.size())];
            while (!targetVideos.add(videoData)) {
                videoData = videoDataArray[RandomUtil.getRandomInt(videos.size())];
            }
        }

        IHighlightTheme[] themes =
                HighlightThemeSelector.createCandidates(context, HighlightThemeSelector.Flavor.RANDOM);

        // Taken dates of 0 or below are left out, so startTime and endTime stay -1 when no item
        // has a positive date.
        ArrayList<Long> dates = getContentsTakenDateList(photos, videos);
        long startTime = -1;
        long endTime = -1;

        //Get start/end time from array of taken date list.
        if (dates.size() == 1) {
            // With one date the span collapses to a single instant; with several, sorting puts the
            // earliest first and the latest last, so dates 300, 100 and 200 give start 100 and end
            // 300.
            startTime = endTime = dates.get(0);
        } else if (dates.size() > 1) {
            // sort
            Collections.sort(dates);
            startTime = dates.get(0);
            endTime = dates.get(dates.size() - 1);
        }

        clusters.add(new HighlightCluster(
                photos, videos, themes, background, startTime, endTime, context));

        return clusters;
    }

    /**
     * Random highlights never build a cluster from a caller-supplied set; callers always receive
     * null.
     */
    @Override
    public HighlightCluster createOneCluster(Context context, Set<PhotoData> photos,
            Set<VideoData> videos) {
        // not supported for random highlight.
        return null;
    }

    @Override
    protected Set<HighlightCluster> doGetClusters(IMetaDataFetcher<PhotoData, VideoData> fetcher,
            long from, long to, Context context) {
        Dog.d(" HLC", DogFood
                .arg("from", new Date(from))
                .arg("to", new Date(to)));

        Set<PhotoData> photoSet = new HashSet<>();
        fetchPhotoMeta(fetcher, from, to, context, photoSet);

        Set<VideoData> videoSet = new HashSet<>();
        fetchVideoMeta(fetcher, from, to, context, videoSet);

        if (photoSet.size() > 0 || videoSet.size() > 0) {
            //Also get meta data from whole library.
            Set<PhotoData> allPhotoSet = new HashSet<>();
            // A from of 0 widens the query to every item up to to, so the window only decides
            // whether to proceed and the cluster draws on the whole library.
            fetchPhotoMeta(fetcher, 0, to, context, allPhotoSet);

            Set<VideoData> allVideoSet = new HashSet<>();
            fetchVideoMeta(fetcher, 0, to, context, allVideoSet);

            if (MIN_CONTENT_NUM <= allPhotoSet.size() + allVideoSet.size()) {
                return doCluster(allPhotoSet, allVideoSet, context);
            }
        } else {
            Dog.d(" HLC", DogFood
                    .msg("No target contents to cluster"));
        }
        // Null is returned both when the window is empty and when the library holds fewer than
        // MIN_CONTENT_NUM items.
        return null;
    }

    /**
     * Collects the positive taken dates of photos and videos into one unsorted list that may
     * contain duplicates.
     */
    private ArrayList<Long> getContentsTakenDateList(Set<PhotoData> photos, Set<VideoData> videos) {
        ArrayList<Long> list = new ArrayList<Long>();

        for (PhotoData photo : photos) {
            long takenDate = photo.takenDate;
            if (takenDate > 0) {
                list.add(Long.valueOf(takenDate));
            }
        }

        for (VideoData video : videos) {
            if (video.takenDate > 0) {
                list.add(Long.valueOf(video.takenDate));
            }
        }

        return list;
    }

}
