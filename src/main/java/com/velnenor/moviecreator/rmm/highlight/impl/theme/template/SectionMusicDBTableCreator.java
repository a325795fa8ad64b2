/*
 * Builds the section_music SQLite table from the column names in SectionMusicColumns. The single
 * V1 step drops any existing table, so every stored row is lost. It then issues one CREATE TABLE
 * statement assembled in a StringBuilder.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the section music table.
 */
public class SectionMusicDBTableCreator {

    /**
     * V1 of section music table.
     */
    /* package */
    static class V1 {

        /**
         * Drops and re-creates the section music table.
         */
        void createSectionTable(SQLiteDatabase db){
            // Dropping first lets this run on a database that already has the table, where a bare
            // CREATE TABLE would fail.
            db.execSQL("DROP TABLE IF EXISTS section_music");
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append("section_music");
            sql.append(" (");
            // _ID comes from BaseColumns as _id; declared INTEGER PRIMARY KEY, it aliases SQLite's
            // rowid and is assigned on insert when omitted.
            sql.append(SectionMusicColumns._ID);
            sql.append(" INTEGER PRIMARY KEY");
            sql.append(", ");
            sql.append(SectionMusicColumns.MUSIC_ID);
            sql.append(" TEXT");
            sql.append(", ");
            sql.append(SectionMusicColumns.MUSIC_PATH);
            sql.append(" TEXT");
            sql.append(", ");
            sql.append(SectionMusicColumns.START_POSITION);
            sql.append(" INTEGER");
            sql.append(", ");
            sql.append(SectionMusicColumns.BEFORE_SYNC_PERIOD);
            sql.append(" INTEGER");
            sql.append(", ");
            sql.append(SectionMusicColumns.DURATION);
            sql.append(" INTEGER");
            sql.append(", ");
            sql.append(SectionMusicColumns.LASTUPDATE);
            sql.append(" TEXT");
            sql.append(", ");
            sql.append(SectionMusicColumns.MUSIC_INFO_ID);
            sql.append(" INTEGER ");
            sql.append(" ) ");
            db.execSQL(sql.toString());
        }

    }

}
