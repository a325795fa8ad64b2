/*
 * Packs string key-value pairs into the query part of a URI string with Writer, and reads them
 * back with Reader.fromString, which expects a string produced by encodeToString.
 */
package com.velnenor.moviecreator.rmm.util;

import android.net.Uri;

/**
 * A container for key-value pairs encoded as URI query parameters. Not thread safe.
 */
public class ExtraValues {

    private ExtraValues() {
    }

    public static class Writer {

        private Uri.Builder mBuilder = new Uri.Builder();

        public void put(String key, String data) {
            mBuilder.appendQueryParameter(key, data);
        }

        public String encodeToString() {
            return mBuilder.build().toString();
        }
    }

    public static class Reader {

        private Uri mUri;

        private Reader(Uri uri) {
            mUri = uri;
        }

        /**
         * Returns the decoded value of the first parameter with this key, or null when the key is
         * absent.
         */
        public String get(String key) {
            return mUri.getQueryParameter(key);
        }

        public static Reader fromString(String data) {
            // A null string gives a null Reader rather than an empty one.
            if (data == null) {
                return null;
            }
            return new Reader(Uri.parse(data));
        }
    }
}
