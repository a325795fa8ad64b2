/*
 * Converts between an image file path and its MediaStore content Uri by querying the external
 * images table in each direction. getUri finds the row whose DATA column equals the path and
 * builds a Uri from its _ID, while getPath reads the DATA column of the given Uri. Each method
 * closes its cursor in a finally block and returns a fallback (null or "") when nothing is found.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 *  Selected photos util
 */
public class PhotoUtil {

    /**
     * Get Uri from real filepath
     * @param context
     * @param path : Image real filepath
     * @return Uri when Uri can get from real filepath
     *              null in other case
     */
    public static Uri getUri(Context context, String path) {
        Uri uri = null;
        // A null or empty path skips the query, so the result is null.
        if (path != null && !path.isEmpty()) {
            final String[] columns = new String[] {
                    MediaStore.Images.Media._ID
            };

            // The "?" placeholder is bound to selectionArgs, so the path is passed as an argument
            // rather than spliced into the selection.
            final String selection = MediaStore.Images.Media.DATA + " = ?";
            final String[] selectionArgs = new String[] {
                    path
            };

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is read if several rows share the same path.
                    if (cursor.moveToFirst()) {
                        final int indexId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        final long id = cursor.getLong(indexId);
                        // Non-positive ids count as no match; an id of 42 yields the images
                        // content Uri with "/42" appended.
                        if (id > 0) {
                            uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    /**
     * Get path from uri
     * @param context
     * @param uri
     * @return path, or an empty string when it can't be found
     */
    public static String getPath(Context context, Uri uri) {
        // "" is returned when the Uri is null, the cursor is null, no row exists, or DATA is null.
        String path = "";
        if (uri != null) {
            String[] columns = new String[] {
                    MediaStore.Images.Media.DATA
            };

            Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final int indexId = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        final String tmp = cursor.getString(indexId);
                        if (tmp != null) {
                            path = tmp;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
