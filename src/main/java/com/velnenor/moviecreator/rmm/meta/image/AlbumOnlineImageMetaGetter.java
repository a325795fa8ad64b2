/*
 * Reads image metadata for album-online content URIs. getMeta queries each URI on its own, reads
 * only the first row, and turns each row whose mime type MetaGetterCommon.isImage accepts into an
 * ImageMeta. When the item URI is not a MediaStore one, the rotation angle and size come from the
 * content itself. When it is a MediaStore URI, they come from the row's columns, and a file path
 * is also resolved. supportedUris exposes the single content URI this getter answers for, and the
 * selection-based getMeta overload returns an empty set.
 */
package com.velnenor.moviecreator.rmm.meta.image;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;

import com.sonyericsson.album.online.share.AlbumOnlineContract;
import com.velnenor.moviecreator.rmm.meta.IMetaGetter;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.PhotoUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Metadata getter of album online.
 *
 */
public class AlbumOnlineImageMetaGetter implements IMetaGetter<ImageMeta> {

    /**
     * Wrapped as unmodifiable, so callers of supportedUris() cannot add to it; it holds one entry,
     * AlbumOnlineContract.CONTENT_URI_STRING.
     */
    private static final Set<String> SUPPORTED_URIS;

    static {
        Set<String> uris = new HashSet<String>();
        uris.add(AlbumOnlineContract.CONTENT_URI_STRING);
        SUPPORTED_URIS = Collections.unmodifiableSet(uris);
    }

    @Override
    public Set<String> supportedUris() {
        return SUPPORTED_URIS;
    }

    @Override
    public Set<ImageMeta> getMeta(Context context, List<Uri> uris) {
        Set<ImageMeta> images = new HashSet<ImageMeta>();
        for (Uri uri : uris) {
            // The query has no projection, selection or sort, so every column of the row is
            // available. A null cursor skips this URI, and the finally block closes any non-null
            // cursor even when reading throws.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    int indexMimetype = cursor.getColumnIndex("mime_type");
                    int indexId = cursor.getColumnIndex("_id");
                    int indexWidth = cursor.getColumnIndex("width");
                    int indexHeight = cursor.getColumnIndex("height");
                    int indexDatetaken = cursor
                            .getColumnIndex("datetaken");
                    int indexOrientation = cursor
                            .getColumnIndex("orientation");
                    // Only the first row is read; an empty cursor adds nothing for this URI.
                    if (cursor.moveToFirst()) {
                        String mimeType = cursor.getString(indexMimetype);
                        if (MetaGetterCommon.isImage(mimeType)) {
                            int id = cursor.getInt(indexId);
                            int height;
                            int width;
                            int angle;
                            long dateTaken = cursor.getLong(indexDatetaken);
                            int orientation = cursor.getInt(indexOrientation);
                            // The row's _id is appended to the queried URI, so id 42 gives the
                            // queried URI followed by /42. That string is what ImageMeta stores
                            // and what isMediaStore tests.
                            String imageUri = ContentUris.withAppendedId(uri, id).toString();
                            String path = "";
                            // For non-MediaStore items, the angle and the size are read from the
                            // queried URI itself, not from the id-appended one. The width and
                            // height columns are the fallback when getImageRect returns null, and
                            // path stays empty.
                            if (!ContentsCheckUtil.isMediaStore(Uri.parse(imageUri))) {
                                angle = ContentsCheckUtil.getOrientationAngle(context, uri);
                                Rect rect = BitmapUtil.getImageRect(context.getContentResolver(),
                                        uri);
                                if (rect != null) {
                                    width = rect.width();
                                    height = rect.height();
                                } else {
                                    width = cursor.getInt(indexWidth);
                                    height = cursor.getInt(indexHeight);
                                }
                            } else {
                                // MediaStore items take the orientation column as the angle and
                                // get a file path from PhotoUtil.getPath.
                                angle = orientation;
                                width = cursor.getInt(indexWidth);
                                height = cursor.getInt(indexHeight);
                                path = PhotoUtil.getPath(context, Uri.parse(imageUri));
                            }
                            // -1 is passed as the second constructor argument. Because images is a
                            // HashSet, entries that ImageMeta.equals treats as equal are kept only
                            // once.
                            images.add(new ImageMeta(imageUri, -1, width, height, dateTaken, angle,
                                    path));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return images;
    }

    /**
     * The selection-based query is not handled: the arguments are ignored and a new empty set is
     * returned on each call.
     */
    @Override
    public Set<ImageMeta> getMeta(Context context, Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        // Not supported.
        return new HashSet<ImageMeta>();
    }
}
