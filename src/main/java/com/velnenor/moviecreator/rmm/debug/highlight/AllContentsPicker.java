/*
 * Turns every photo and video into picked content without filtering, ignoring type and maxNum.
 * Each video becomes one cut covering its whole length, and each photo gets the fixed value -100
 * in its four trailing arguments. Ordering and trimming to the required count are left to
 * TakenDateBasedClusteringFetcher.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.TakenDateBasedClusteringFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllContentsPicker implements IHighlightPicker<PhotoData, VideoData> {

    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videos,
            HighlightType type, int maxNum) {
        Set<PickedVideo> pickedVideo = new HashSet<PickedVideo>();
        for (VideoData v : videos) {
            // The cut spans from 0 to durationMs, so a 12000 ms video gives a single 12000 ms cut.
            pickedVideo.add(new PickedVideo(v.takenDate, v.durationMs, v.uri, v.data, 0, v.durationMs));
        }
        return pickedVideo;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<PhotoData> photos,
            HighlightType type, int maxNum) {
        Set<PickedPhoto> pickedPhoto = new HashSet<PickedPhoto>();
        for (PhotoData p : photos) {
            // The last four arguments are the same -100 for every photo.
            pickedPhoto.add(new PickedPhoto(p.takenDate, p.uri, p.data, p.width, p.height, p.orientation,
                    -100, -100, -100, -100));
        }
        return pickedPhoto;
    }

    /**
     * Orders the picked contents by taken date, as many as required.
     */
    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedVideos, Set<PickedVideo> pickedVideoCuts,
            int requiredNum, long requiredTotalTime) {
        return TakenDateBasedClusteringFetcher.fetch(pickedPhotos, pickedVideos, pickedVideoCuts,
                requiredNum, requiredTotalTime);
    }
}
