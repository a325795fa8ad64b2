/*
 * Picks random cuts only from videos whose metaFetcher reports hasSvmf. It hands them to
 * RandomVideoCutPicker together with a fixed value of 3000 and the requested cut count. Photo
 * picking throws UnsupportedOperationException, and the content-combining step always returns an
 * empty list, so only pickupHighlightCuts produces results.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomVideoCutPicker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * MetaRandomPicker.
 *
 * Picks random cuts from videos that have meta data.
 *
 * Does not use photos.
 */
public class MetaRandomPicker<P extends PhotoData, V extends VideoData>
        implements IHighlightPicker<P, V> {

    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<V> videos,
            HighlightType type, int cutCount) {
        // type is not used. A new result set is made for each call and filled by
        // pickUpNoMetaVideos.
        Set<V> metaVideos = extractMetaVideo(videos);
        Set<PickedVideo> result = new HashSet<PickedVideo>();
        new RandomVideoCutPicker().pickUpNoMetaVideos(context, metaVideos,
                3000,
                cutCount, result);
        return result;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<P> photos,
            HighlightType type, int cutCount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> photoCuts,
            Set<PickedVideo> videoCuts, Set<PickedVideo> metaCuts, int cutCount, long duration) {
        return new ArrayList<PickedContent>();
    }

    /**
     * Copies the matching videos into a new set and leaves the caller's set unchanged; an empty
     * input gives an empty set.
     */
    private Set<V> extractMetaVideo(Set<V> videos) {
        Set<V> metaVideos = new HashSet<V>();
        Iterator<V> iterator = videos.iterator();

        while (iterator.hasNext()) {
            V video = iterator.next();
            if (video.metaFetcher.hasSvmf()) {
                metaVideos.add(video);
            }
        }
        return metaVideos;
    }
}
