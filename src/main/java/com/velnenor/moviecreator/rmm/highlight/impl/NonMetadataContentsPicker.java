/*
 * Picks highlight photos and video cuts only from media without meta data, and leaves the choice
 * itself to random pickers. Each pickup method first filters its input into a new set: photos by a
 * NO_META status, and videos by a meta fetcher whose hasSvmf() is false. It then passes that set
 * to RandomPhotoPicker or RandomVideoCutPicker, which fill a result set handed in. Contents
 * selection always returns an empty list.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomPhotoPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomVideoCutPicker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NonMetadataContentsPicker<P extends PhotoData, V extends VideoData> implements IHighlightPicker<P, V> {
    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context,
                                                Set<V> videoDatas,
                                                HighlightType type,
                                                int maxMovieLength) {
        // Only videos whose fetcher reports no Svmf are kept. The random picker fills pickedCuts
        // in place instead of returning a set.
        Set<V> videoSet = extractNoMetaVideo(videoDatas);
        Set<PickedVideo> pickedCuts = new HashSet<PickedVideo>();
        RandomVideoCutPicker randomPicker = new RandomVideoCutPicker();
        // The count passed is the filtered set's size, together with the fixed 3000. The type and
        // maxMovieLength arguments are not passed on.
        randomPicker.pickUpNoMetaVideos(context, videoSet, 3000, videoSet
                .size(), pickedCuts);
        return pickedCuts;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context,
                                                 Set<P> photoDatas,
                                                 HighlightType type,
                                                 int maxPhotoNum) {
        Set<P> photoSet = extractNoMetaPhoto(photoDatas);
        Set<PickedPhoto> pickedPhotos = new HashSet<PickedPhoto>();

        // A zero or negative maxPhotoNum skips picking, so the empty set is returned.
        if (maxPhotoNum > 0 && photoSet != null) {
            RandomPhotoPicker randomPhotoPicker = new RandomPhotoPicker();
            randomPhotoPicker.pickupPhoto(context, photoSet, maxPhotoNum, pickedPhotos);
        }
        return pickedPhotos;
    }

    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> photos,
                                                       Set<PickedVideo> videosWithMeta,
                                                       Set<PickedVideo> videoCuts,
                                                       int maxDurationSec,
                                                       long topContentUri) {
        // We do not have meta data, when this picker is used.
        // So, this just returns an empty list.
        return new ArrayList<PickedContent>();
    }

    /**
     * creates a selected set of photos, which don't have meta data.
     * @param photoSet     set to extract from
     * @return selected set of photos
     */
    private Set<P> extractNoMetaPhoto(Set<P> photoSet) {
        Set<P> pickedSet = new HashSet<P>();
        for (P photo : photoSet) {
            // Photos still at the default UNKNOWN status, or at HAS_META, are left out. A caller
            // must set NO_META through PhotoData.metaStatus(status) before picking.
            if (photo.metaStatus() == PhotoData.MetaStatus.NO_META) {
                pickedSet.add(photo);
            }
        }
        return pickedSet;
    }

    /**
     * creates a selected set of videos, which don't have meta data.
     * @param videoSet     set to extract from
     * @return selected set of videos
     */
    private Set<V> extractNoMetaVideo(Set<V> videoSet) {
        Set<V> pickedSet = new HashSet<V>();
        for (V video : videoSet) {
            // Each video needs a non-null metaFetcher, or this line throws NullPointerException. A
            // null input set fails the same way at the loop.
            if (!video.metaFetcher.hasSvmf()) {
                pickedSet.add(video);
            }
        }
        return pickedSet;
    }
}
