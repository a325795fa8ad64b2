/*
 * Builds PickedPhoto objects for content URIs from their image metadata. Each one is tagged with
 * source "local" and AUTO_PICKED, and gets the same value -100.0F for all four crop ratios.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickedPhotoGetter {
    private PickedPhotoGetter() {
    }

    /**
     * Wraps the URI in a one-item list and returns an element of the resulting set, or null when
     * the set is empty.
     */
    @Nullable
    public static PickedPhoto getPickedPhoto(Context context, Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        Set<PickedPhoto> pickedPhotos = getPickedPhotos(context, uris);
        if (pickedPhotos.size() > 0) {
            return pickedPhotos.iterator().next();
        }
        return null;
    }

    public static Set<PickedPhoto> getPickedPhotos(Context context, List<Uri> uriList) {
        Set<PickedPhoto> pickedPhotoSet = new HashSet<>();
        ImageMetaGetter imageMetaGetter = new ImageMetaGetter();
        // One PickedPhoto is made per metadata entry returned by getMeta, so the result size
        // follows getMeta rather than uriList.
        for (ImageMeta meta: imageMetaGetter.getMeta(context, uriList)) {
            pickedPhotoSet.add(createPickedPhoto(meta));
        }
        return pickedPhotoSet;
    }

    private static PickedPhoto createPickedPhoto(ImageMeta meta) {
        return new PickedPhoto(
                meta.dateTaken,
                meta.uri,
                meta.path,
                meta.width,
                meta.height,
                meta.orientation,
                -100.0F,
                -100.0F,
                -100.0F,
                -100.0F,
                "local",
                null);
    }
}
