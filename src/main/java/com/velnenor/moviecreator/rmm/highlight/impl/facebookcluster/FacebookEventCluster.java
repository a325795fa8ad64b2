/*
 * Holds one event's photo and video metadata, candidate themes, highlight type and picked items
 * for highlight creation, and reports the newest capture time across both media kinds. The shorter
 * constructor starts with empty picked-video and picked-photo sets and delegates to the full one,
 * which hands everything to HighlightClusterBase. getNewestTakenDate reads the base class's
 * photoData and videoData sets.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.HighlightClusterBase;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents FacebookEventCluster.
 */
class FacebookEventCluster extends HighlightClusterBase<FacebookPhotoData, VideoData> {

    public FacebookEventCluster(Set<FacebookPhotoData> photoData, Set<VideoData> videoData,
                                IHighlightTheme[] highlightThemes, IHighlightPicker.HighlightType highlightType,
                                long fromTime, long toTime, Context context) {
        // Each call makes new empty sets, so two clusters built this way do not share picked
        // items.
        this(photoData, videoData,
                highlightThemes, highlightType,
                new HashSet<PickedVideo>(), new HashSet<PickedPhoto>(),
                fromTime, toTime, context);
    }

    public FacebookEventCluster(Set<FacebookPhotoData> photoData, Set<VideoData> videoData,
                                IHighlightTheme[] highlightThemes, IHighlightPicker.HighlightType highlightType,
                                Set<PickedVideo> pickedVideos, Set<PickedPhoto> pickedPhoto,
                                long fromTime, long toTime, Context context) {
        super(photoData, videoData, highlightThemes, highlightType,
                pickedVideos, pickedPhoto, fromTime, toTime);
    }

    @Override
    protected long getNewestTakenDate() {
        // Starts at 0, so empty photo and video sets, or dates that are all 0 or below, give 0.
        // For example, photos taken at 100 and 300 and a video at 200 give 300.
        long newest = 0;
        for (FacebookPhotoData photo : photoData) {
            if (newest < photo.takenDate) {
                newest = photo.takenDate;
            }
        }

        for (VideoData video : videoData) {
            if (newest < video.takenDate) {
                newest = video.takenDate;
            }
        }

        return newest;
    }
}
