/*
 * Serves the recipe database as a content provider. Each call maps its URI to a table through
 * RecipeProviderUriMatcher, and a URI ending in digits is narrowed to that row. Writes run while
 * holding the shared helper's lock and notify observers of the URI only when rows changed; queries
 * take no lock. The cluster candidate and music URIs are the recipe URI with one more path
 * segment.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class RecipeProvider extends ContentProvider {
    /**
     * This must equal the authority the URI matcher registers, or no URI resolves to a table.
     */
    static final String AUTHORITY = "com.velnenor.moviecreator.rmm.highlight.recipe.provider";
    public static final Uri URI_RECIPES = Uri.parse("content://" + AUTHORITY + "/" + RecipeDbOpenHelper.TableName.RECIPE);
    private RecipeDbOpenHelper mDbOpenHelper;
    private RecipeProviderUriMatcher mUriMatcher;

    /**
     * Get URI of ClusterCandidates table.
     *
     * @return the generated URI
     */
    public static Uri getClusterCandidateUri() {
        Uri.Builder builder = URI_RECIPES.buildUpon();
        builder.appendPath(RecipeDbOpenHelper.TableName.CLUSTER_CANDIDATES);
        return builder.build();
    }

    /**
     * Get URI of RecipeMusic table.
     *
     * @return the generated URI
     */
    public static Uri getRecipeMusicUri() {
        Uri.Builder builder = URI_RECIPES.buildUpon();
        builder.appendPath(RecipeDbOpenHelper.TableName.RECIPE_MUSIC);
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        mDbOpenHelper = RecipeDbOpenHelper.getInstance(getContext());
        mUriMatcher = new RecipeProviderUriMatcher();
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // A URI ending in an id selects the same table as the plain one; the id is added to
        // the selection.
        String targetTable = mUriMatcher.targetTable(uri);
        int count = 0;
        // Locking the singleton helper serializes the writes made by this provider's delete,
        // insert and update.
        synchronized (mDbOpenHelper) {
            SQLiteDatabase database = writableDb();
            count = database.delete(targetTable, withRowId(uri, selection),
                    withRowId(uri, selectionArgs));
        }
        // Observers are notified only when rows were removed, so a selection that matches nothing
        // returns 0 and stays silent.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long count;
        synchronized (mDbOpenHelper) {
            SQLiteDatabase database = writableDb();
            String targetTable = mUriMatcher.targetTable(uri);
            // insert gives the new row id, or -1 on failure. Only a positive id is notified and
            // appended to the URI, so id 12 on the recipe URI gives .../recipe/12, and a failure
            // returns null.
            count = database.insert(targetTable, null, values);
        }
        Uri result = null;
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            result = ContentUris.withAppendedId(uri, count);
        }
        return result;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String targetTable = mUriMatcher.targetTable(uri);
        // An optional limit query parameter becomes the SQL LIMIT, so ?limit=1 returns at most one
        // row.
        String limit = uri.getQueryParameter("limit");
        SQLiteDatabase database = readableDb();
        return database.query(targetTable, projection, withRowId(uri, selection),
                withRowId(uri, selectionArgs), null, null, sortOrder, limit);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        String targetTable = mUriMatcher.targetTable(uri);
        synchronized (mDbOpenHelper) {
            SQLiteDatabase database = writableDb();
            count = database.update(targetTable, values, withRowId(uri, selection),
                    withRowId(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * For a row URI, appends rowid=? to the caller's selection. For example, .../recipe/5 with
     * "recipe_id = ?" becomes "(recipe_id = ?) AND (rowid=?)", and an empty selection becomes just
     * "rowid=?".
     */
    private static String withRowId(Uri uri, String selection) {
        return isRowUri(uri) ? DatabaseUtils.concatenateWhere(selection, "rowid=?") : selection;
    }

    /**
     * Adds the last path segment as the final argument, matching the rowid=? that is placed last
     * in the selection. With no caller arguments, it becomes the only argument.
     */
    private static String[] withRowId(Uri uri, String[] selectionArgs) {
        return isRowUri(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {uri.getLastPathSegment()}) : selectionArgs;
    }

    private static boolean isRowUri(Uri uri) {
        String last = uri.getLastPathSegment();
        // TextUtils.isDigitsOnly is true for an empty string, so the emptiness check has to come
        // first.
        return !TextUtils.isEmpty(last) && TextUtils.isDigitsOnly(last);
    }

    private SQLiteDatabase readableDb() {
        return mDbOpenHelper.getReadableDatabase();
    }

    private SQLiteDatabase writableDb() {
        return mDbOpenHelper.getWritableDatabase();
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
