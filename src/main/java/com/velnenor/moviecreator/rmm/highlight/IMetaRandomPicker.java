package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import java.util.Set;

/**
 * Interface of {@link IMetaRandomPicker}
 */
public interface IMetaRandomPicker<P, V> {

    /**
     * Random picks up videos which has meta data from video list.
     *
     * @param list the list of videos which has meta data.
     * @param maxTileNum the maximum number of the video which is picked up.
     * @param context the context.
     * @return The set of the picked up videos.
     */
    Set<PickedVideo> pickUpRandomMetaVideos(Set<V> list, int maxTileNum, Context context);
}
