/*
 * Creates the music_info SQLite table under an integer primary key. Title, artist and last update
 * are TEXT, while bpm, extra time and fadeout length are INTEGER, matching the fields MusicInfo
 * reads from JSON. Any existing table is dropped first, so every stored row is lost; call it only
 * when the schema is built from scratch.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates music db table.
 */
public class MusicInfoDbTableCreator {

    /**
     * Db version 1 creator.
     */
    static class V1 {
        void createMusicInfoTable(final SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS music_info");
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE music_info (");
            builder.append(MusicInfoColumns._ID + " INTEGER PRIMARY KEY, ");
            //title & artist should be at least unique.
            builder.append(MusicInfoColumns.MUSIC_TITLE + " TEXT, ");
            builder.append(MusicInfoColumns.MUSIC_ARTIST + " TEXT, ");
            builder.append(MusicInfoColumns.BPM + " INTEGER, ");
            builder.append(MusicInfoColumns.EXTRATIME + " INTEGER, ");
            builder.append(MusicInfoColumns.FADEOUT_LENGTH + " INTEGER, ");
            builder.append(MusicInfoColumns.LASTUPDATE + " TEXT ");
            builder.append(" ) ");
            db.execSQL(builder.toString());
        }
    }
}
