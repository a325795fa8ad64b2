/*
 * Reads video metadata for album-online content URIs. getMeta queries each URI separately and
 * reads only the first row. When MetaGetterCommon.isVideo accepts the row's mime type, it builds a
 * VideoMeta from the row's id, width, height and date taken. Unlike the image getter, it does no
 * rotation or path lookup, and the selection-based getMeta overload returns an empty set.
 */
package com.velnenor.moviecreator.rmm.meta.video;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.album.online.share.AlbumOnlineContract;
import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Metadata getter of album online.
 *
 */
public class AlbumOnlineVideoMetaGetter implements IMetaGetter<VideoMeta> {

    private static final Set<String> SUPPORTED_URIS;

    static {
        Set<String> uris = new HashSet<String>();
        // Holds one entry, the contract's CONTENT_URI converted to a string, wrapped as
        // unmodifiable.
        uris.add(AlbumOnlineContract.CONTENT_URI.toString());
        SUPPORTED_URIS = Collections.unmodifiableSet(uris);
    }

    @Override
    public Set<String> supportedUris() {
        return SUPPORTED_URIS;
    }

    @Override
    public Set<VideoMeta> getMeta(Context context, List<Uri> uris) {
        Set<VideoMeta> videos = new HashSet<VideoMeta>();
        for (Uri uri : uris) {
            // The query has no projection or selection. A null cursor skips the URI, and any
            // non-null cursor is closed in finally, even when reading throws.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    int indexMimetype = cursor.getColumnIndex("mime_type");
                    int indexId = cursor.getColumnIndex("_id");
                    int indexWidth = cursor.getColumnIndex("width");
                    int indexHeight = cursor.getColumnIndex("height");
                    int indexDatetaken = cursor
                            .getColumnIndex("datetaken");
                    // Only the first row counts; an empty cursor contributes nothing.
                    if (cursor.moveToFirst()) {
                        String mimeType = cursor.getString(indexMimetype);
                        if (MetaGetterCommon.isVideo(mimeType)) {
                            int id = cursor.getInt(indexId);
                            int width = cursor.getInt(indexWidth);
                            int height = cursor.getInt(indexHeight);
                            long dateTaken = cursor.getLong(indexDatetaken);
                            String videoUri = ContentUris.withAppendedId(uri, id).toString();
                            // Both the raw row id and the URI formed by appending it to the
                            // queried URI are stored. The 0 and the two nulls are passed as they
                            // stand, and duplicates collapse according to VideoMeta.equals, since
                            // videos is a HashSet.
                            videos.add(new VideoMeta(id, null, dateTaken, 0, videoUri, width,
                                    height, null));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return videos;
    }

    /**
     * The arguments are ignored and a new empty set is returned on each call.
     */
    @Override
    public Set<VideoMeta> getMeta(Context context, Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        // Not supported.
        return new HashSet<VideoMeta>();
    }
}
