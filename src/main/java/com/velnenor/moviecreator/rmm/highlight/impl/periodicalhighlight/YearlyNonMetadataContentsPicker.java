/*
 * Supplies photo and video picks for a highlight without reading any metadata, by handing each
 * request to a fresh random picker and logging how many items came back against the pool size and
 * the request. Videos are cut into fixed-length random segments and photos are drawn at random;
 * the highlight type argument is not used by either method.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.periodicalhighlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomPhotoPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomVideoCutPicker;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.HashSet;
import java.util.Set;

class YearlyNonMetadataContentsPicker extends NonMetadataContentsPicker<PhotoData, VideoData> {
    /**
     * Length in milliseconds of each random video cut handed to RandomVideoCutPicker.
     */
    private static final int RANDOM_CUT_DURATION = 3000;

    @Override
    public Set<PickedVideo> pickupHighlightCuts(
            final Context context,
            final Set<VideoData> videos,
            final IHighlightPicker.HighlightType highlightType,
            final int requestedNumberOfVideoPieces) {

        Set<PickedVideo> pickedVideos = new HashSet<>();

        RandomVideoCutPicker picker = new RandomVideoCutPicker();
        // The picker fills pickedVideos in place, so the returned set can hold fewer than
        // requestedNumberOfVideoPieces items when the pool runs out first.
        picker.pickUpNoMetaVideos(context, videos,
                RANDOM_CUT_DURATION, requestedNumberOfVideoPieces, pickedVideos);

        Dog.d(" HLC", DogFood.msg("picked %d contents.", pickedVideos.size())
                .arg("total", videos.size())
                .arg("request", requestedNumberOfVideoPieces));

        return pickedVideos;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(
            final Context context,
            final Set<PhotoData> photos,
            final IHighlightPicker.HighlightType highlightType,
            final int requestedNumberOfPics) {

        Set<PickedPhoto> pickedPhotos = new HashSet<>();

        RandomPhotoPicker picker = new RandomPhotoPicker();
        // Fills pickedPhotos in place; the request is clamped to the pool size and photos with
        // non-positive width or height are dropped, so the result may be smaller than requested.
        picker.pickupPhoto(context, photos, requestedNumberOfPics, pickedPhotos);
        Dog.d(" HLC", DogFood.msg("picked %d contents.", pickedPhotos.size())
                .arg("total", photos.size())
                .arg("request", requestedNumberOfPics));
        return pickedPhotos;
    }
}
