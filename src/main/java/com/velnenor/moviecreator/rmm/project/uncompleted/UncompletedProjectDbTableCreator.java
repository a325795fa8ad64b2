/*
 * Builds the version-4 schema pieces for uncompleted projects: a table of project rows and a
 * trigger that clears a project's picked-content rows when its row is deleted. Each method drops
 * what it creates before creating it again, so a rerun rebuilds from empty and discards existing
 * rows.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import android.database.sqlite.SQLiteDatabase;

/**
 * Handles creation of database tables for uncompleted project
 */
public class UncompletedProjectDbTableCreator {

    public static class V4 {

        /**
         * Creates uncompleted project table.
         */
        public void createUncompletedProjectTable(SQLiteDatabase database) {
            // In SQLite, dropping a table also drops its triggers, so the deleted trigger has to
            // be created after this method has run.
            database.execSQL("DROP TABLE IF EXISTS uncompleted_project");
            database.execSQL(
                    "CREATE TABLE uncompleted_project ("
                            + "_id integer primary key, "
                            + "title TEXT, "
                            + "subtitle TEXT, "
                            + "num_of_slots INTEGER, "
                            + "max_slot_duration INTEGER, "
                            + "is_past INTEGER "
                            + " ) ");
        }

        /**
         * Creates trigger which handles delete operation on removal of record in uncompleted project table.
         */
        public void createUncompletedProjectDeletedTrigger(SQLiteDatabase database) {
            database.execSQL("DROP TRIGGER IF EXISTS uncompleted_project_deleted ;");
            // The body runs once for each deleted project row, and OLD._id is that row's id. Every
            // picked-content row whose uncompleted_project_id equals it is removed with the
            // project.
            database.execSQL("CREATE TRIGGER IF NOT EXISTS "
                    + " uncompleted_project_deleted "
                    + " AFTER DELETE ON uncompleted_project"
                    + " BEGIN DELETE FROM uncompleted_picked_content"
                    + " WHERE uncompleted_project_id" +
                    " = OLD._id; END;"
            );
        }
    }
}
