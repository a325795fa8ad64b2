/*
 * Creates the status table used by the V2 schema.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/**
 *
 * Contains the methods to create the table for {@link Status}
 *
 */
class StatusDbTableCreator {

    static class V2 {

        void createEffectsTable(SQLiteDatabase db) {
            // Dropping first discards any existing status table and all of its rows before it is
            // recreated.
            db.execSQL("DROP TABLE IF EXISTS status");
            // The _id column matches BaseColumns._ID, and the other column names come from
            // StatusColumns so that queries and inserts use the same names.
            db.execSQL("CREATE TABLE status"
                    + " ("
                    + "_id INTEGER PRIMARY KEY"
                    + ", " + StatusColumns.PROJECT_ID + " INTEGER"
                    + ", " + StatusColumns.NOTIFICATION_TIME + " INTEGER"
                    + ", " + StatusColumns.IS_NOTIFIED + " INTEGER "
                    + " ) ");
        }
    }

}
