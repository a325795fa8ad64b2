package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import java.util.List;
import java.util.Set;

/**
 * The basic feature of highlight content pick strategy.
 *
 * @param <P> The concrete photo meta data.
 * @param <V> The concrete video meta data.
 */
public interface IHighlightPicker<P, V> {

    /**
     * The type of highlight.
     */
    enum HighlightType {
        /**
         * Indicates the basic type of highlight.
         */
        BASIC,
    }

    /**
     * Collect the set of photos to create a highlight base on the type of highlight.
     *
     * @param context       the target context
     * @param photoSet      the source set of photo to collect.
     * @param highlightType the type of highlight.
     * @param expectedCount The expected highlight photo count.
     *                      This value must be equal or greater than 0.
     *                      Pass 0 if you do not need this value.
     * @return The picked photos to create highlight thumbnail.
     */
    Set<PickedPhoto> pickupHighlightPhoto(final Context context,
                                          final Set<P> photoSet,
                                          final HighlightType highlightType,
                                          final int expectedCount);

    /**
     * Collect the set of cut range to create a highlight base on the type of highlight.
     *
     * @param context       the target context
     * @param videoSet      The source video set containing cut ranges.
     * @param highlightType the type of highlight.
     * @param expectedCount The expected highlight cuts count.
     *                      This value must be equal or greater than 0.
     *                      Pass 0 if you do not need this value.
     * @return The picked videos to create highlight highlight.
     * In any fail, return <code>null</code>.
     */
    Set<PickedVideo> pickupHighlightCuts(final Context context,
                                         final Set<V> videoSet,
                                         final HighlightType highlightType,
                                         final int expectedCount);

    /**
     * Choose from all of user contents(photos, videos and cuts)
     * according to theme required contents num and video duration
     * Note that aim on at moderate highlight contents.
     *
     * @param pPhotoList     photoList
     * @param pVideoList     videoList
     * @param pCutIntervals  cutInterval List
     * @param requiredVideoNum required video num
     * @param requiredTotalTime required video total time(unit: ms)
     * @return List<PickedContent>: The contents used by highlight
     */
    List<PickedContent> pickupHighlightContents(final Set<PickedPhoto> pPhotoList,
                                                final Set<PickedVideo> pVideoList,
                                                final Set<PickedVideo> pCutIntervals,
                                                final int requiredVideoNum,
                                                final long requiredTotalTime);
}
