/*
 * Picks digest contents. Every photo is passed through with zero scores. Videos are picked only by
 * the overload that takes a minimum length, which hands them to a metadata-free or a
 * metadata-based random picker. The picked sets are then laid out in slots by
 * TakenDateBasedClusteringFetcher.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.MetaRandomPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.TakenDateBasedClusteringFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DigestContentsPicker implements IHighlightPicker<PhotoData, VideoData> {
    public DigestContentsPicker() {
    }

    /**
     * This picker reads no photo analysis, so it picks the same way whether the analysis is off
     * (withoutPhotoAnalysis true, PalzAnalysisSetting disabled) or not.
     */
    public DigestContentsPicker(boolean withoutPhotoAnalysis) {
        this();
    }

    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videoList,
            HighlightType highlightType, int maxCuts) {
        /*
         * Digest does not slice videos, so no cuts are returned here.
         */
        return new HashSet<>();
    }

    /**
     * Uses NonMetadataContentsPicker when no video has SVMF metadata, including when videoList is
     * empty, and MetaRandomPicker otherwise. pickedVideos is still empty at the call, so the full
     * maxCuts is passed on.
     */
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videoList,
            HighlightType highlightType, int maxCuts, int minLengthMilliSeconds) {
        final Set<PickedVideo> pickedVideos = new HashSet<>();
        IHighlightPicker<PhotoData, VideoData> videoPicker;
        if (isNoMetaVideo(videoList)) {
            videoPicker = new NonMetadataContentsPicker<>();
        } else {
            videoPicker = new MetaRandomPicker<>();
        }
        pickedVideos.addAll(videoPicker.pickupHighlightCuts(context, videoList, highlightType,
                maxCuts - pickedVideos.size()));
        return pickedVideos;
    }

    /**
     * Wraps each PhotoData into a PickedPhoto with all four float arguments set to 0. Neither
     * maxPhotos nor highlightType limits the result, so every input photo is wrapped.
     */
    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<PhotoData> photoDataList,
            HighlightType highlightType, int maxPhotos) {
        final Set<PickedPhoto> pickedPhotos = new HashSet<>();
        for (PhotoData photoData : photoDataList) {
            pickedPhotos.add(new PickedPhoto(photoData.takenDate, photoData.uri, photoData.data,
                    photoData.width, photoData.height, photoData.orientation, 0.0f, 0.0f, 0.0f,
                    0.0f, photoData.source, photoData.sourceExtra));
        }
        return pickedPhotos;
    }

    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedVideos, Set<PickedVideo> pickedNoMetaVideos, int numSlots,
            long totalDuration) {
        // All slot layout is done by the fetcher; this method only adds a debug log of the three
        // input counts and the result size.
        final List<PickedContent> pickedContentList = TakenDateBasedClusteringFetcher.fetch(
                pickedPhotos, pickedVideos, pickedNoMetaVideos, numSlots, totalDuration);

        Dog.d(" HLC")
                .arg("photos", pickedPhotos.size())
                .arg("hasMetaVideos", pickedVideos.size())
                .arg("noMetaVideos", pickedNoMetaVideos.size())
                .res(pickedContentList.size())
                .pet();

        return pickedContentList;
    }

    /**
     * Stops at the first video with SVMF metadata; an empty set returns true.
     */
    private boolean isNoMetaVideo(Set<VideoData> srcVideos) {
        /* Returns true when none of the videos has SVMF metadata. */
        for (VideoData video : srcVideos) {
            if (video.metaFetcher.hasSvmf()) {
                return false;
            }
        }
        return true;
    }
}
