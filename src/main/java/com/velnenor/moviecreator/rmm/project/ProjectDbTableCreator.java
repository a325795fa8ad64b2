/*
 * Builds and migrates the SQLite schema of the projects table. V1 creates the table with its base
 * columns plus a delete trigger, and each later versioned class adds one column with ALTER TABLE.
 * Callers must run V1 first, because every ALTER expects the projects table to exist already.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the projects table in the database.
 */
class ProjectDbTableCreator {

    /**
     * Creates the initial projects table and its delete trigger.
     */
    static class V1 {
        /**
         * Dropping the table first discards any stored projects, so this suits only a fresh
         * schema, not an upgrade.
         */
        void createProjectsTable(SQLiteDatabase db) {

            // Drop any existing table before creating it.
            db.execSQL("DROP TABLE IF EXISTS projects");

            db.execSQL("CREATE TABLE projects"
                    + " ("
                    + "_id integer primary key"
                    + ", title TEXT"
                    + ", subtitle TEXT"
                    + ", thumbnail_path TEXT"
                    + ", creation_time INTEGER "
                    + " ) ");
        }

        void createProjectDeletedTrigger(SQLiteDatabase db) {
            // Dropping first means a second call replaces the trigger instead of the IF NOT EXISTS
            // clause keeping an older definition.
            db.execSQL("DROP TRIGGER IF EXISTS project_deleted ;");
            // Deleting a project also deletes its intervals.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS project_deleted AFTER DELETE ON "
                    + "projects "
                    + "BEGIN "
                    + "DELETE FROM intervals"
                    + " WHERE project_id = OLD._id; "
                    + "END;"
            );
        }
    }

    static class V3 {
        void updateTable(SQLiteDatabase db) {
            // The DEFAULT fills play_count with 0 for rows that already exist.
            db.execSQL("ALTER TABLE projects"
                    + " ADD COLUMN play_count INTEGER "
                    + " DEFAULT 0;");
        }
    }

    static class V5 {
        void updateTable(SQLiteDatabase db) {
            // Existing rows get 0, which ProjectDbReader maps to LANDSCAPE, so they stay readable
            // after the upgrade.
            db.execSQL("ALTER TABLE projects"
                    + " ADD COLUMN orientation INTEGER "
                    + " DEFAULT 0;");
        }
    }

    static class V7 {
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE projects"
                    + " ADD COLUMN theme_name TEXT "
                    + " DEFAULT '';");
        }
    }

    static class V10 {
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE projects"
                    + " ADD COLUMN source TEXT "
                    + " DEFAULT '';");
        }
    }

    static class V12 {
        void updateTable(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE projects"
                    + " ADD COLUMN source_extra TEXT "
                    + " DEFAULT '';");
        }
    }
}
