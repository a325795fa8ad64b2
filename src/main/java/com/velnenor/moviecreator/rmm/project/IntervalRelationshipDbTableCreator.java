/*
 * Creates the interval_relationship table for schema version 1 on the given SQLite database, with
 * an integer primary key and integer parent, child and renderer_index columns.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

/** Creates the INTERVAL_RELATIONSHIP table. */
public class IntervalRelationshipDbTableCreator {

    /**
     * Table schema of version 1.
     */
    static class V1 {
        void createIntervalRelationshipTable(SQLiteDatabase db) {
            // Dropping first means each call recreates the table empty, discarding any rows it
            // held.
            db.execSQL("DROP TABLE IF EXISTS " + "interval_relationship");
            db.execSQL("CREATE TABLE " + "interval_relationship" + " ("
                    + "_id" + " INTEGER PRIMARY KEY"
                    + ", " + "parent" + " INTEGER"
                    + ", " + "child" + " INTEGER"
                    + ", " + "renderer_index" + " INTEGER "
                    + " ) ");
        }
    }
}
