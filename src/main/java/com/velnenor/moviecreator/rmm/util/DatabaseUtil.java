package com.velnenor.moviecreator.rmm.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provides miscellaneous utility methods for the database.
 */
public class DatabaseUtil {

    /**
     * Checks file existence for the given file uri.
     * @param contentResolver Content resolver used to make query.
     * @param fileUri File uri.
     * @return If file exists return true else false.
     */
    public static boolean checkFileExists(ContentResolver contentResolver, Uri fileUri) {
        // Null is rejected rather than reported as missing.
        if (fileUri == null) {
            throw new IllegalArgumentException();
        }

        boolean exists = false;

        // The scheme comparison is case-sensitive. Schemes other than content and file report
        // false.
        if ("content".equals(fileUri.getScheme())) {
            // The last segment must be a numeric id. Otherwise parseInt throws
            // NumberFormatException.
            int id = Integer.parseInt(fileUri.getLastPathSegment());
            if (id <= 0) {
                throw new IllegalArgumentException();
            }

            Cursor c = contentResolver.query(fileUri, null, null, null, null);
            if (c != null) {
                try {
                    // Exists only when the query returns exactly one row. No cursor counts as
                    // missing.
                    exists = c.getCount() == 1;
                } finally {
                    c.close();
                }
            }
        } else if ("file".equals(fileUri.getScheme())){
            exists = FileUtil.checkFileExists(fileUri.getPath());
        }

        return exists;
    }
}
