/*
 * Serves the photo summary and event summary SQLite tables through a content provider. Each call
 * resolves its URI with the matcher: getTableName picks the table, and for single-item URIs
 * concatenateWhere and appendSelectionArgs add an _id filter taken from the last path segment.
 * applyBatch runs the whole batch in one transaction, and updating a photo item that does not
 * exist inserts it instead.
 */
package com.velnenor.moviecreator.rmm.facebook.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Provides access to facebook's data store content.
 */

public class FacebookDataProvider extends ContentProvider {
    /**
     * Set in onCreate; the helper opens the database lazily on the first get call and returns the
     * same open instance after that.
     */
    private FacebookDbOpenHelper mHelper;

    private FacebookDataStoreUriMatcher mMatcher = new FacebookDataStoreUriMatcher();

    @Override
    public boolean onCreate() {
        mHelper = new FacebookDbOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Only photo URIs have a MIME type here: a photo directory URI yields
        // vnd.android.cursor.dir/ followed by the authority and .photo_summary, and any other URI
        // throws.
        switch (mMatcher.match(uri)) {
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_DIR:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + '/'
                        + FacebookDataStoreContract.PhotoSummaries.TYPE;
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM:
                return FacebookDataStoreContract.PhotoSummaries.ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        String tableName = getTableName(uri);
        // Null when the URI has no limit parameter, which means no LIMIT clause; a URI with
        // limit=10 returns at most ten rows.
        String limit = uri.getQueryParameter("limit");
        return db.query(tableName, projection, concatenateWhere(uri, selection),
                appendSelectionArgs(uri, selectionArgs), null, null, sortOrder, limit);
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation>
                                                      operations)
            throws OperationApplicationException {
        // The insert, update and delete calls made by super.applyBatch get this same database, so
        // one transaction covers all of them; if any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls everything back.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // REPLACE makes an insert with an existing _id overwrite that row instead of failing; a
        // result of -1 signals an error.
        long tableId = db.insertWithOnConflict(getTableName(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (tableId != -1) {
            return Uri.withAppendedPath(uri, String.valueOf(tableId));
        } else {
            return null;
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int affected = db.updateWithOnConflict(getTableName(uri), values,
                concatenateWhere(uri, selection), appendSelectionArgs(uri, selectionArgs),
                SQLiteDatabase.CONFLICT_NONE);

        // Acts as an upsert for one photo. For example, updating .../photo_summary/42 when there
        // is no row 42 inserts the values plus _id=42 and reports 1 affected row.
        if (affected == 0 && mMatcher.match(uri) == FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM) {
            // Copied so that adding _id does not change the caller's values.
            ContentValues insertValues = new ContentValues(values);
            if (!insertValues.containsKey(
                    FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns._ID)) {
                insertValues.put(FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns._ID,
                        uri.getLastPathSegment());
            }
            Uri result = insert(uri, insertValues);
            if (result != null) {
                affected++;
            }
        }
        return affected;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A directory URI with a null selection deletes every row of the table, which is how
        // PhotoSummaries.clear empties it.
        return db.delete(getTableName(uri), concatenateWhere(uri, selection),
                appendSelectionArgs(uri, selectionArgs));
    }

    private String getTableName(Uri uri) {
        switch (mMatcher.match(uri)) {
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_DIR:
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM:
                return FacebookDataStoreContract.PhotoSummaries.PATH;
            case FacebookDataStoreUriMatcher.MATCH_EVENT_DIR:
            case FacebookDataStoreUriMatcher.MATCH_EVENT_ITEM:
                return FacebookDataStoreContract.EventSummaries.PATH;
            default:
                break;
        }
        return null;
    }

    /**
     * For item URIs the _id test is ANDed after the caller's selection, so deleted=? becomes
     * (deleted=?) AND (_id=?). appendSelectionArgs appends the id as the last argument, so the two
     * methods must change together to keep placeholders and values aligned.
     */
    private String concatenateWhere(Uri uri, String selection) {
        switch (mMatcher.match(uri)) {
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_DIR:
            case FacebookDataStoreUriMatcher.MATCH_EVENT_DIR:
                return selection;
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM:
            case FacebookDataStoreUriMatcher.MATCH_EVENT_ITEM:
                return DatabaseUtils.concatenateWhere(selection,
                        FacebookDataStoreContract.PhotoSummaries.PhotoSummaryColumns._ID + "=?");
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    /**
     * For example, .../event_summary/7 with arguments {1} returns {1, 7}.
     */
    private String[] appendSelectionArgs(Uri uri, String[] selectionArgs) {
        switch (mMatcher.match(uri)) {
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_DIR:
            case FacebookDataStoreUriMatcher.MATCH_EVENT_DIR:
                return selectionArgs;
            case FacebookDataStoreUriMatcher.MATCH_PHOTO_ITEM:
            case FacebookDataStoreUriMatcher.MATCH_EVENT_ITEM:
                return DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] {uri.getLastPathSegment()});
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }
}
