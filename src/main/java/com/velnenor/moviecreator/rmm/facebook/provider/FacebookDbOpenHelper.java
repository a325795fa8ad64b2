/*
 * Creates and migrates the SQLite file behind the provider, which holds a photo summary table and
 * an event summary table whose names and columns come from the contract. onCreate drops and builds
 * both tables. onUpgrade rebuilds only the tables whose schema changed after the stored version.
 * onDowngrade falls back to onCreate, so any downgrade loses all rows.
 */
package com.velnenor.moviecreator.rmm.facebook.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for access to the database which contains facebook data.
 */
public class FacebookDbOpenHelper extends SQLiteOpenHelper {
    /**
     * The file name inside the app's database directory; a different name opens a separate, empty
     * database instead of migrating this one.
     */
    private static final String DATABASE_NAME = "facebook_data.db";
    /**
     * Saved in the database file when it is opened. A stored value below this runs onUpgrade on
     * the next open, and a stored value above it runs onDowngrade. Any schema change in the create
     * methods needs this raised and a matching branch in onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;


    public FacebookDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The drops are needed because onDowngrade reuses onCreate on a database that may already
        // hold these tables.
        db.execSQL("DROP TABLE IF EXISTS " +
                FacebookDataStoreContract.PhotoSummaries.PATH);
        db.execSQL("DROP TABLE IF EXISTS " +
                FacebookDataStoreContract.EventSummaries.PATH);

        createUserPhotosTableForFacebook(db);
        createEventSummariesTableForFacebook(db);
    }

    /**
     * Only oldVersion is consulted; newVersion plays no part in choosing what to rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The checks are independent, so an old version runs every branch whose bound it is at or
        // below. From version 5 both tables are rebuilt; from 6 or 7 only the event table is
        // rebuilt, and the photo rows are kept.
        if (oldVersion <= 5) {
            db.execSQL("DROP TABLE IF EXISTS " +
                    FacebookDataStoreContract.PhotoSummaries.PATH);

            // The rebuilt photo table starts empty.
            createUserPhotosTableForFacebook(db);
        }
        if (oldVersion <= 7) {
            // Replaces the event table of older schemas with the current one.
            db.execSQL("DROP TABLE IF EXISTS " + "event_summary");
            createEventSummariesTableForFacebook(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade rebuilds the tables, discarding their rows.
        onCreate(db);
    }

    private void createUserPhotosTableForFacebook(SQLiteDatabase db) {
        // The constant carries its own trailing comma, so it can only be used for a column that is
        // not last. The last column writes its type text without a comma.
        final String KEY_INTEGER_DEFAULT_0 = " INTEGER DEFAULT 0,";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias. The id returned by
        // the provider's insert therefore equals _id, and a REPLACE insert with an existing _id
        // overwrites that row.
        db.execSQL("CREATE TABLE " + FacebookDataStoreContract.PhotoSummaries.PATH + " (" +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns._ID +
                " INTEGER PRIMARY KEY," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.CREATED_TIME +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.NAME + " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.USER_NAME + " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.USER_PICTURE +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.WIDTH +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.HEIGHT +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.SOURCE + " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.COMMENT_COUNT +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.THUMBNAIL + " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_NAME_1 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_MESSAGE_1 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_USER_PICTURE_1 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_NAME_2 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_MESSAGE_2 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_USER_PICTURE_2 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_NAME_3 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_MESSAGE_3 +
                " TEXT," +
                FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns.REPLY_USER_PICTURE_3 +
                " TEXT" +
                ")");
    }

    /**
     * Integer columns default to 0, so an end_time that was never written stays 0, which the
     * contract's latest-event selection treats as an unknown end.
     */
    private void createEventSummariesTableForFacebook(SQLiteDatabase db) {
        final String KEY_INTEGER_DEFAULT_0 = " INTEGER DEFAULT 0,";
        db.execSQL("CREATE TABLE " + FacebookDataStoreContract.EventSummaries.PATH + " (" +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns._ID +
                " INTEGER PRIMARY KEY," +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.TITLE + " TEXT," +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.LOCATION + " TEXT," +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.START_TIME +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.END_TIME +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.COVER_URL + " TEXT," +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.CONTENT_COUNT +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.UPDATE_TIME +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.REMARKED_TIME +
                KEY_INTEGER_DEFAULT_0 +
                FacebookDataStoreContract.EventSummaries.EventSummaryColumns.DELETED +
                " INTEGER DEFAULT 0" +
                ")");
    }
}
