/*
 * Creates the version 1 section table. createSectionTable drops any existing section table,
 * discarding its rows, then creates it with an integer _ID primary key and text columns for the
 * section id, music id, content slots file path, last update and theme name, as named in
 * SectionColumns.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * SectionDBTableCreator provides to create TABLE for each version.
 */
public class SectionDbTableCreator {

    static class V1 {

        void createSectionTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + "section");
            db.execSQL("CREATE TABLE " + "section"
            + " ("
                + SectionColumns._ID + " INTEGER PRIMARY KEY, "
                + SectionColumns.SECTION_ID + " TEXT, "
                + SectionColumns.MUSIC_ID + " TEXT, "
                + SectionColumns.CONTENT_SLOTS_PATH + " TEXT, "
                + SectionColumns.LASTUPDATE + " TEXT, "
                + SectionColumns.THEME_NAME + " TEXT "
            + " ) ");

        }
    }
}
