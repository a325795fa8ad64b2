/*
 * Serves the project database through content URIs: each request URI is resolved by
 * ProjectProviderUriMatcher to a table name, and URIs ending in a row id have their selection
 * replaced by an id filter on that table. Inserts return the request URI with the new row id
 * appended, which ProjectIntervalBase parses back as the interval id. Successful changes notify
 * observers, except updates that touch only play_count. Deleting projects also removes their
 * thumbnail files, and named calls are handed to PrivateContentsDbAccessor.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContentProvider} for storing projects of the application.
 *
 * Projects, intervals, effects and related data are addressed by URIs built
 * on {@link #AUTHORITY}.
 *
 * @see ProjectIntervalColumns
 *
 */
public class ProjectProvider extends ContentProvider {

    /**
     * The same authority string appears in ProjectProviderUriMatcher and is used by
     * ProjectProviderClient to acquire this provider, so the values must agree.
     */
    static final String AUTHORITY = "com.velnenor.moviecreator.rmm.highlight.provider";

    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/");
    public static final Uri URI_PROJECTS = Uri.parse("content://" + AUTHORITY + "/projects");
    public static final Uri URI_EXPORTED_FILES = Uri.parse("content://" + AUTHORITY + "/exported_files");
    public static final Uri URI_INTERVALS = Uri.parse("content://" + AUTHORITY + "/intervals");
    public static final Uri URI_STATUS = Uri.parse("content://" + AUTHORITY + "/status");
    public static final Uri URI_UNCOMPLETED_PROJECT = Uri.parse("content://" + AUTHORITY + "/uncompleted_project");
    public static final Uri URI_INTERVAL_RELATIONSHIP = Uri.parse("content://" + AUTHORITY + "/interval_relationship");

    private ProjectDbOpenHelper mDbOpenHelper;
    private ProjectProviderUriMatcher mUriMatcher;

    /**
     * Only column read back before a project delete, to find the thumbnail files that must be
     * removed from storage.
     */
    private static final String[] PROJECT_PROJECTION = {
            "thumbnail_path",
    };

    /**
     * Builds projects/<projectId>/intervals, which the matcher maps to the intervals table;
     * project 7 gives .../projects/7/intervals.
     */
    public static Uri getIntervalUri(long projectId) {
        Uri.Builder builder = URI_PROJECTS.buildUpon();
        builder.appendPath(String.valueOf(projectId));
        builder.appendPath("intervals");
        return builder.build();
    }

    /**
     * Appends the interval row id, so (7, 3) gives .../projects/7/intervals/3, an INTERVALS_ID URI
     * whose last segment becomes the _id filter.
     */
    public static Uri getIntervalUri(long projectId, long intervalId) {
        return ContentUris.withAppendedId(getIntervalUri(projectId), intervalId);
    }

    /**
     * Adds an effects segment to an interval URI, e.g. .../projects/7/intervals/3/effects, matched
     * as the effects table; ids inside that path are not used as filters, so callers such as
     * deleteEffectsFromDatabase pass their own interval_id selection.
     */
    public static Uri getEffectUri(Uri intervalUri) {
        Uri.Builder builder = intervalUri.buildUpon();
        builder.appendPath("effects");
        return builder.build();
    }

    /**
     * Builds uncompleted_project/<projectId>/uncompleted_picked_content, which the matcher maps to
     * the uncompleted_picked_content table.
     */
    public static Uri getUncompletedContentsUri(long projectId) {
        Uri.Builder builder = URI_UNCOMPLETED_PROJECT.buildUpon();
        builder.appendPath(String.valueOf(projectId));
        builder.appendPath("uncompleted_picked_content");
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        // Shared helper from getInstance; the database object itself is fetched on every operation
        // through readableDb or writableDb.
        mDbOpenHelper = ProjectDbOpenHelper.getInstance(getContext());
        mUriMatcher = new ProjectProviderUriMatcher();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Resolves the table from the URI; for example .../projects/5/intervals/12 yields
        // intervals.
        String table = mUriMatcher.targetTable(uri);
        String limit = null;

        // For a URI ending in a row id the caller's selection and arguments are replaced, not
        // combined: the example above queries "_id = ?" with {"12"}, and project id 5 is not part
        // of the filter. Only collection URIs honour a limit query parameter such as ?limit=10.
        if (mUriMatcher.includeId(uri)) {
            selection = selectionForId(table);
            selectionArgs = selectionForIdArgs(uri);
        } else {
            limit = uri.getQueryParameter("limit");
        }

        return readableDb().query(table, projection, selection, selectionArgs,
                null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase database = writableDb();

        String table = mUriMatcher.targetTable(uri);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which leads to a null
        // return.
        long result = database.insert(table, null, values);
        Uri returnVal = null;
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the request URI with the row id appended, so .../projects/5/intervals plus
            // row 42 gives .../projects/5/intervals/42; ProjectIntervalBase parses that last
            // segment as the interval id.
            returnVal = ContentUris.withAppendedId(uri, result);
        } else {
            Dog.e(" PRJ").msg("Failed to insert %s into database.", uri).pet();
        }

        return returnVal;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String table = mUriMatcher.targetTable(uri);
        if (mUriMatcher.includeId(uri)) {
            selection = selectionForId(table);
            selectionArgs = selectionForIdArgs(uri);
        }

        int rows;
        // Thumbnail paths are read with the same selection before the rows are deleted, because
        // afterwards the rows holding them are gone; the files are removed only after the database
        // delete.
        if (mUriMatcher.isProjectUrl(uri)) {
            List<String> filePaths = getProjectThumbnails(table, selection, selectionArgs);
            rows = writableDb().delete(table, selection, selectionArgs);
            deleteProjectThumbnails(filePaths);
        } else {
            rows = writableDb().delete(table, selection, selectionArgs);
        }

        // Observers are notified only when at least one row was deleted; zero rows is logged at
        // debug level and returned unchanged.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Dog.d(" PRJ").msg("Failed to delete %s from database.", uri).pet();
        }

        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String table = mUriMatcher.targetTable(uri);
        if (mUriMatcher.includeId(uri)) {
            selection = selectionForId(table);
            selectionArgs = selectionForIdArgs(uri);
        }

        int rows = writableDb().update(table, values, selection, selectionArgs);

        if (rows > 0) {
            // Updates of play_count alone are not notified.
            boolean isPlayCount = playCountValuesCheck(values);
            if (!isPlayCount) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } else {
            Dog.e(" PRJ").msg("Failed to update %s on database.", uri).pet();
        }

        return rows;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public @Nullable Bundle call(@NonNull String method, String arg, Bundle extras) {
        Bundle bundle = null;
        // Dispatches named operations to PrivateContentsDbAccessor on the writable database; any
        // other method name returns a null bundle.
        switch (method) {
            case "add_contents":
                bundle = PrivateContentsDbAccessor.addContents(getContext(), writableDb(), extras);
                break;
            case "refresh_index":
                bundle = PrivateContentsDbAccessor.refreshIndex(getContext(), writableDb());
                break;
            case "clean_unused":
                bundle = PrivateContentsDbAccessor.cleanUnused(getContext(), writableDb());
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * True only when exactly one key named play_count is present; {play_count=3} suppresses
     * notification, while play_count together with any other column still notifies.
     */
    private boolean playCountValuesCheck(ContentValues values) {
        return (values.size() == 1
                && values.containsKey("play_count"));
    }

    /**
     * Deletes thumbnail file from list.
     */
    private void deleteProjectThumbnails(List<String> filePaths) {
        // A file that cannot be deleted is logged and skipped; it does not change the row count
        // that delete returns.
        for (String path : filePaths) {
            File deleteFile = new File(path);
            if (!deleteFile.delete()) {
                Dog.e(" PRJ").msg("Failed to delete %s thumbnail.", path).pet();
            }
        }
    }

    /**
     * Queries uri to obtain list of project thumbnail.
     */
    private List<String> getProjectThumbnails(String table, String selection,
            String[] selectionArgs) {
        List<String> list = new ArrayList<>();
        Cursor cursor = readableDb().query(table, PROJECT_PROJECTION, selection, selectionArgs,
                null, null, null, null);

        // Null or empty paths are skipped, and the cursor is closed in finally even if reading
        // throws.
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex("thumbnail_path");
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(column);
                    if (filePath != null && filePath.length() > 0) {
                        list.add(filePath);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    private SQLiteDatabase readableDb() {
        return mDbOpenHelper.getReadableDatabase();
    }

    private SQLiteDatabase writableDb() {
        return mDbOpenHelper.getWritableDatabase();
    }

    /**
     * These run on the helper's writable database so code holding the in-process provider through
     * ProjectProviderClient can group several writes; endTransaction commits only if
     * setTransactionSuccessful was called first, otherwise it rolls back.
     */
    public void beginTransaction() {
        mDbOpenHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDbOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        mDbOpenHelper.getWritableDatabase().endTransaction();
    }

    /**
     * Produces "<id column> = ?", whose single argument comes from selectionForIdArgs as the URI's
     * last path segment.
     */
    private String selectionForId(String table) {
        return idColumn(table) + " = ?";
    }

    private String[] selectionForIdArgs(Uri uri) {
        return new String[] { uri.getLastPathSegment() };
    }

    /**
     * Every table is keyed by _id except exported_files, which is keyed by project_id; an unknown
     * table yields null.
     */
    private String idColumn(String table) {
        if ("projects".equals(table)) {
            return "_id";
        } else if ("intervals".equals(table)) {
            return "_id";
        } else if ("effects".equals(table)) {
            return "_id";
        } else if ("status".equals(table)) {
            return "_id";
        } else if ("uncompleted_project".equals(table)) {
            return "_id";
        } else if ("uncompleted_picked_content".equals(table)) {
            return "_id";
        } else if ("interval_relationship".equals(table)) {
            return "_id";
        } else if ("exported_files".equals(table)) {
            return "project_id";
        } else {
            return null;
        }
    }

}
