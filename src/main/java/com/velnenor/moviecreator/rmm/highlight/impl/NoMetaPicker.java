package com.velnenor.moviecreator.rmm.highlight.impl;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.INoMetaPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomPhotoPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.random.RandomVideoCutPicker;

import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of {@link INoMetaPicker}
 */
public class NoMetaPicker<P extends PhotoData, V extends VideoData> implements INoMetaPicker<P, V> {

    /**
     * Random picks up video tiles from video list which has no meta data.
     *
     * @param list the list of videos which has no meta data.
     * @param maxTileNum the maximum number of the video which is picked up.
     * @param context the context.
     * @return The set of the picked up videos.
     */
    @Override
    public Set<PickedVideo> pickUpNoMetaVideos(Set<V> list, int maxTileNum, Context context) {

        Set<V> nometa = extractNoMetaVideo(list);
        // This is the cut length passed to the picker: 3 * 1000 = 3000, three seconds in
        // milliseconds.
        int randomCutDuration = 3 * 1000;

        Set<PickedVideo> pickedVideo = new HashSet<PickedVideo>();

        RandomVideoCutPicker randomPicker = new RandomVideoCutPicker();
        // The picker adds results into pickedVideo, so the returned set is created here and is
        // never null.
        randomPicker.pickUpNoMetaVideos(context, nometa, randomCutDuration, maxTileNum, pickedVideo);

        return pickedVideo;
    }

    /**
     * Random picks up photo tiles from photo list which has no meta data.
     *
     * @param list the list of photos.
     * @param maxTileNum the maximum number of the photo which is picked up.
     * @param context the context.
     * @return The set of the picked up photo.
     */
    @Override
    public Set<PickedPhoto> pickupNoMetaPhoto(Set<P> list, int maxTileNum, Context context) {
        Set<? extends PhotoData> nometa = extractNoMetaPhoto(context, list);

        Set<PickedPhoto> pickedPhoto = new HashSet<PickedPhoto>();

        // When maxTileNum is zero or negative the picker is skipped and an empty set is returned.
        if (maxTileNum > 0 && nometa != null) {
            RandomPhotoPicker randomPicker = new RandomPhotoPicker();
            randomPicker.pickupPhoto(context, nometa, maxTileNum, pickedPhoto);
        }

        return pickedPhoto;
    }

    /**
     * Returns a new set holding only photos whose metaStatus() is NO_META. photoData must not be
     * null.
     */
    private Set<P> extractNoMetaPhoto(Context context, Set<P> photoData) {
        Set<P> nometaphotos = new HashSet<P>();

        for (P photo : photoData) {
            if (photo.metaStatus() == PhotoData.MetaStatus.NO_META) {
                nometaphotos.add(photo);
            }
        }

        return nometaphotos;
    }

    /**
     * Returns a new set of the videos whose metaFetcher reports no hasSvmf(). videos and every
     * metaFetcher must be non-null.
     */
    private Set<V> extractNoMetaVideo(Set<V> videos) {
        Set<V> noMeta = new HashSet<V>();
        for (V video : videos) {
            boolean hasMeta = video.metaFetcher.hasSvmf();
            if (!hasMeta) {
                noMeta.add(video);
            }
        }
        return noMeta;
    }

    /**
     * Returns if none of the videos has meta data.
     *
     * @param videos the video list.
     * @return false if any video has meta data, otherwise true
     *         (also true for an empty set).
     */
    public boolean isNoMetaVideo(Set<V> videos) {
        // The loop stops at the first video with meta, because one is enough for the result to be
        // false.
        boolean ret = true;
        for (V video : videos) {
            boolean hasMeta = video.metaFetcher.hasSvmf();
            if (hasMeta) {
                ret = false;
                break;
            }
        }
        return ret;
    }
}
