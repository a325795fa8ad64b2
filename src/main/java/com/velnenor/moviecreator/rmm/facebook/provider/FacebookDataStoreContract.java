package com.velnenor.moviecreator.rmm.facebook.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateUtils;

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

    public static final class EventSummaries {
        /**
         * PATH is also the SQL table name used by the provider and the database helper.
         */
        static final String PATH = "event_summary";
        public static final Uri CONTENT_URI =
                FacebookDataStoreContract.CONTENT_URI.buildUpon().appendPath(PATH).build();

        /**
         * An event ended this long ago is no longer a latest event; notifications stop a week
         * after the end as well.
         */
        private static final long LATEST_EVENT_SPAN = 7 * DateUtils.DAY_IN_MILLIS;
        /**
         * An event whose end time is unknown (0 or less) counts as lasting this long.
         */
        private static final long UNKNOWN_EVENT_DURATION = 3 * DateUtils.HOUR_IN_MILLIS;

        /**
         * Returns the uri which points to a single event summary entry.
         */
        public static Uri getContentUri(long eventId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build();
        }

        /**
         * Extracts the event id from the specified uri, or -1 if it is not an event item uri.
         */
        public static long getId(Uri uri) {
            long id = -1L;
            if (sMatcher.match(uri) == FacebookDataStoreUriMatcher.MATCH_EVENT_ITEM) {
                id = Long.parseLong(uri.getLastPathSegment());
            }
            return id;
        }

        /**
         * Queries the events of the uri (a directory or an item) that match the selections, the
         * latest start first. A "limit" query parameter on the uri limits the rows.
         */
        public static Cursor getItem(ContentResolver resolver, Uri uri, Selections selections) {
            return resolver.query(uri, null, selections.selection, selections.selectionArgs,
                    EventSummaryColumns.START_TIME + " DESC");
        }

        /**
         * A where clause and its arguments, built up condition by condition (joined with AND).
         */
        public static class Selections {
            public String selection;
            public String[] selectionArgs;

            public Selections concatenate(String where, Object... args) {
                String[] values = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = String.valueOf(args[i]);
                }
                selection = DatabaseUtils.concatenateWhere(selection, where);
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, values);
                return this;
            }

            public Selections setDeleted(boolean deleted) {
                return concatenate(EventSummaryColumns.DELETED + "=?", deleted ? 1 : 0);
            }

            public Selections setRequiredContents(int count) {
                return concatenate(EventSummaryColumns.CONTENT_COUNT + ">=?", count);
            }

            /**
             * Events that have started by the time and ended less than a week before it.
             */
            public Selections setLatestEventSelection(long time) {
                return concatenate(EventSummaryColumns.START_TIME + "<=? AND ("
                                + EventSummaryColumns.END_TIME + ">=? OR ("
                                + EventSummaryColumns.END_TIME + "<=0 AND "
                                + EventSummaryColumns.START_TIME + ">=?))",
                        time, time - LATEST_EVENT_SPAN,
                        time - LATEST_EVENT_SPAN - UNKNOWN_EVENT_DURATION);
            }
        }

        /**
         * The string values are the actual column names in the table. Changing one changes the
         * schema and needs a DATABASE_VERSION bump.
         */
        public interface EventSummaryColumns extends BaseColumns {
            public static final String TITLE = "title";
            public static final String LOCATION = "location";
            public static final String START_TIME = "start_time";
            public static final String END_TIME = "end_time";
            public static final String COVER_URL = "cover_url";
            public static final String CONTENT_COUNT = "content_count";
            public static final String UPDATE_TIME = "update_time";
            public static final String REMARKED_TIME = "remarked_time";
            public static final String DELETED = "deleted";
        }
    }
}
