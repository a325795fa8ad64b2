/*
 * Creates the contents table, one text path per row as its primary key, dropping any earlier table
 * of that name first.
 */
package com.velnenor.moviecreator.rmm.project;

import android.database.sqlite.SQLiteDatabase;

class PrivateContentsDbTableCreator {

    static class V1 {
        void createContentsTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS contents");
            db.execSQL("CREATE TABLE contents (path TEXT PRIMARY KEY)");
        }
    }
}
