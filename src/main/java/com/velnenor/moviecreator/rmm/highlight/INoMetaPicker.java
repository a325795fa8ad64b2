package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import java.util.Set;

/**
 * Interface of {@link INoMetaPicker}
 */
public interface INoMetaPicker<P, V> {

    /**
     * Picks up videos from the list of videos which have no meta data.
     *
     * @param list the video list.
     * @param maxTileNum the maximum number of tiles randomly picked up.
     * @param context the context.
     * @return The picked up video tiles.
     *     The number of the tiles isn't over maxTileNum.
     *     If no suitable video exists in list, returns empty set.
     *     Never returns null.
     */
    Set<PickedVideo> pickUpNoMetaVideos(Set<V> list, int maxTileNum, Context context);

    /**
     * Picks up photos from the list of photos which have no meta data.
     *
     * @param list the photo list.
     * @param maxTileNum the maximum number of tiles randomly picked up.
     * @param context the context.
     * @return The picked up photo tiles.
     *     The number of the tiles isn't over maxTileNum.
     *     If no suitable photo exists in list, returns empty set.
     *     Never returns null.
     */
    Set<PickedPhoto> pickupNoMetaPhoto(Set<P> list, int maxTileNum, Context context);
}
