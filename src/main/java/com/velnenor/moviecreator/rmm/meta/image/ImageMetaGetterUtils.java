/*
 * Looks up the ImageMeta for a single uri through ImageMetaGetter. It returns null when
 * READ_EXTERNAL_STORAGE is not granted or when neither getter produced a result.
 */
package com.velnenor.moviecreator.rmm.meta.image;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImageMetaGetterUtils {

    private ImageMetaGetterUtils() {
    }

    @Nullable
    public static ImageMeta getImageMeta(Context context, Uri uri) {
        // The permission is checked before building any getter, so no query or file read starts
        // without it.
        if (!isReadExternalStoragePermissionGranted(context)) {
            return null;
        }

        List<Uri> uriList = new ArrayList<>();
        uriList.add(uri);

        ImageMetaGetter imageMetaGetter = new ImageMetaGetter();

        Set<ImageMeta> sets = imageMetaGetter.getMeta(context, uriList);

        // With several results, the returned one is whichever the HashSet iterator yields first.
        if (sets.size() > 0) {
            return sets.iterator().next();
        } else {
            return null;
        }
    }

    private static boolean isReadExternalStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
