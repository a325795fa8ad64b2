/*
 * Picks highlight material at random and ignores the highlight type. Video cuts are 3000 ms random
 * segments from RandomVideoCutPicker, photos come from RandomPhotoPicker, and combining the picks
 * into the final content list is handed to TakenDateBasedClusteringFetcher. Both sub-pickers are
 * held in fields and reused across calls.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.random;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.TakenDateBasedClusteringFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RandomHighlightPicker implements IHighlightPicker<PhotoData, VideoData> {

    private RandomPhotoPicker mPhotoPicker = new RandomPhotoPicker();
    private RandomVideoCutPicker mVideoPicker = new RandomVideoCutPicker();

    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videos,
            HighlightType highlightType, int requestedNumberOfVideoPieces) {
        Set<PickedVideo> pickedVideos = new HashSet<>();
        // 3000 is the cut length in milliseconds; a video no longer than that is taken whole from
        // its start.
        mVideoPicker.pickUpNoMetaVideos(context, videos, 3000, requestedNumberOfVideoPieces,
                pickedVideos);
        return pickedVideos;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<PhotoData> photos,
            HighlightType highlightType, int requestedNumberOfPics) {
        Set<PickedPhoto> pickedPhotos = new HashSet<>();
        // The result may be smaller than requested: the count is clamped to the pool size and
        // photos with non-positive width or height are dropped.
        mPhotoPicker.pickupPhoto(context, photos, requestedNumberOfPics, pickedPhotos);
        return pickedPhotos;
    }

    @Override
    public List<PickedContent> pickupHighlightContents(
            Set<PickedPhoto> pickedPhotos, Set<PickedVideo> samplingVideos,
            Set<PickedVideo> pickedVideoCuts, int movieDurationMs, long offset) {

        Dog.d(" HLC", DogFood
                .arg("photos", pickedPhotos.size())
                .arg("hasMetaVideos", samplingVideos.size())
                .arg("noMetaVideos", pickedVideoCuts.size()));

        // A target contents length of 0 is passed to the fetcher along with movieDurationMs.
        long targetContentsLengthMillSec = 0;
        return TakenDateBasedClusteringFetcher.fetch(
                        pickedPhotos, samplingVideos, pickedVideoCuts,
                        movieDurationMs, targetContentsLengthMillSec);
    }

}
