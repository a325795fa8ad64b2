package com.velnenor.moviecreator.rmm.meta;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Set;

/**
 * Reads metadata of type T for uris whose string form starts with one of the prefixes from
 * supportedUris().
 */
public interface IMetaGetter<T> {
    Set<String> supportedUris();

    Set<T> getMeta(Context context, List<Uri> uris);

    /**
     *
     * @param context context {@link Context}
     * @param uri Uri
     * @param selection sql selection expression
     * @param selectionArgs sql selection condition
     * @param sortOrder sort order
     * @return result set
     */
    Set<T> getMeta(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder);
}
