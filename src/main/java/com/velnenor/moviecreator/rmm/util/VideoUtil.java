package com.velnenor.moviecreator.rmm.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Video util
 */
public class VideoUtil {

    private static final String COLUMNS_DURATION = "duration";

    /**
     * Get video duration from Uri
     * @param context
     * @param uri : Uri of the video
     * @return duration (ms unit)
     *         0 when Uri can't open
     */
    public static int getVideoDuration(final Context context, final Uri uri) {
        int duration = 0;
        final ContentResolver cr = context.getContentResolver();
        final String[] columns = new String[] {
                COLUMNS_DURATION
        };
        Cursor c = null;
        try {
            // The query runs inside try, so the cursor is closed in finally even if reading fails.
            c = cr.query(uri, columns, null, null, null);
            if ((c != null) && (c.moveToFirst())) {
                // Index 0 is the only requested column. No row leaves the duration at 0, the same
                // as an unreadable uri.
                duration = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return duration;
    }

    /**
     * Get Uri from real filepath
     * @param context
     * @param path : Video real filepath
     * @return Uri when Uri can get from real filepath
     *              null in other case
     */
    public static Uri getUri(Context context, String path) {
        Uri uri = null;
        if (path != null && !path.isEmpty()) {
            final String[] columns = new String[] {
                    MediaStore.Video.Media._ID
            };

            // The path is passed as a bound argument, so characters in it cannot change the query.
            final String selection = MediaStore.Video.Media.DATA + " = ?";
            final String[] selectionArgs = new String[] {
                    path
            };

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    // If several rows share the path, only the first is used. No row yields null.
                    if (cursor.moveToFirst()) {
                        final int indexId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        final long id = cursor.getLong(indexId);
                        // A non-positive ID is treated as not found.
                        if (id > 0) {
                            uri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri;
    }
}
