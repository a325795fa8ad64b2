package com.velnenor.moviecreator.rmm.util;

import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;

public class UriUtil {

    /**
     * Returns the last segment of the given uri as a long value.
     *
     * @param uri The uri to extract from
     * @return The extracted value as a long or -1 if it can not be parsed to an long
     */
    public static long getId(Uri uri) {
        long id = -1L;
        try {
            // A last segment that is missing or not numeric, such as "abc", makes parseLong throw,
            // and the id stays -1.
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            Dog.w("UTIL", e);
        }
        return id;
    }
}
