/*
 * Defines the SQLite schema for the exported_files table. It stores one row per project and screen
 * size, holding the exported file's URI and hash. Rows are linked to the projects table by project
 * id.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/**
 * Class to create exported files table only.
 *
 */
public class ExportedFilesDbTableCreator {

    static class V15 {

        void createExportedFilesTable(SQLiteDatabase db) {
            // Drops any existing table first, so calling this again replaces the table and
            // discards its rows.
            db.execSQL("DROP TABLE IF EXISTS exported_files");
            // The composite primary key allows one row per project and screen size. With foreign
            // keys enabled, the cascade removes a project's rows when its projects entry is
            // deleted.
            db.execSQL(""
                    + "CREATE TABLE exported_files"
                    + " ("
                    + ExportedFilesColumns.PROJECT_ID + " INTEGER, "
                    + ExportedFilesColumns.EXPORTED_FILE_SCREEN_SIZE + " TEXT, "
                    + ExportedFilesColumns.EXPORTED_FILE_URI + " TEXT, "
                    + ExportedFilesColumns.EXPORTED_FILE_HASH + " TEXT, "
                    + "FOREIGN KEY (" + ExportedFilesColumns.PROJECT_ID + ") REFERENCES "
                    + "projects (_id"
                    + ") ON DELETE CASCADE, PRIMARY KEY ("
                    + ExportedFilesColumns.PROJECT_ID + ", "
                    + ExportedFilesColumns.EXPORTED_FILE_SCREEN_SIZE
                    + ")"
                    + ")");
        }
    }
}
