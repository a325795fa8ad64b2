/*
 * Keeps the contents table, a set of file paths keyed by path, in step with the app's private
 * contents folder, and removes the files that no interval refers to. The public methods only send
 * a named call through the content resolver to ProjectProvider.URI, with a Bundle of paths when
 * adding. The package-private overloads take an open SQLiteDatabase and do the writes. Each write
 * runs in one transaction, so a statement that throws leaves the table as it was. Every
 * package-private overload returns null.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateContentsDbAccessor {

    /**
     * Shared tail of the query and the delete. A contents row counts as unused when no intervals
     * row has its path in data, so both statements pick the same rows.
     */
    private static final String SQL_UNUSED_SELECTION =
            " FROM contents WHERE NOT EXISTS(SELECT * FROM intervals WHERE path=data)";
    private static final String QUERY_UNUSED = "SELECT path" + SQL_UNUSED_SELECTION;
    private static final String DELETE_UNUSED = "DELETE " + SQL_UNUSED_SELECTION;
    private static final String KEY_FILES = "key_files";

    /**
     * Method names sent with ContentResolver.call; the side that receives the call has to use the
     * same strings.
     */
    static final String METHOD_ADD_CONTENTS = "add_contents";
    static final String METHOD_REFRESH_INDEX = "refresh_index";
    static final String METHOD_CLEAN_UNUSED = "clean_unused";

    public static void addContents(Context context, ArrayList<String> paths) {
        Bundle extras = new Bundle();
        extras.putStringArrayList(KEY_FILES, paths);
        context.getContentResolver().call(ProjectProvider.URI, METHOD_ADD_CONTENTS, null, extras);
    }

    public static void refreshIndex(Context context) {
        context.getContentResolver().call(ProjectProvider.URI, METHOD_REFRESH_INDEX, null, null);
    }

    public static void cleanUnusedContents(Context context) {
        context.getContentResolver().call(ProjectProvider.URI, METHOD_CLEAN_UNUSED, null, null);
    }

    static Bundle addContents(Context context, SQLiteDatabase db, Bundle extras) {
        if (extras == null) {
            return null;
        }

        ArrayList<String> paths = extras.getStringArrayList(KEY_FILES);
        if (paths == null) {
            return null;
        }

        // Paths are stored exactly as given. CONFLICT_IGNORE on the path primary key turns a
        // repeated path into a no-op, so adding [a, a] leaves a single row.
        db.beginTransaction();
        try {
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                db.insertWithOnConflict(ProjectDbOpenHelper.TableName.CONTENTS,
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return null;
    }

    static Bundle refreshIndex(Context context, SQLiteDatabase db) {
        String path = MovieCreatorUtil.getPrivateContentsDirPath(context);
        File privateContentsDir = new File(path);
        // listFiles gives null when the folder is missing or cannot be read, and then the table is
        // left alone. Rows for files that have since vanished are not removed here.
        File[] files = privateContentsDir.listFiles();
        if (files == null) {
            return null;
        }

        db.beginTransaction();
        try {
            for (File file : files) {
                ContentValues values = new ContentValues();
                values.put("path", file.getAbsolutePath());
                db.insertWithOnConflict(ProjectDbOpenHelper.TableName.CONTENTS,
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return null;
    }

    static Bundle cleanUnused(Context context, SQLiteDatabase db) {
        List<String> files = new ArrayList<>();

        db.beginTransaction();

        try {
            try (Cursor cursor = db.rawQuery(QUERY_UNUSED, null)) {
                // Returning here still passes through the finally, which ends the transaction
                // without marking it successful, so nothing is deleted.
                if (cursor == null) {
                    return null;
                }

                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    files.add(path);
                }
            }

            // Runs inside the same transaction as the query, so the rows deleted are the ones just
            // read into files.
            db.execSQL(DELETE_UNUSED, new Object[0]);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // remove files not referenced from DB
        for (String path : files) {
            // Reached only after the delete has committed, so a transaction that throws deletes no
            // files.
            FileUtil.deleteFile(path);
        }

        return null;
    }
}
