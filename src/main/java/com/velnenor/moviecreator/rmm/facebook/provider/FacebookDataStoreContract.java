package com.velnenor.moviecreator.rmm.facebook.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between the facebook provider and applications. Contains definitions
 * of the supported URIs and columns.
 */
public class FacebookDataStoreContract {
    /**
     * The matcher registers its URI patterns under this authority, so provider URIs must use it.
     */
    public static final String AUTHORITY = "com.velnenor.moviecreator.rmm.fbdatastore";

    public static final Uri CONTENT_URI =
            new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build();

    /**
     * This is a separate matcher instance, so the static helpers can parse URIs without a
     * provider.
     */
    private static final FacebookDataStoreUriMatcher sMatcher = new FacebookDataStoreUriMatcher();

    private FacebookDataStoreContract() {
    }

    public static final class PhotoSummaries {
        /**
         * PATH is also the SQL table name used by the provider and the database helper.
         */
        static final String PATH = "photo_summary";
        static final String TYPE = AUTHORITY + "." + PATH;
        /**
         * For example:
         * "vnd.android.cursor.item/com.velnenor.moviecreator.rmm.fbdatastore.photo_summary".
         */
        public static final String ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
                '/'+ AUTHORITY + "." + PATH;
        public static final Uri CONTENT_URI =
                FacebookDataStoreContract.CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * Returns the uri which points to a single summary photo entry.
         *
         * @param summaryPhotoId The id to use.
         * @return The created uri.
         */
        public static Uri getContentUri(long summaryPhotoId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(summaryPhotoId)).build();
        }

        /**
         * Extracts the summary photo id from the specified uri.
         *
         * @param uri The uri to parse.
         * @return The id or -1 if none is found.
         */
        public static long getId(Uri uri) {
            // Stays -1 for directory or unknown URIs. An item URI only matches when its last
            // segment is numeric, so only numeric segments reach parseLong.
            long id = -1L;
            if (sMatcher.match(uri) == FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM) {
                id = Long.parseLong(uri.getLastPathSegment());
            }
            return id;
        }

        /**
         * Checks if the specified uri points to a summary photo item.
         * @param uri The uri to check.
         * @return True if a summary photo item, false otherwise.
         */
        public static boolean isItemUri(Uri uri) {
            return sMatcher.match(uri) == FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM;
        }

        /**
         * Deletes every row through the directory URI and returns the number of rows removed.
         */
        public static int clear(ContentResolver resolver) {
            return resolver.delete(CONTENT_URI, null, null);
        }

        /**
         * The string values are the actual column names in the table. Changing one changes the
         * schema and needs a DATABASE_VERSION bump.
         */
        public interface PhotoSummaryColumns extends BaseColumns {
            public static final String CREATED_TIME = "created_time";
            public static final String NAME = "name";
            public static final String USER_NAME = "user_name";
            public static final String USER_PICTURE = "user_picture";
            public static final String WIDTH = "width";
            public static final String HEIGHT = "height";
            public static final String SOURCE = "source";
            public static final String COMMENT_COUNT = "comment_count";
            public static final String THUMBNAIL = "thumbnail";
            public static final String REPLY_NAME_1 = "replay_name_1";
            public static final String REPLY_MESSAGE_1 = "reply_message_1";
            public static final String REPLY_USER_PICTURE_1 = "reply_user_picture_1";
            public static final String REPLY_NAME_2 = "replay_name_2";
            public static final String REPLY_MESSAGE_2 = "reply_message_2";
            public static final String REPLY_USER_PICTURE_2 = "reply_user_picture_2";
            public static final String REPLY_NAME_3 = "replay_name_3";
            public static final String REPLY_MESSAGE_3 = "reply_message_3";
            public static final String REPLY_USER_PICTURE_3 = "reply_user_picture_3";
        }
    }
}
