package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Database accessor for handling exported files.
 *
 */
public class ExportedFilesDbAccessor {

    /**
     * The quality of exported movie.
     */
    public enum ScreenSize {
        FHD,
        HD,
        SD
    }

    /**
     * Matches at most one row, because project ID plus screen size is the table's primary key.
     * Arguments must be given in that order: project ID, then screen size name.
     */
    private static final String SELECTION = ExportedFilesColumns.PROJECT_ID
            + "=?" + " AND "
            + ExportedFilesColumns.EXPORTED_FILE_SCREEN_SIZE
            + "=?";

    /**
     * Save URI for exported file.
     * If file for specified combination of project and screen size already exists, data gets updated.
     *
     * @param context {@link Context}.
     * @param projectId ID for project to update. Please note that this is _id column in db.
     * @param screenSize Screen size to export.
     * @param uri URI for exported file.
     */
    public static void saveExportedFile(@NonNull Context context, long projectId,
            @NonNull ScreenSize screenSize, @NonNull String uri) {

        ContentValues values = new ContentValues();
        values.put(ExportedFilesColumns.PROJECT_ID, projectId);
        // Stored as the enum name, so renaming a ScreenSize constant makes existing rows
        // unreachable.
        values.put(ExportedFilesColumns.EXPORTED_FILE_SCREEN_SIZE, screenSize.name());
        values.put(ExportedFilesColumns.EXPORTED_FILE_URI, uri);
        // Hashed from the file's current content before the transaction. loadExportedFile compares
        // against this value later.
        values.put(ExportedFilesColumns.EXPORTED_FILE_HASH, HashGenerator.generateMd5(context, uri));

        ProjectProviderClient client = ProjectProviderClient.open(context);
        // The existence check and the write run inside this transaction. It is marked successful
        // only if both finish without throwing.
        client.getProjectProvider().beginTransaction();
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] selectionArgs = new String[] {
                    String.valueOf(projectId),
                    screenSize.name()
            };
            try (Cursor cursor = resolver
                    .query(ProjectProvider.URI_EXPORTED_FILES,
                            null,
                            SELECTION,
                            selectionArgs,
                            null)) {
                // A null cursor is treated like "no row", so an insert is attempted.
                if (cursor != null && cursor.getCount() > 0) {
                    resolver.update(ProjectProvider.URI_EXPORTED_FILES, values, SELECTION, selectionArgs);
                } else {
                    resolver.insert(ProjectProvider.URI_EXPORTED_FILES, values);
                }
            }
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            // Runs even when the query or write throws, ending the transaction before the client
            // is released.
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Removes file record from database. This does not delete actual file on storage.
     *
     * @param context {@link Context}.
     * @param projectId ID for project to remove. Please note that this is _id column in db.
     */
    public static void clearExportedFile(Context context, long projectId) {
        ProjectProviderClient client = ProjectProviderClient.open(context);
        client.getProjectProvider().beginTransaction();
        try {
            String[] selectionArgs = new String[] {
                    String.valueOf(projectId)
            };
            // Removes the rows for every screen size of this project, not just one.
            context.getContentResolver().delete(ProjectProvider.URI_EXPORTED_FILES, ExportedFilesColumns.PROJECT_ID + "=?", selectionArgs);
            client.getProjectProvider().setTransactionSuccessful();
        } finally {
            client.getProjectProvider().endTransaction();
            client.close();
        }
    }

    /**
     * Get URI for exported file. This function checks hash value of the file when getting URI.
     * If file has been modified after registration, null will be returned.
     *
     * @param context {@link Context}.
     * @param projectId ID for target project.
     * @param screenSize Desired quality of movie to retrieve.
     *
     * @return URI for exported file in String. Returns null if there is no file regitered or
     * if file has been corrupted.
     */
    @Nullable
    public static String loadExportedFile(@NonNull Context context, long projectId,
            @NonNull ScreenSize screenSize) {
        try (Cursor cursor = context
                .getContentResolver()
                .query(ProjectProvider.URI_EXPORTED_FILES,
                        null,
                        SELECTION,
                        new String[] { String.valueOf(projectId), screenSize.name() },
                        null)) {

            // Only the first row is read; the primary key allows no more than one.
            if (cursor != null && cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndex(ExportedFilesColumns.EXPORTED_FILE_URI));
                String hash = cursor.getString(cursor.getColumnIndex(ExportedFilesColumns.EXPORTED_FILE_HASH));

                // A missing URI or hash counts as no usable record. This includes a hash stored as
                // empty because the file could not be read at save time.
                if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(hash)) {
                    // Only the first 1 MB is rehashed, so changes past that point go unnoticed. An
                    // unreadable file hashes to "", which never equals a non-empty stored hash.
                    if (TextUtils.equals(HashGenerator.generateMd5(context, uri), hash)) {
                        return uri;
                    }
                }

                return null;
            }
        }

        return null;
    }
}
