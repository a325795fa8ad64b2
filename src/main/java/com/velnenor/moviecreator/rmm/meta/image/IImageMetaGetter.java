/*
 * Package-private contract that reads image metadata either by a query on a given content Uri with
 * selection, arguments and sort order, or for an explicit Uri list.
 */
package com.velnenor.moviecreator.rmm.meta.image;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Set;

/**
 * Results come back as a Set, so equal ImageMeta entries collapse into one.
 */
interface IImageMetaGetter {
    Set<ImageMeta> getImageMeta(Context context,
                                Uri uri,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder);
    Set<ImageMeta> getImageMeta(Context context, List<Uri> uris);
}
