/*
 * Returns a new, empty collection from every method and ignores all arguments, so contents without
 * metadata contribute nothing. Because each result is a fresh object, no two calls share a
 * collection.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picker for videos and photos without metadata; picks nothing.
 */
public class AllContentsNoMetaPicker implements IHighlightPicker<PhotoData, VideoData> {

    /**
     * Returns no cuts, whatever maxNum or type is given.
     */
    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videos,
            HighlightType type, int maxNum) {
        return new HashSet<PickedVideo>();
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<PhotoData> photos,
            HighlightType type, int maxNum) {
        return new HashSet<PickedPhoto>();
    }

    /**
     * Returns an empty list even when requiredNum is positive.
     */
    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedVideos, Set<PickedVideo> pickedVideoCuts,
            int requiredNum, long requiredTotalTime) {
        return new ArrayList<PickedContent>();
    }
}
