/*
 * Creates the version 1 pattern table. createSectionTable first drops any existing pattern table,
 * so all stored rows are lost, then defines an integer _ID primary key and three text columns
 * named in PatternColumns.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

public class PatternDBTableCreator {

    static class V1 {

        void createSectionTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + "pattern");
            db.execSQL("CREATE TABLE " + "pattern"
            + " ("
                + PatternColumns._ID + " INTEGER PRIMARY KEY, "
                + PatternColumns.PATTERN_PATH + " TEXT, "
                + PatternColumns.LASTUPDATE + " TEXT, "
                + PatternColumns.THEME_NAME + " TEXT "
            + " ) ");

        }
    }
}
